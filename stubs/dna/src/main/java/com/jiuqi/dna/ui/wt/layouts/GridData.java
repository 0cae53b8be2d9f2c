/* Stand-in for the DNA platform's GridData: style bits 4 center vertically, 16 fill vertically, 256 fill horizontally, 512 and 1024 grab the space left. */
package com.jiuqi.dna.ui.wt.layouts;

public class GridData {
	public static final GridData INS_FILL_HORIZONTAL = new GridData(768);
	public static final GridData INS_FILL_BOTH = new GridData(1808);

	public final int style;
	public int heightHint = -1;

	public GridData(int style) {
		this.style = style;
	}
}
