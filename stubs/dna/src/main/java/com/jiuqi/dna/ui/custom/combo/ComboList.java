/* Stand-in for the DNA platform's ComboList: a combo box of ListItems; a disabled item can't be chosen. */
package com.jiuqi.dna.ui.custom.combo;

import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Control;
import com.jiuqi.dna.ui.wt.widgets.ListItem;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class ComboList extends Control {
	/** The list of a combo list's items. */
	public class Items {
		public Object getItem(int index) {
			return combo.getItemAt(index);
		}

		public int getItemCount() {
			return combo.getItemCount();
		}
	}

	private final JComboBox<Object> combo;
	private Object lastEnabled;

	@SuppressWarnings("unchecked")
	public ComboList(Composite parent) {
		super(parent, new JComboBox<Object>());
		combo = (JComboBox<Object>) getComponent();
		combo.setEditable(true);
		combo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				Component c = super.getListCellRendererComponent(list, value, index, selected, focus);
				c.setEnabled(!(value instanceof ListItem) || ((ListItem) value).isEnabled());
				return c;
			}
		});
		combo.addActionListener(e -> {
			Object item = combo.getSelectedItem();
			if (item instanceof ListItem && !((ListItem) item).isEnabled()) {
				combo.setSelectedItem(lastEnabled);
			} else {
				lastEnabled = item;
			}
		});
	}

	public void addItem(String text) {
		combo.addItem(new ListItem(text));
		combo.setSelectedItem(lastEnabled);
	}

	public Items getList() {
		return new Items();
	}

	public String getText() {
		Object item = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
		return item == null ? "" : item.toString();
	}

	public void setText(String text) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItemAt(i).toString().equals(text)) {
				combo.setSelectedIndex(i);
				return;
			}
		}
		combo.setSelectedItem(combo.isEditable() ? text : null);
	}

	public void setEditable(boolean editable) {
		combo.setEditable(editable);
	}
}
