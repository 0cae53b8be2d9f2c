/* Stand-in for the DNA platform's Font: style 1 is bold, 2 italic. */
package com.jiuqi.dna.ui.wt.graphics;

public class Font {
	private final java.awt.Font font;

	public Font(int size, String face, int style) {
		font = new java.awt.Font(face, ((style & 1) != 0 ? java.awt.Font.BOLD : 0) | ((style & 2) != 0 ? java.awt.Font.ITALIC : 0), size);
	}

	public java.awt.Font toAWT() {
		return font;
	}
}
