/* Stand-in for the DNA platform's TabFolder: tabs on top, or on the left with style 16384. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

public class TabFolder extends Control {
	final JTabbedPane tabs;
	final List<TabItem> items = new ArrayList<TabItem>();

	public TabFolder(Composite parent) {
		this(parent, 0);
	}

	public TabFolder(Composite parent, int style) {
		super(parent, new JTabbedPane((style & 16384) != 0 ? JTabbedPane.LEFT : JTabbedPane.TOP));
		tabs = (JTabbedPane) component;
	}

	public void setSelection(TabItem item) {
		tabs.setSelectedIndex(items.indexOf(item));
	}

	public void addSelectionListener(final SelectionListener listener) {
		tabs.addChangeListener(e -> listener.widgetSelected(new SelectionEvent()));
	}

	public TabItem getItem(int index) {
		return items.get(index);
	}

	public int getSelectionIndex() {
		return tabs.getSelectedIndex();
	}

	@Override
	public void dispose() {
		for (TabItem item : items) {
			item.composite.dispose();
		}
		super.dispose();
	}
}
