/* Stand-in for the DNA platform's Color. */
package com.jiuqi.dna.ui.wt.graphics;

public class Color {
	public static final Color COLOR_LIGHTYELLO = new Color(0xFFFFE0);
	public static final Color COLOR_BLUE = new Color(0x0000FF);
	public static final Color COLOR_BLACK = new Color(0x000000);
	public static final Color COLOR_RED = new Color(0xFF0000);
	public static final Color COLOR_GRAY = new Color(0x808080);
	public static final Color COLOR_WHITE = new Color(0xFFFFFF);
	public static final Color COLOR_LIGHTSKYBLUE = new Color(0x87CEFA);

	private final java.awt.Color color;

	public Color(int rgb) {
		color = new java.awt.Color(rgb);
	}

	public java.awt.Color toAWT() {
		return color;
	}
}
