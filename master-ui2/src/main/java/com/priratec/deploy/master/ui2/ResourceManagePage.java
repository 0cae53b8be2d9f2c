/*
 * Builds a page that fills its parent with a tab folder of four management pages. Each tab opens
 * one page by its registered name, with no arguments, and the tabs appear in the order they are
 * created here.
 */
package com.priratec.deploy.master.ui2;

import com.jiuqi.dna.ui.wt.layouts.FillLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Page;
import com.jiuqi.dna.ui.wt.widgets.TabFolder;
import com.jiuqi.dna.ui.wt.widgets.TabItem;

public class ResourceManagePage extends Page {

	public ResourceManagePage(Composite parent) {
		super(parent);

		setLayout(new FillLayout());

		TabFolder tabFolder = new TabFolder(this);

		TabItem tabItem = new TabItem(tabFolder);
		tabItem.setText("机器管理");
		// showPage is called for every tab here in the constructor, not when the tab is selected.
		tabItem.getComposite().showPage("XOMS_SlaveManagePage2", new Object[] {});

		tabItem = new TabItem(tabFolder);
		tabItem.setText("路由管理");
		tabItem.getComposite().showPage("XOMS_RouterManagePage2", new Object[] {});
		
		tabItem = new TabItem(tabFolder);
		tabItem.setText("出口IP管理");
		tabItem.getComposite().showPage("XOMS_IPManagePage", new Object[] {});
		
		tabItem = new TabItem(tabFolder);
		tabItem.setText("机器出口IP快速设置");
		tabItem.getComposite().showPage("XOMS_SlaveIPManagePage", new Object[] {});
	}
}
