/* Stand-in for the DNA platform's ToolBar. */
package com.jiuqi.dna.ui.wt.widgets;

import javax.swing.JToolBar;

public class ToolBar extends Control {
	public ToolBar(Composite parent) {
		super(parent, new JToolBar());
		((JToolBar) component).setFloatable(false);
	}
}
