/* Stand-in for the DNA platform's GridModel: row 0 holds the headers; a column of width 1 or less is hidden. */
package com.jiuqi.dna.ui.wt.grid2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class GridModel extends AbstractTableModel {
	private final JTable table;
	private final List<GridCell[]> rows = new ArrayList<GridCell[]>();
	private final Map<Integer, Integer> widths = new HashMap<Integer, Integer>();
	private int columnCount;

	GridModel(JTable table) {
		this.table = table;
		rows.add(new GridCell[0]);
	}

	public void setEditMode(GridEnums.EditMode mode) {
	}

	public void setColumnCount(int count) {
		columnCount = count;
		for (int r = 0; r < rows.size(); r++) {
			rows.set(r, newRow(r));
		}
		fireTableStructureChanged();
	}

	private GridCell[] newRow(int r) {
		GridCell[] cells = new GridCell[columnCount];
		for (int c = 0; c < columnCount; c++) {
			cells[c] = new GridCell(this, r);
		}
		return cells;
	}

	public void setHeaderColumnCount(int count) {
	}

	public void setColGrabEnable(boolean enable) {
	}

	public void setColumnGrab(int column, boolean grab) {
	}

	public void setColumnWidth(int column, int width) {
		widths.put(column, width);
		applyWidths();
	}

	private void applyWidths() {
		for (Map.Entry<Integer, Integer> w : widths.entrySet()) {
			if (w.getKey() < table.getColumnCount() && w.getValue() <= 1) {
				javax.swing.table.TableColumn column = table.getColumnModel().getColumn(w.getKey());
				column.setMinWidth(0);
				column.setMaxWidth(0);
				column.setPreferredWidth(0);
			}
		}
	}

	public void setRowCount(int count) {
		while (rows.size() > count) {
			rows.remove(rows.size() - 1);
		}
		while (rows.size() < count) {
			rows.add(newRow(rows.size()));
		}
		fireTableDataChanged();
	}

	public GridCell getAbsoluteGridCell(int column, int row) {
		return rows.get(row)[column];
	}

	void changed(int row) {
		if (row == 0) {
			fireTableStructureChanged();
		} else {
			fireTableRowsUpdated(row - 1, row - 1);
		}
	}

	@Override
	public void fireTableStructureChanged() {
		super.fireTableStructureChanged();
		applyWidths();
	}

	public int getRowCount() {
		return rows.size() - 1;
	}

	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public String getColumnName(int column) {
		return rows.get(0)[column].getShowText();
	}

	public Object getValueAt(int row, int column) {
		return rows.get(row + 1)[column].getShowText();
	}
}
