/* Stand-in for the DNA platform's GridLayout: children in numColumns columns. */
package com.jiuqi.dna.ui.wt.layouts;

public class GridLayout {
	public int numColumns = 1;
	public int marginTop = 5;
	public int marginLeft = 5;
	public int marginRight = 5;
	public int marginBottom = 5;
	public int horizontalSpacing = 5;
	public int verticalSpacing = 5;

	public GridLayout() {
	}

	public GridLayout(int numColumns) {
		this.numColumns = numColumns;
	}
}
