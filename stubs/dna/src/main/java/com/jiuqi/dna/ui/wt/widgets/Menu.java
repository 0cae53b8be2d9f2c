/* Stand-in for the DNA platform's Menu: a pop-up menu of a tool item or a table. */
package com.jiuqi.dna.ui.wt.widgets;

import javax.swing.JPopupMenu;

public class Menu {
	final JPopupMenu popup = new JPopupMenu();

	public Menu(Control parent) {
	}
}
