/*
 * Shows the system nodes of one type in a searchable table, with a toolbar to add, configure,
 * remote-control, delete, start and stop them, plus optional actions from an extension. Each
 * action, the search box, a periodic monitor timer and the refresh button all call refreshTable.
 * refreshTable rebuilds the rows from the context and restores the earlier selection by address,
 * port and process id. After each rebuild and each selection change, updateItemStatus sets which
 * toolbar items are enabled from the selected node's state. The constructor builds every widget
 * before its final refresh, because refreshTable reads both the table and the search box.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.core.Filter;
import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.events.DocumentEvent;
import com.jiuqi.dna.ui.wt.events.DocumentListener;
import com.jiuqi.dna.ui.wt.events.MouseDoubleClickListener;
import com.jiuqi.dna.ui.wt.events.MouseEvent;
import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;
import com.jiuqi.dna.ui.wt.events.StateMonitorEvent;
import com.jiuqi.dna.ui.wt.events.StateMonitorListener;
import com.jiuqi.dna.ui.wt.events.WidgetAdapter;
import com.jiuqi.dna.ui.wt.events.WidgetEvent;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Page;
import com.jiuqi.dna.ui.wt.widgets.Table;
import com.jiuqi.dna.ui.wt.widgets.TableColumn;
import com.jiuqi.dna.ui.wt.widgets.TableItem;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.jiuqi.dna.ui.wt.widgets.ToolBar;
import com.jiuqi.dna.ui.wt.widgets.ToolItem;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.core.PyHelper;
import com.priratec.deploy.core.entity.ServerInfo;
import com.priratec.deploy.core.entity.SystemNodeInfo;
import com.priratec.deploy.core.task.DeleteSystemNodeTask;
import com.priratec.deploy.core.task.StartSystemNodeTask;
import com.priratec.deploy.core.task.StopSystemNodeTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class SystemNodeManagePage extends Page {
	// 成员
	private Table table;
	// 工具条
	private ToolItem newItem;
	private ToolItem configItem;
	private ToolItem remoteItem;
	private ToolItem deleteItem;
	private ToolItem startItem;
	private ToolItem stopItem;
	private ToolItem refreshItem;

	/**
	 * One item per extension action, in the order getActions returns them; each item's data holds
	 * its action so updateItemStatus can ask it whether to enable. Stays null when there is no
	 * extension or it returns no actions.
	 */
	private ToolItem[] extendItems;

	private Text searchText; // 搜索框

	/**
	 * Node type this page lists; it filters the context list in refreshTable and is passed to the
	 * delete, start and stop tasks.
	 */
	String type;

	/**
	 * With no extension, no extra toolbar items are created.
	 */
	public SystemNodeManagePage(Composite parent, String type) {
		this(parent, type, null);
	}

	public SystemNodeManagePage(Composite parent, String type,
			SystemNodeManageExtend manageExtend) {
		super(parent);
		this.type = type;

		GridLayout gl = new GridLayout();
		gl.marginTop = 10;
		gl.marginLeft = 20;
		gl.marginRight = 20;
		gl.horizontalSpacing = 5;
		setLayout(gl);

		// 工具条
		ToolBar toolBar = new ToolBar(this);
		toolBar.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		toolBar.setBackground(Color.COLOR_LIGHTYELLO);

		newItem = new ToolItem(toolBar);
		newItem.setText(" 新增 ");
		newItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Holding Shift and Alt together on the click passes true as the dialog's second
				// argument.
				new SystemNodeDialog(SystemNodeManagePage.this,
						event.SHIFT && event.ALT);
			}
		});

		configItem = new ToolItem(toolBar);
		configItem.setText(" 配置 ");
		configItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// updateItemStatus enables this item only while a row is selected, so the first
				// selected row's node is read directly.
				SystemNodeInfo info = (SystemNodeInfo) table.getSelection()[0]
						.getData();

				new SystemNodeConfigDialog(getParentWindowHandle(),
						SystemNodeManagePage.this, info, manageExtend);
			}
		});

		remoteItem = new ToolItem(toolBar);
		remoteItem.setText(" 远程控制 ");
		remoteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				SystemNodeInfo info = (SystemNodeInfo) table.getSelection()[0]
						.getData();

				// The server is looked up by the node's address, so the remote window targets the
				// machine that hosts the node.
				ServerInfo serverInfo = getContext().find(ServerInfo.class,
						info.getAddress());

				VNCTools.openVNCWindow(serverInfo);
			}
		});

		deleteItem = new ToolItem(toolBar);
		deleteItem.setText(" 删除 ");
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (table.getSelectionIndex() == -1) {
					return;
				}
				// Deletion runs only when the confirm dialog's return code is 256; any other
				// answer leaves the node in place.
				final MessageDialog dialog = MessageDialog.confirm("确认删除该节点？");
				dialog.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						if (dialog.getReturnCode() == 256) {
							// 删除
							try {
								SystemNodeInfo info = (SystemNodeInfo) table
										.getSelection()[0].getData();
								// Deletes by type, address and port and then rebuilds the table;
								// any throwable from the task or the lookup is shown in an alert
								// instead of propagating.
								getContext().handle(
										new DeleteSystemNodeTask(type, info
												.getAddress(), info.getPort()));
								refreshTable(null, 0, "");
							} catch (Throwable t) {
								MessageDialog.alert("删除节点失败，"
										+ t.getMessage());
							}
						}
					}
				});
			}
		});
		new ToolItem(toolBar, 2);

		startItem = new ToolItem(toolBar);
		startItem.setText(" 启动 ");
		startItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (table.getSelectionIndex() == -1) {
					return;
				}
				SystemNodeInfo info = (SystemNodeInfo) table.getSelection()[0]
						.getData();
				try {
					// Alt plus Shift held on the click is passed to the start task as its last
					// flag.
					getContext().handle(
							new StartSystemNodeTask(type, info.getAddress(),
									info.getPort(), event.ALT && event.SHIFT));
					refreshTable(null, 0, "");
				} catch (Throwable t) {
					MessageDialog.alert("启动服务失败，" + t.getMessage());
				}
			}
		});

		stopItem = new ToolItem(toolBar);
		stopItem.setText(" 停止 ");
		stopItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (table.getSelectionIndex() == -1) {
					return;
				}
				// 停止
				try {
					SystemNodeInfo info = (SystemNodeInfo) table
							.getSelection()[0].getData();
					// refreshTable stores a process id only on rows of running nodes, so a row
					// without one has nothing to stop and the handler returns silently.
					String processId = (String) table.getSelection()[0]
							.getData("processId");
					if (processId == null) {
						return;
					}
					getContext().handle(
							new StopSystemNodeTask(type, info.getAddress(),
									info.getPort(), processId));
					refreshTable(null, 0, "");
				} catch (Throwable t) {
					MessageDialog.alert("停止服务失败，" + t.getMessage());
				}
			}
		});

		// Extension actions get their own toolbar items between the stop item and the refresh
		// item.
		if (manageExtend != null) {
			SystemNodeManageAction[] actions = manageExtend.getActions();
			if (actions != null) {
				extendItems = new ToolItem[actions.length];

				for (int i = 0; i < actions.length; i++) {
					final SystemNodeManageAction action = actions[i];

					extendItems[i] = new ToolItem(toolBar);
					extendItems[i].setText(action.getName());
					extendItems[i].addActionListener(new ActionListener() {
						// Unlike the built-in items, an extension action is called with null when
						// no row is selected, so each action must cope with a missing node.
						public void actionPerformed(ActionEvent event) {
							SystemNodeInfo info = null;
							if (table.getSelectionCount() > 0) {
								info = (SystemNodeInfo) table.getSelection()[0]
										.getData();
							}
							action.actionPerformed(info);
						}
					});
					extendItems[i].setData(action);
				}
			}
		}

		new ToolItem(toolBar, 2);
		refreshItem = new ToolItem(toolBar);
		refreshItem.setText(" 刷新 ");
		refreshItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refreshTable(null, 0, "");
			}
		});

		searchText = new Text(this);
		searchText.setDescription("输入搜索内容");
		searchText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		// Every text change rebuilds the table, which filters its rows by this text.
		searchText.addDocumentListener(new DocumentListener() {
			public void documentUpdate(DocumentEvent event) {
				refreshTable(null, 0, "");
			}
		});

		// 表格
		table = new Table(this);
		table.setLayoutData(GridData.INS_FILL_BOTH);
		// Column order matches the setText indexes 0 to 6 used in refreshTable, so adding or
		// moving a column means changing both places.
		TableColumn[] columns = new TableColumn[7];
		columns[0] = new TableColumn("应用服务器名称", 16384, 16777216, 160, 0);
		columns[1] = new TableColumn("应用服务器地址", 16384, 16777216, 120, 0);
		columns[2] = new TableColumn("服务端口", 16384, 16777216, 80, 0);
		columns[3] = new TableColumn("服务状态", 16384, 16777216, 80, 0);
		columns[4] = new TableColumn("进程ID", 16384, 16777216, 70, 0);
		columns[5] = new TableColumn("启动时间", 16384, 16777216, 150, 0);
		columns[6] = new TableColumn("程序包信息", 16384, 16777216, 900, 0);
		table.setColumns(columns);
		table.addMouseDoubleClickListener(new MouseDoubleClickListener() {
			public void doubleClick(MouseEvent event) {
				// The log console opens only when the double click is made with Alt and Shift
				// held.
				if (event.ALT && event.SHIFT) {
					SystemNodeInfo info = (SystemNodeInfo) table
							.getSelection()[0].getData();

					new ViewLogDialog(SystemNodeManagePage.this, info);
				}
			}
		});

		// 定时刷新表格
		final Object timer = getDisplay().createStateMonitorTimer(2);
		final StateMonitorListener listener = new StateMonitorListener() {
			public void stateMonitorCheck(StateMonitorEvent event) {
				getDisplay().syncExec(new Runnable() {
					public void run() {
						refreshTable(null, 0, "");
					}
				});
			}
		};
		getDisplay().addStateMonitorListener(listener);
		addWidgetListener(new WidgetAdapter() {
			public void widgetDisposed(WidgetEvent event) {
				getDisplay().removeStateMonitorTimer(timer);
				getDisplay().removeStateMonitorListener(listener);
			}
		});

		table.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				updateItemStatus();
			}
		});

		// First fill, once all widgets and listeners exist.
		refreshTable(null, 0, "");
	}

	void refreshTable(String address, int port, String pid) {
		// The timer can fire after the table has been disposed, so a disposed table ends the
		// refresh.
		if (table.isDisposed()) {
			return;
		}
		if (address == null) {
			int selection = table.getSelectionIndex();
			if (selection >= 0) {
				SystemNodeInfo info = (SystemNodeInfo) table.getItem(selection)
						.getData();
				String processId = (String) table.getItem(selection).getData(
						"processId");
				address = info.getAddress();
				port = info.getPort();
				if (processId != null) {
					pid = processId;
				}
			}
		}

		// Clearing must come after the selection is captured, because it drops the rows and their
		// data.
		table.clear();

		// Keeps only nodes of this page's type, sorted by name and then by port.
		List<SystemNodeInfo> systemNodeList = getContext().getList(
				SystemNodeInfo.class, new Filter<SystemNodeInfo>() {
					@Override
					public boolean accept(SystemNodeInfo item) {
						return item.getType().equals(type);
					}
				}, new Comparator<SystemNodeInfo>() {
					@Override
					public int compare(SystemNodeInfo o1, SystemNodeInfo o2) {
						int v = o1.getName().compareTo(o2.getName());
						if (v != 0) {
							return v;
						}
						// The port difference breaks ties between equal names, so such rows appear
						// in ascending port order.
						return o1.getPort() - o2.getPort();
					}
				});

		for (SystemNodeInfo systemNodeInfo : systemNodeList) {
			// A node passes when its name, or the string PyHelper.toShortPinYinString gives for
			// the name, contains the search text; an empty search keeps every node.
			String search = searchText.getText();
			if (StringUtils.isNotEmpty(search)
					&& systemNodeInfo.getName().indexOf(search) == -1
					&& PyHelper.toShortPinYinString(systemNodeInfo.getName())
							.indexOf(search) == -1) {
				continue;
			}

			StringBuffer stringBuffer = new StringBuffer();

			// Package details appear only for reachable nodes with a non-empty package string. The
			// string is parsed as a JSON object, and each key and value becomes "key：value". The
			// entries are sorted in descending order and joined with spaces, so {"a":"1","b":"2"}
			// yields "b：2 a：1 ". Only the running-row branch shows the result.
			if (systemNodeInfo.getState()
					&& StringUtils.isNotEmpty(systemNodeInfo.getPackageName())) {
				JSONObject o = new JSONObject(systemNodeInfo.getPackageName());

				List<String> infoList = new ArrayList<>();
				for (String name : o.keySet()) {
					infoList.add(name + "：" + o.getString(name));
				}

				Collections.sort(infoList, new Comparator<String>() {
					@Override
					public int compare(String o1, String o2) {
						return o2.compareTo(o1);
					}
				});

				for (String info : infoList) {
					stringBuffer.append(info);
					stringBuffer.append(" ");
				}
			}

			// A null process id marks a node with no running process. Its status reads stopped
			// when reachable and unreachable otherwise, and its process columns stay blank. No
			// processId data is stored, which the stop handler relies on.
			if (systemNodeInfo.getProcessId() == null) {
				TableItem tableItem = new TableItem(table);
				tableItem.setText(0, systemNodeInfo.getName());
				tableItem.setText(1, systemNodeInfo.getAddress());
				tableItem.setText(2, systemNodeInfo.getPort() + "");
				tableItem.setText(
						3,
						systemNodeInfo.getState() ? "停止"
								: "无法连接应用服务器");
				tableItem.setText(4, "");
				tableItem.setText(5, "");
				tableItem.setText(6, "");

				tableItem.setData(systemNodeInfo);

				// Reselects this row when both address and port match the captured ones.
				if (address != null && port > 0
						&& address.equals(systemNodeInfo.getAddress())
						&& port == systemNodeInfo.getPort()) {
					table.setSelection(tableItem);
				}
			} else {
				// Running rows keep the process id as row data, so refreshTable and the stop
				// handler can read it back.
				TableItem tableItem = new TableItem(table);
				tableItem.setData(systemNodeInfo);
				tableItem.setData("processId", systemNodeInfo.getProcessId());
				tableItem.setText(0, systemNodeInfo.getName());
				tableItem.setText(1, systemNodeInfo.getAddress());
				tableItem.setText(2, systemNodeInfo.getPort() + "");
				tableItem.setText(
						3,
						systemNodeInfo.getState() ? "启动"
								: "无法连接应用服务器");
				tableItem.setText(4, systemNodeInfo.getProcessId());
				tableItem.setText(5, systemNodeInfo.getStartTime());
				tableItem.setText(6, stringBuffer.toString());

				// The process id must match as well, so a node restarted under a new pid is not
				// reselected.
				if (address != null
						&& port > 0
						&& address.equals(systemNodeInfo.getAddress())
						&& port == systemNodeInfo.getPort()
						&& pid.equals(systemNodeInfo.getProcessId())) {
					table.setSelection(tableItem);
				}
			}
		}

		// The selection may have changed or vanished in the rebuild, so toolbar state is
		// recomputed.
		updateItemStatus();
	}

	/**
	 * Disables every item first, then enables only what the selected node allows. Configure is
	 * always allowed, and remote control unless the hosting server's VNC state is "关闭". Start
	 * needs a reachable node with no process and stop a reachable node with one; delete works on
	 * any node that is unreachable or has no process. Extension items ask their own action,
	 * passing null when nothing is selected.
	 */
	private void updateItemStatus() {
		configItem.setEnabled(false);
		remoteItem.setEnabled(false);
		deleteItem.setEnabled(false);
		startItem.setEnabled(false);
		stopItem.setEnabled(false);

		if (extendItems != null) {
			for (ToolItem item : extendItems) {
				item.setEnabled(false);
			}
		}

		SystemNodeInfo info = null;
		if (table.getSelectionCount() > 0) {
			info = (SystemNodeInfo) table.getSelection()[0].getData();
			// Finds the hosting server by the node's address to read its VNC state.
			ServerInfo serverInfo = getContext().find(ServerInfo.class,
					info.getAddress());
			configItem.setEnabled(true);
			remoteItem.setEnabled(!"关闭".equals(serverInfo.getVncState()));

			startItem.setEnabled(info.getState() && info.getProcessId() == null);

			deleteItem.setEnabled((info.getState() && info.getProcessId() == null)
					|| (!info.getState()));
			stopItem.setEnabled(info.getState() && info.getProcessId() != null);
		}

		if (extendItems != null) {
			for (ToolItem item : extendItems) {
				SystemNodeManageAction action = (SystemNodeManageAction) item
						.getData();
				item.setEnabled(action.isEnabled(info));
			}
		}
	}
}
