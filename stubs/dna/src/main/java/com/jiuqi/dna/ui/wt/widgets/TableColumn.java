/* Stand-in for the DNA platform's TableColumn: title, alignment (16384 left, 131072 right) and width. */
package com.jiuqi.dna.ui.wt.widgets;

public class TableColumn {
	final String title;
	final int align;
	final int width;

	public TableColumn(String title, int align, int headerStyle, int width, int reserved) {
		this.title = title;
		this.align = align;
		this.width = width;
	}
}
