/*
 * Builds the operations console window: the content area is filled by one tab folder holding six
 * tabs, and each tab's composite shows a page looked up by name, in a fixed order that the console
 * test relies on when it counts six tabs. The node type is read once from a system property and
 * passed as the only argument to the system node and package pages; the other four pages get no
 * arguments.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.ui.wt.layouts.FillLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.TabFolder;
import com.jiuqi.dna.ui.wt.widgets.TabItem;

public class DeployConsoleEntry extends ConsoleEntry {

    @Override
    protected String getTitle() {
        return "运维控制台";
    }

    @Override
    protected void createContentArea(Composite parent) {
        parent.setLayout(new FillLayout());
        // With the property unset the type is "service"; the package test then finds uploaded
        // files under packages/service, so changing this default moves where packages land.
        String type = System.getProperty("deploy.node.type", "service");

        TabFolder tabFolder = new TabFolder(parent);

        TabItem tabItem = new TabItem(tabFolder);
        tabItem.setText("服务器管理");
        tabItem.getComposite().showPage("ServerManagePage");

        tabItem = new TabItem(tabFolder);
        tabItem.setText("系统节点");
        tabItem.getComposite().showPage("SystemNodeManagePage", new Object[] { type });

        tabItem = new TabItem(tabFolder);
        tabItem.setText("程序包");
        tabItem.getComposite().showPage("PackageManagePage", new Object[] { type });

        tabItem = new TabItem(tabFolder);
        tabItem.setText("资源管理");
        tabItem.getComposite().showPage("ResourceManagePage");

        tabItem = new TabItem(tabFolder);
        tabItem.setText("账户管理");
        tabItem.getComposite().showPage("AccountManagePage");

        tabItem = new TabItem(tabFolder);
        tabItem.setText("账户档案");
        tabItem.getComposite().showPage("AccountArchiveManagePage");
    }
}
