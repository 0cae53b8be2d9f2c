/*
 * End-to-end tests that start the whole console on a fresh temporary folder before each test and
 * dispose every window and shut the application down after it, using the helpers in UI. One test
 * walks the login dialog, every top-level and nested tab, and logout. The other adds a machine
 * through its dialog and checks that the server page picks it up without being clicked. All Swing
 * access goes through the UI helpers, which run it on the event thread and poll until a window or
 * value appears.
 */
package com.priratec.deploy.ui;

import static com.priratec.deploy.ui.UI.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private JFrame frame;

	@Before
	public void setUp() throws Throwable {
		// The temporary folder is new for each test, so no data written by one test is seen by the
		// next.
		frame = start(folder.getRoot());
	}

	@After
	public void tearDown() throws Throwable {
		stop();
	}

	/**
	 * Both checks use all(), which only sees visible components, so the page must belong to the
	 * selected tab; tab() selects it before this runs.
	 */
	private void assertPage(Container page, String name) throws Throwable {
		assertTrue(name + " has a tool bar", edt(() -> !all(page, JToolBar.class).isEmpty()));
		assertTrue(name + " has a table", edt(() -> !all(page, JTable.class).isEmpty()));
	}

	@Test
	public void logInOpenEveryTabAndLogOut() throws Throwable {
		login("admin", "x");
		// The wrong password must raise the error message and leave the login dialog up; the next
		// login with an empty password is the one that succeeds in this setup.
		answer("用户名密码不正确", "确定");
		assertTrue("the login window stays", showing("登录"));

		login("admin", "");
		// waitFor keeps polling while the lambda gives null, so this returns the first tabbed pane
		// once the main window has built it.
		JTabbedPane tabs = waitFor("tabs", () -> all(frame, JTabbedPane.class).stream().findFirst().orElse(null));
		assertFalse(showing("登录"));
		// Six is the number of tabs DeployConsoleEntry adds; adding or removing a tab there breaks
		// this count.
		assertEquals(6, (int) edt(() -> tabs.getTabCount()));
		for (String name : Arrays.asList("服务器管理", "系统节点", "程序包", "账户管理", "账户档案")) {
			assertPage(tab(frame, name), name);
		}
		// The resource tab holds its own tabbed pane, so its four pages are found by calling tab()
		// on its content rather than on the frame.
		Container resources = tab(frame, "资源管理");
		for (String name : Arrays.asList("机器管理", "路由管理", "出口IP管理", "机器出口IP快速设置")) {
			assertPage(tab(resources, name), name);
		}

		click(frame, "注销");
		answer("确认注销？", "确定");
		dialog("登录");
		// After logout the tabs are gone from the frame, so the content area is torn down, not
		// just hidden behind the login dialog.
		assertTrue(edt(() -> all(frame, JTabbedPane.class).isEmpty()));
	}

	@Test
	public void aMachineAddedInItsDialogIsListedAndMonitored() throws Throwable {
		login("admin", "");
		Container machines = tab(tab(frame, "资源管理"), "机器管理");
		click(machines, "新增");
		click(machines, "实体机");
		// The add button opens a drop-down whose item 实体机 leads to the host dialog; click()
		// reaches that item through the button's popup menu.
		JDialog dialog = dialog("主机");
		click(dialog, "确定");
		// Confirming with empty fields must show the id alert and keep the dialog open.
		answer("标识不能为空", "确定");
		assertTrue("the dialog stays", showing("主机"));

		// Indices count visible text components of the dialog in depth-first order: field 0 takes
		// the id, field 1 the display name.
		type(dialog, 0, "m1");
		type(dialog, 1, "一号机");
		click(dialog, "确定");
		waitFor("closed", () -> !dialog.isVisible());
		// The machine table lists names in column 0, so the name typed into field 1 is what shows
		// here.
		assertEquals(Arrays.asList("一号机"), column(table(machines), 0));

		JTable servers = table(tab(frame, "服务器管理"));
		// The server table is read on another tab without any refresh click; the wait gives the
		// page time to update itself, and its column 1 holds the id and column 2 the heartbeat
		// status.
		waitFor("the server page refreshes itself", () -> servers.getRowCount() == 1);
		assertEquals(Arrays.asList("m1"), column(servers, 1));
		assertEquals(Arrays.asList("等待心跳..."), column(servers, 2));
	}
}
