/* Stand-in for the DNA platform's MenuItem. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;

import javax.swing.JMenuItem;

public class MenuItem {
	private final JMenuItem item = new JMenuItem();

	public MenuItem(Menu menu) {
		menu.popup.add(item);
	}

	public void setText(String text) {
		item.setText(text);
	}

	public void setEnabled(boolean enabled) {
		item.setEnabled(enabled);
	}

	public void addActionListener(final ActionListener listener) {
		item.addActionListener(e -> listener.actionPerformed(new ActionEvent(e.getModifiers())));
	}
}
