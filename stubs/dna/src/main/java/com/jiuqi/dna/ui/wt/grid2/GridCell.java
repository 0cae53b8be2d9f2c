/* Stand-in for a DNA grid cell: its row, and the text it shows. */
package com.jiuqi.dna.ui.wt.grid2;

public class GridCell {
	private final GridModel model;
	private final int rowIndex;
	private String showText = "";

	GridCell(GridModel model, int rowIndex) {
		this.model = model;
		this.rowIndex = rowIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public GridCell getCellData() {
		return this;
	}

	public String getShowText() {
		return showText;
	}

	public void setShowText(String showText) {
		this.showText = showText == null ? "" : showText;
		if (model != null) {
			model.changed(rowIndex);
		}
	}
}
