/* Stand-in for the DNA platform's Grid2: a read-only Swing table over a GridModel; the current cell follows the selected row. */
package com.jiuqi.dna.ui.wt.grid2;

import com.jiuqi.dna.ui.wt.grid.GridEvent;
import com.jiuqi.dna.ui.wt.grid.GridListener;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Control;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class Grid2 extends Control {
	private final JTable table;
	private final GridModel model;
	private final List<Object> listeners = new ArrayList<Object>();

	public Grid2(Composite parent) {
		super(parent, new JScrollPane(new JTable()));
		table = (JTable) ((JScrollPane) getComponent()).getViewport().getView();
		model = new GridModel(table);
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(e -> {
			if (e.getValueIsAdjusting() || table.getSelectedRow() < 0) {
				return;
			}
			for (Object l : listeners) {
				if (l instanceof CurrentCellChangingListener) {
					CurrentCellChangingEvent event = new CurrentCellChangingEvent(getCurrentCell());
					((CurrentCellChangingListener) l).currentCellChanging(event);
				} else {
					((GridListener) l).currentCellChanged(new GridEvent());
				}
			}
		});
	}

	public GridModel getModel() {
		return model;
	}

	public GridCell getCurrentCell() {
		int row = table.getSelectedRow();
		return row < 0 ? null : new GridCell(null, row + 1);
	}

	public void addCurrentCellChangingListener(CurrentCellChangingListener listener) {
		listeners.add(listener);
	}

	public void addGridListener(GridListener listener) {
		listeners.add(listener);
	}
}
