/* Stand-in for the DNA platform's ImageDescriptor: an image shown on tool items and table cells. */
package com.jiuqi.dna.ui.wt.graphics;

import javax.swing.Icon;

public class ImageDescriptor {
	private final Icon icon;

	protected ImageDescriptor(Icon icon) {
		this.icon = icon;
	}

	public Icon toIcon() {
		return icon;
	}
}
