/* Stand-in for the DNA platform's TabItem: a tab whose composite fills it. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.ui.wt.layouts.FillLayout;

import javax.swing.JPanel;

public class TabItem {
	private final TabFolder folder;
	final Composite composite;
	private Object data;

	public TabItem(TabFolder folder) {
		this.folder = folder;
		composite = new Composite(new JPanel(), null) {
			@Override
			public com.jiuqi.dna.core.situation.Situation getContext() {
				return folder.getContext();
			}
		};
		composite.setLayout(new FillLayout());
		folder.items.add(this);
		folder.tabs.addTab("", composite.component);
	}

	public void setText(String text) {
		folder.tabs.setTitleAt(folder.items.indexOf(this), text);
	}

	public String getText() {
		return folder.tabs.getTitleAt(folder.items.indexOf(this));
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public Composite getComposite() {
		return composite;
	}
}
