/*
 * Builds a page that fills its parent with a two-tab folder. Each tab's composite shows a page
 * registered by name: the first is for node management and the second for route management.
 */
package com.priratec.deploy.master.ui;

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
		tabItem.setText("节点管理");
		tabItem.getComposite().showPage("XOMS_SlaveManagePage");
		tabItem = new TabItem(tabFolder);
		tabItem.setText("路由管理");
		tabItem.getComposite().showPage("XOMS_RouterManagePage");
	}
}
