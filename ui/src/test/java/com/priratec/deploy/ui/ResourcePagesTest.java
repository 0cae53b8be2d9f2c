package com.priratec.deploy.ui;

import static com.priratec.deploy.ui.UI.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priratec.deploy.agent.Agent;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The resource, account and package jobs, driven from their pages as the console opens them. */
public class ResourcePagesTest {
	/**
	 * Used only as the parent id of the three top-level IP groups in the seed data.
	 */
	private static final String ROOT = "00000000000000000000000000000000";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private JFrame frame;
	private Agent agent;

	private void seed(String file, String json) throws Exception {
		Files.write(new File(folder.getRoot(), "work/" + file).toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void setUp() throws Throwable {
		new File(folder.getRoot(), "work").mkdirs();
		seed("slaves.json", "[{\"id\":\"m1\",\"name\":\"一号机\"}]");
		seed("ipgroups.json", "[{\"id\":\"YZH\",\"name\":\"云账户\",\"parentid\":\"" + ROOT + "\"},{\"id\":\"HZ\",\"name\":\"IP盒子\",\"parentid\":\""
				+ ROOT + "\"},{\"id\":\"QT\",\"name\":\"其他\",\"parentid\":\"" + ROOT + "\"},{\"id\":\"g1\",\"name\":\"盒子一\",\"parentid\":\"HZ\"}]");
		seed("ips.json", "[{\"id\":\"ip1\",\"ip\":\"1.2.3.4\",\"groupid\":\"g1\"}]");
		frame = start(folder.getRoot());
		// The agent has to be created after start(), because start() chooses the port it listens
		// on; its id m1 matches the seeded machine.
		agent = new Agent("m1", "127.0.0.1", agentPort, folder.newFolder("agent")).start(1);
		login("admin", "");
	}

	@After
	public void tearDown() throws Throwable {
		agent.stop();
		stop();
	}

	/**
	 * Waits until the table has at least row + 1 rows, then selects that row on the event thread;
	 * row actions such as delete or archive act on the selection.
	 */
	private static void select(JTable table, int row) throws Throwable {
		waitFor("row " + row, () -> table.getRowCount() > row);
		edt(() -> {
			table.setRowSelectionInterval(row, row);
			return null;
		});
	}

	private Container resources(String name) throws Throwable {
		return tab(tab(frame, "资源管理"), name);
	}

	/**
	 * The IP box list is a nested tab under the exit IP page, so two tab() calls are needed to
	 * reach it.
	 */
	private Container ipBoxes() throws Throwable {
		return tab(resources("出口IP管理"), "IP盒子");
	}

	@Test
	public void aQuickBindingIsRefusedTwiceGuardsItsIPAndIsChecked() throws Throwable {
		Container page = resources("机器出口IP快速设置");
		click(page, "新增");
		click(dialog("新增机器出口IP"), "确定");
		waitFor("bound", () -> Arrays.asList("m1").equals(column(table(page), 0)));
		assertEquals("1.2.3.4", column(table(page), 1).get(0));
		click(page, "新增");
		JDialog again = dialog("新增机器出口IP");
		click(again, "确定");
		// A second binding for the same machine is refused, and the dialog must be cancelled by
		// hand.
		answer("该机器已设置出口IP", "确定");
		click(again, "取消");

		Container boxes = ipBoxes();
		// Row 1 of the box list is the entry whose IP is now bound to m1; both delete and disable
		// are refused while that binding exists.
		select(table(boxes), 1);
		click(boxes, "删除");
		answer("是否删除？", "确定");
		answer("IP被:m1占用，请先解除占用！", "确定");
		click(boxes, "停用");
		answer("IP已被:1{m1}占用，请先解除占用", "确定");
		// Both refusals left the list untouched, still two rows.
		assertEquals(2, (int) edt(() -> table(boxes).getRowCount()));

		Container servers = tab(frame, "服务器管理");
		// The check needs m1 to report in, so the test waits for the heartbeat status in column 2
		// of the first server row.
		waitFor("m1 online", () -> "心跳正常".equals(table(servers).getModel().getValueAt(0, 2)));
		click(servers, "与出口IP校对是否一致");
		JDialog result = dialog("执行结果");
		assertEquals("m1=127.0.0.1----m1=1.2.3.4\n", edt(() -> all(result, JTextArea.class).get(0).getText()));
	}

	@Test
	public void allBoundMachinesGetTheNewProxyCenter() throws Throwable {
		// The binding is seeded after setUp has started the console, so the console is stopped and
		// started again to read it.
		seed("slaveip.json", "[{\"id\":\"m1\",\"ip\":\"1.2.3.4\"}]");
		stop();
		frame = start(folder.getRoot());
		agent.stop();
		// The restart picked a new agentPort, so the agent is replaced by one on the new port with
		// a fresh folder.
		agent = new Agent("m1", "127.0.0.1", agentPort, folder.newFolder("agent2")).start(1);
		login("admin", "");
		click(resources("机器出口IP快速设置"), "修改所有代理中心");
		JDialog window = dialog("修改所有代理中心");
		click(window, "确定");
		answer("代理中心不能为空", "确定");
		assertTrue(showing("修改所有代理中心"));
		type(window, 0, "8.8.8.8");
		click(window, "确定");
		// The agent records what it was sent; the new centre arrives as proxyIP and the machine id
		// as username.
		waitFor("the agent got it", () -> "8.8.8.8".equals(agent.getProxy().optString("proxyIP")));
		assertEquals("m1", agent.getProxy().getString("username"));
	}

	@Test
	public void theServerMenuProxyPagesReachTheAgent() throws Throwable {
		Container servers = tab(frame, "服务器管理");
		select(table(servers), 0);
		click(servers, "修改代理中心");
		JDialog window = dialog("修改代理中心");
		// The dialog fills its second text field with the selected machine's id.
		assertEquals("m1", edt(() -> all(window, JTextField.class).get(1).getText()));
		click(window, "确定");
		answer("不能为空", "确定");
		type(window, 0, "7.7.7.7");
		click(window, "确定");
		// Each server-menu action reaches the agent under its own mode, here changeProxyCenter and
		// below directProxy; the replace action sends the typed text as content.
		waitFor("change", () -> "changeProxyCenter".equals(agent.getProxy().optString("mode")));
		assertEquals("7.7.7.7", agent.getProxy().getString("proxyIP"));

		click(servers, "直连代理");
		JDialog direct = dialog("直连代理");
		type(direct, 0, "6.6.6.6");
		click(direct, "确定");
		waitFor("direct", () -> "directProxy".equals(agent.getProxy().optString("mode")));

		click(servers, "替换代理中心");
		JDialog replace = dialog("替换代理中心");
		type(replace, 0, "[ProxifierProfile]");
		click(replace, "确定");
		waitFor("replace", () -> "[ProxifierProfile]".equals(agent.getProxy().optString("content")));
	}

	@Test
	public void packagesAreUploadedListedAndDeleted() throws Throwable {
		File file = folder.newFile("app.zip");
		Files.write(file.toPath(), "程序6".getBytes(StandardCharsets.UTF_8)); // MD5 01cbebee…
		Container page = tab(frame, "程序包");
		click(page, "上传");
		JDialog upload = dialog("文件上传");
		// Before a file is chosen no enabled confirm button exists in the upload dialog.
		assertTrue("nothing chosen, nothing to upload", edt(() -> all(upload, JButton.class).stream().noneMatch(b -> "确定".equals(b.getText()) && b.isEnabled())));
		JTextField chooserText = edt(() -> all(upload, JTextField.class).get(0));
		// Clicking the text field opens the file chooser; the event is posted with invokeLater so
		// the test thread is not held while the chooser is open, and the chooser is then found by
		// scanning all windows.
		SwingUtilities.invokeLater(() -> chooserText.dispatchEvent(new MouseEvent(chooserText, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		JFileChooser chooser = waitFor("file chooser", () -> {
			for (Window w : Window.getWindows()) {
				if (w.isVisible() && !all(w, JFileChooser.class).isEmpty()) {
					return all(w, JFileChooser.class).get(0);
				}
			}
			return null;
		});
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
		click(upload, "确定");
		waitFor("uploaded", () -> !upload.isVisible());
		JTable table = table(page);
		waitFor("listed", () -> table.getRowCount() == 1);
		assertEquals("app.zip", column(table, 0).get(0));
		// Stored files are named by the MD5 of their content, an underscore and the original name,
		// under packages/ plus the node type, which defaults to service.
		assertEquals("01cbebee65f0a3ee67b091bc29910f14_app.zip", new File(folder.getRoot(), "packages/service").list()[0]);

		select(table, 0);
		click(page, "删除");
		answer("确认删除程序包？", "确定");
		waitFor("deleted", () -> table.getRowCount() == 0);
	}

	@Test
	public void anArchivedMachineLeavesTheServerPage() throws Throwable {
		Container page = resources("机器管理");
		select(table(page), 0);
		click(page, "归档");
		answer("归档后系统不再监控该机器的心跳，确认归档吗？", "确定");
		JTable servers = table(tab(frame, "服务器管理"));
		// An archived machine drops off the server page without any refresh, since its heartbeat
		// is no longer watched.
		waitFor("the server page refreshes itself", () -> servers.getRowCount() == 0);
	}

	@Test
	public void aRouterIsAdded() throws Throwable {
		Container page = resources("路由管理");
		click(page, "新增");
		JDialog dialog = dialog("路由");
		click(dialog, "确定");
		answer("标识不能为空", "确定");
		// Field 0 is left as the dialog set it; the id goes into field 1 and the address into
		// field 2.
		type(dialog, 1, "r1");
		type(dialog, 2, "192.168.1.1");
		click(dialog, "确定");
		waitFor("listed", () -> column(table(page), 0).contains("r1"));
	}

	@Test
	public void anExitIPIsAddedToAGroup() throws Throwable {
		Container boxes = ipBoxes();
		// A group row must be selected before an IP can be added to it.
		select(table(boxes), 0);
		click(boxes, "新增");
		click(boxes, "新增IP");
		JDialog window = dialog("新增IP信息");
		click(window, "确定");
		answer("名称不能为空！", "确定");
		type(window, 0, "ip2");
		click(window, "确定");
		answer("IP不能为空！", "确定");
		type(window, 1, "1.2.3.4");
		click(window, "确定");
		answer("IP地址重复，不能使用", "确定");
		type(window, 1, "5.6.7.8");
		click(window, "确定");
		waitFor("listed", () -> column(table(boxes), 2).contains("5.6.7.8"));
	}

	@Test
	public void theExitIPPageAsksForARowBeforeActing() throws Throwable {
		Container page = resources("出口IP管理");
		// Each of these actions with no row selected shows the same prompt.
		for (String item : new String[] { "删除", "修改", "停用" }) {
			click(page, item);
			answer("请选择一条数据", "确定");
		}
		click(ipBoxes(), "删除");
		answer("请选择一条数据", "确定");
	}

	@Test
	public void anAccountIsAddedOnceOnly() throws Throwable {
		Container page = tab(frame, "账户管理");
		// The same account is added twice: the first save goes through, the second raises the
		// duplicate alert and its dialog is cancelled, leaving a single A1 row.
		for (int i = 0; i < 2; i++) {
			click(page, "新增");
			JDialog dialog = dialog("新增账户");
			type(dialog, 0, "中信");
			type(dialog, 1, "A1");
			click(dialog, "确定");
			if (i == 1) {
				answer("该券商下存在重复账户", "确定");
				click(dialog, "取消");
			}
		}
		waitFor("listed", () -> column(table(page), 2).equals(Arrays.asList("A1")));
	}

	@Test
	public void anArchiveIsFilledInByHand() throws Throwable {
		Container page = tab(frame, "账户档案");
		click(page, "补填档案");
		JDialog dialog = dialog("新增账户档案");
		String[] values = { "中信", "A1", "m1", "10.0.0.1", "杭州", "AA-BB", "HD1", "V1", "PC1" };
		String[] alerts = { "券商不能为空", "账户不能为空", null, "ip不能为空", null, "mac不能为空", "硬盘序列号不能为空", "磁盘序列号不能为空", "机器名称不能为空" };
		// Before each required field OK is clicked once to check its alert, then the field is
		// filled; a null alert marks an optional field. For i = 0 the empty broker alert appears
		// and 中信 is typed; for i = 2 m1 is typed with no check.
		for (int i = 0; i < values.length; i++) {
			if (alerts[i] != null) {
				click(dialog, "确定");
				answer(alerts[i], "确定");
			}
			type(dialog, i, values[i]);
		}
		click(dialog, "确定");
		waitFor("listed", () -> column(table(page), 2).equals(Arrays.asList("A1")));
	}
}
