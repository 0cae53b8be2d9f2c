/* Stand-in for the DNA platform's Table: a Swing table of TableItems, with selection, double click and a pop-up menu. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.ui.wt.events.MouseDoubleClickListener;
import com.jiuqi.dna.ui.wt.events.MouseEvent;
import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class Table extends Control {
	private final JTable table;
	private final List<TableItem> items = new ArrayList<TableItem>();
	private TableColumn[] columns = new TableColumn[0];
	private boolean quiet;
	private final AbstractTableModel model = new AbstractTableModel() {
		public int getRowCount() {
			return items.size();
		}

		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column].title;
		}

		public Object getValueAt(int row, int column) {
			return items.get(row).getText(column);
		}
	};

	public Table(Composite parent) {
		this(parent, 0);
	}

	public Table(Composite parent, int style) {
		super(parent, new JScrollPane(new JTable()));
		table = (JTable) ((JScrollPane) component).getViewport().getView();
		table.setModel(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setSelectionMode((style & 2) != 0 ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column) {
				JLabel label = (JLabel) super.getTableCellRendererComponent(t, value, selected, focus, row, column);
				TableItem item = items.get(row);
				label.setHorizontalAlignment(columns[column].align == 131072 ? SwingConstants.RIGHT : SwingConstants.LEFT);
				label.setIcon(item.images.containsKey(column) ? item.images.get(column).toIcon() : null);
				label.setToolTipText(item.toolTipText);
				if (item.font != null) {
					label.setFont(item.font.toAWT());
				}
				if (!selected) {
					label.setForeground(item.foreground != null ? item.foreground.toAWT() : t.getForeground());
				}
				return label;
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				if (SwingUtilities.isRightMouseButton(e) && row >= 0) {
					table.setRowSelectionInterval(row, row);
				}
			}
		});
	}

	void addItem(TableItem item) {
		items.add(item);
		model.fireTableRowsInserted(items.size() - 1, items.size() - 1);
	}

	void changed(TableItem item) {
		int row = items.indexOf(item);
		model.fireTableRowsUpdated(row, row);
	}

	public void setColumns(TableColumn[] columns) {
		this.columns = columns;
		model.fireTableStructureChanged();
		for (int i = 0; i < columns.length; i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(columns[i].width);
		}
	}

	public void setMenu(Menu menu) {
		table.setComponentPopupMenu(menu.popup);
	}

	public void clear() {
		quiet = true;
		items.clear();
		model.fireTableDataChanged();
		quiet = false;
	}

	public void addSelectionListener(final SelectionListener listener) {
		table.getSelectionModel().addListSelectionListener(e -> {
			// as in the platform, only a user's selection is told
			if (!e.getValueIsAdjusting() && !quiet && table.getSelectedRow() >= 0) {
				listener.widgetSelected(new SelectionEvent());
			}
		});
	}

	public void addMouseDoubleClickListener(final MouseDoubleClickListener listener) {
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				if (e.getClickCount() == 2) {
					listener.doubleClick(new MouseEvent((e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0,
							(e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0));
				}
			}
		});
	}

	public int getSelectionIndex() {
		return table.getSelectedRow();
	}

	public int getSelectionCount() {
		return table.getSelectedRowCount();
	}

	public TableItem[] getSelection() {
		int[] rows = table.getSelectedRows();
		TableItem[] selection = new TableItem[rows.length];
		for (int i = 0; i < rows.length; i++) {
			selection[i] = items.get(rows[i]);
		}
		return selection;
	}

	public void setSelection(TableItem item) {
		int row = items.indexOf(item);
		quiet = true;
		table.setRowSelectionInterval(row, row);
		quiet = false;
	}

	public TableItem getItem(int index) {
		return items.get(index);
	}

	public TableItem[] getItems() {
		return items.toArray(new TableItem[0]);
	}
}
