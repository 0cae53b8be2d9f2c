/*
 * Builds a tabbed page for managing IP exits, with one tab for each top-level group named 云账户,
 * IP盒子 or 其他. Each tab holds a toolbar, a search box and a table. A table lists the child groups
 * of its tab's top-level group as bold header rows, and each header is followed by that group's IP
 * exits sorted by id. Selecting a row records it in shared fields (groupFlag, tableGroup, ipExit),
 * and the toolbar actions read those fields to open editor windows, delete entries, or stop and
 * restore an IP through tasks handed to the context. After a change, the tab to rebuild is picked
 * from the name of the affected top-level group, and a RefreshGridMessage picks it the same way.
 */
package com.priratec.deploy.master.ui2.slave;

import com.jiuqi.dna.core.situation.MessageListener;
import com.jiuqi.dna.core.situation.MessageTransmitter;
import com.jiuqi.dna.core.situation.Situation;
import com.jiuqi.dna.core.type.GUID;
import com.jiuqi.dna.ui.template.launch.TemplateLauncher;
import com.jiuqi.dna.ui.template.launch.TemplateWindow;
import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.events.DocumentEvent;
import com.jiuqi.dna.ui.wt.events.DocumentListener;
import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.graphics.Font;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Menu;
import com.jiuqi.dna.ui.wt.widgets.MenuItem;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Page;
import com.jiuqi.dna.ui.wt.widgets.TabFolder;
import com.jiuqi.dna.ui.wt.widgets.TabItem;
import com.jiuqi.dna.ui.wt.widgets.Table;
import com.jiuqi.dna.ui.wt.widgets.TableColumn;
import com.jiuqi.dna.ui.wt.widgets.TableItem;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.jiuqi.dna.ui.wt.widgets.ToolBar;
import com.jiuqi.dna.ui.wt.widgets.ToolItem;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.master.core.IPExit;
import com.priratec.deploy.master.core.IPExitGroup;
import com.priratec.deploy.master.core.IPExitGroupTask;
import com.priratec.deploy.master.core.IPExitTask;
import com.priratec.deploy.master.core.ProxyIPBean;
import com.priratec.deploy.master.core.SlaveIP;
import com.priratec.deploy.master.ui2.message.RefreshGridMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPManagePage extends Page {

	/**
	 * Toolbar buttons. Each tab builds its own toolbar, so these fields end up holding the last
	 * tab's buttons. The buttons of every tab act through the same shared selection fields.
	 */
	private ToolItem modifyItem;
	private ToolItem deleteItem;
	private ToolItem startItem;
	private ToolItem stopItem;

	private Text searchTextYZH;
	private Text searchTextHZ;
	private Text searchTextQT;

	/**
	 * Current search text, shared by all tabs. refreshGrid filters only when it is non-null and
	 * non-empty, and a tab switch resets it to null.
	 */
	private String searchData;

	private Table tableYZH;
	private Table tableHZ;
	private Table tableQT;
	private TabFolder tabFolder;
	/**
	 * Tab being built. initToolBar, initSearchBar and initTable place their widgets on this tab's
	 * composite, so they must run right after this field is set.
	 */
	private TabItem item;

	private MenuItem newG;

	/**
	 * Child group of the selected table row. It is null when the selected row is an IP or after a
	 * tab switch. Adding an IP, and modifying or deleting a group, all depend on it.
	 */
	private IPExitGroup tableGroup;
	/**
	 * Top-level group of the current tab, handed to the editor windows.
	 */
	private IPExitGroup tabFGroup;
	/**
	 * IP exit of the last selected IP row. It is read only while groupFlag is "info".
	 */
	private IPExit ipExit;
	/**
	 * Holds "group" or "info" for the kind of row last selected, or null after a tab switch.
	 * Modify, delete, stop and restore refuse to run while it is null.
	 */
	private String groupFlag;
	/**
	 * Id of the current tab's top-level group. refreshGrid lists the child groups of this id,
	 * whatever table it is given.
	 */
	private String tabGroupid;

	public IPManagePage(Composite parent) {
		super(parent);
		GridLayout gl = new GridLayout();
		gl.marginTop = 10;
		gl.marginLeft = 20;
		gl.marginRight = 20;
		gl.horizontalSpacing = 5;
		this.setLayout(gl);

		this.tabFolder = new TabFolder(this, 16384);
		this.tabFolder.setLayoutData(GridData.INS_FILL_BOTH);

		// Fetches the groups listed under the empty GUID key. The delete action likewise treats a
		// group whose parent id is the empty GUID as a default group that cannot be deleted.
		List<IPExitGroup> ipgs = this.getContext()
				.getList(IPExitGroup.class, GUID.emptyID.toString());

		// keys fix the tab order: cloud accounts, IP boxes, others
		Map<String, IPExitGroup> maps = new HashMap<String, IPExitGroup>();
		// A group with any other name gets no tab. A second group with the same name replaces the
		// first under its key.
		for (IPExitGroup ipg : ipgs) {
			if (ipg.getName().equals("其他")) {
				maps.put("c", ipg);
			} else if (ipg.getName().equals("IP盒子")) {
				maps.put("b", ipg);
			} else if (ipg.getName().equals("云账户")) {
				maps.put("a", ipg);
			}
		}
		List<Map.Entry<String, IPExitGroup>> list = new ArrayList<Map.Entry<String, IPExitGroup>>(
				maps.entrySet());

		// Sorting on the keys a, b and c gives cloud accounts, IP boxes, others in that order,
		// whatever order the context returned; a HashMap alone keeps no order.
		Collections.sort(list, new Comparator<Map.Entry<String, IPExitGroup>>() {
			@Override
			public int compare(Map.Entry<String, IPExitGroup> o1,
					Map.Entry<String, IPExitGroup> o2) {
				return o1.getKey().compareTo(o2.getKey());
			}
		});

		List<IPExitGroup> ipGroups = new ArrayList<IPExitGroup>();
		for (Map.Entry<String, IPExitGroup> mapping : list) {
			ipGroups.add(mapping.getValue());
		}

		// Each tab gets its toolbar, search box and table, stacked in that order in a one-column
		// grid on the tab's composite.
		for (IPExitGroup ipGroup : ipGroups) {
			this.item = new TabItem(this.tabFolder);
			this.item.setText(ipGroup.getName());
			this.item.setData(ipGroup);
			this.item.getComposite().setLayout(new GridLayout());
			this.item.getComposite().setLayoutData(GridData.INS_FILL_BOTH);
			this.initToolBar(this.item.getComposite());

			if (ipGroup.getName().equals("其他")) {
				this.initSearchBar(3);
				this.initTable(3);
			} else if (ipGroup.getName().equals("IP盒子")) {
				this.initSearchBar(2);
				this.initTable(2);
			} else if (ipGroup.getName().equals("云账户")) {
				// Only the cloud-account tab is filled and selected at start, so tabGroupid and
				// tabFGroup start out pointing at it. The other tables stay empty until their tab
				// is chosen.
				this.tabGroupid = ipGroup.getId();
				this.initSearchBar(1);
				this.initTable(1);
				this.tabFGroup = ipGroup;
				this.refreshGrid(this.tableYZH);
				this.tabFolder.setSelection(this.item);
			}
		}

		// On a tab switch, the search text and the row selection are reset so that neither carries
		// over from one tab to another. Then the new tab's table is rebuilt.
		this.tabFolder.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				IPManagePage.this.searchData = null;
				IPManagePage.this.searchTextHZ.setText(null);
				IPManagePage.this.searchTextQT.setText(null);
				IPManagePage.this.searchTextYZH.setText(null);
				IPManagePage.this.tableGroup = null;
				TabItem item = IPManagePage.this.tabFolder
						.getItem(IPManagePage.this.tabFolder
								.getSelectionIndex());
				if (item.getData() != null) {
					if (item.getText() != null) {
						IPManagePage.this.tabFGroup = (IPExitGroup) item
								.getData();
						// Clearing groupFlag makes the toolbar actions ask for a new row selection
						// on this tab.
						IPManagePage.this.groupFlag = null;
						IPManagePage.this.tabGroupid = IPManagePage.this.tabFGroup
								.getId();
						if (IPManagePage.this.tabFGroup.getName().equals("其他")) {
							IPManagePage.this.refreshGrid(IPManagePage.this.tableQT);
						} else if (IPManagePage.this.tabFGroup.getName()
								.equals("IP盒子")) {
							IPManagePage.this.refreshGrid(IPManagePage.this.tableHZ);
						} else if (IPManagePage.this.tabFGroup.getName()
								.equals("云账户")) {
							IPManagePage.this
									.refreshGrid(IPManagePage.this.tableYZH);
						}
					} else {
						IPManagePage.this.ipExit = (IPExit) item.getData();
						IPManagePage.this.groupFlag = "info";
					}
				}
			}
		});

		// Attaches listeners to all three tables, so each table must already exist. That holds
		// only when all three top-level groups were found above.
		this.initTableListener();

		this.reg();

	}

	/**
	 * Builds one tab's toolbar: an add button with a drop-down menu for adding a group or an IP,
	 * then modify, delete, stop and restore buttons. The handlers read the page's shared selection
	 * fields when clicked, not when the toolbar is built.
	 */
	private void initToolBar(Composite comToolBar) {
		ToolBar toolBar = new ToolBar(comToolBar);
		toolBar.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		toolBar.setBackground(Color.COLOR_LIGHTYELLO);

		ToolItem newItem = new ToolItem(toolBar, 4);
		newItem.setText(" 新增 ");
		Menu menu = new Menu(toolBar);
		newItem.setMenu(menu);
		this.newG = new MenuItem(menu);
		this.newG.setText("新增分组");
		this.newG.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The editor window gets its mode under "type" and the current tab's top-level
				// group under "tabFGroup", all in one map argument.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", "new");
				map.put("tabFGroup", IPManagePage.this.tabFGroup);
				TemplateWindow window = TemplateLauncher.openTemplateWindow(
						IPManagePage.this, "IPExitGroupPage", 1216, 768,
						new Object[] { map });
				window.setTitle("新增分组");
				window.setSize(300, 100);
			}
		});

		MenuItem newM = new MenuItem(menu);
		newM.setText("新增IP");
		newM.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// A new IP needs a selected child group row, because that group's id is passed as
				// "groupid".
				if (IPManagePage.this.tableGroup == null) {
					MessageDialog.alert("请选择分组");
					return;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", "new");
				map.put("groupid", IPManagePage.this.tableGroup.getId());
				map.put("tabFGroup", IPManagePage.this.tabFGroup);
				TemplateWindow window = TemplateLauncher.openTemplateWindow(
						IPManagePage.this, "IPExitInfoPage", 1216, 768,
						new Object[] { map });
				window.setTitle("新增IP信息");
				window.setSize(300, 300);
			}
		});

		this.modifyItem = new ToolItem(toolBar);
		this.modifyItem.setText("修改 ");
		this.modifyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (IPManagePage.this.groupFlag == null) {
					MessageDialog.alert("请选择一条数据");
					return;
				}
				// Modify opens either the group editor or the IP editor with the selected object,
				// depending on the kind of row last selected.
				if (IPManagePage.this.groupFlag.equals("group")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("type", "modify");
					map.put("tableGroup", IPManagePage.this.tableGroup);
					map.put("tabFGroup", IPManagePage.this.tabFGroup);
					TemplateWindow window = TemplateLauncher
							.openTemplateWindow(IPManagePage.this,
									"IPExitGroupPage", 1216, 768,
									new Object[] { map });
					window.setTitle("修改分组");
					window.setSize(300, 100);
				} else if (IPManagePage.this.groupFlag.equals("info")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("type", "modify");
					map.put("info", IPManagePage.this.ipExit);
					map.put("tabFGroup", IPManagePage.this.tabFGroup);
					TemplateWindow window = TemplateLauncher
							.openTemplateWindow(IPManagePage.this,
									"IPExitInfoPage", 1216, 768,
									new Object[] { map });
					window.setTitle("修改IP信息");
					window.setSize(300, 300);
				}
			}
		});

		this.deleteItem = new ToolItem(toolBar);
		this.deleteItem.setText(" 删除 ");
		this.deleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (IPManagePage.this.groupFlag == null) {
					MessageDialog.alert("请选择一条数据");
					return;
				}
				if (IPManagePage.this.groupFlag.equals("group")) {
					// A group is deleted only if it has no IP exits and is not a default group,
					// meaning its parent id is not the empty GUID.
					List<IPExit> ips = IPManagePage.this.getContext().getList(
							IPExit.class, IPManagePage.this.tableGroup.getId());
					if (ips.size() > 0) {
						MessageDialog.alert("分组下有数据，不能删除！");
						return;
					} else if (IPManagePage.this.tableGroup.getPaientid()
							.equals(GUID.emptyID.toString())) {
						MessageDialog.alert("默认分组不能删除");
						return;
					}

					final MessageDialog daDialog = MessageDialog
							.confirm("是否删除？");
					daDialog.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetSelected(SelectionEvent arg0) {
							// The delete task runs only when the dialog returns 256; any other
							// answer leaves the data unchanged.
							if (daDialog.getReturnCode() == 256) {
								IPExitGroupTask task = new IPExitGroupTask();
								task.setId(IPManagePage.this.tableGroup.getId());
								task.setTaskMethod(task.DELETE);
								IPManagePage.this.getContext().handle(task);

								// The deleted group's parent decides which tab's table to rebuild.
								// The lookup reads tableGroup, which still holds the deleted
								// group's fields.
								IPExitGroup ipGroup = IPManagePage.this
										.getContext()
										.find(IPExitGroup.class,
												IPManagePage.this.tableGroup
														.getPaientid());
								if (ipGroup.getName().equals("其他")) {
									IPManagePage.this
											.refreshGrid(IPManagePage.this.tableQT);
								} else if (ipGroup.getName().equals("IP盒子")) {
									IPManagePage.this
											.refreshGrid(IPManagePage.this.tableHZ);
								} else if (ipGroup.getName().equals("云账户")) {
									IPManagePage.this
											.refreshGrid(IPManagePage.this.tableYZH);
								}
							}
						}
					});
				} else if (IPManagePage.this.groupFlag.equals("info")) {
					final MessageDialog daDialog = MessageDialog
							.confirm("是否删除？");
					daDialog.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetSelected(SelectionEvent arg0) {
							if (daDialog.getReturnCode() == 256) {
								// An IP whose address is still found as a SlaveIP cannot be
								// deleted, and the alert names the holder's id.
								ProxyIPBean ipBean = new ProxyIPBean();
								ipBean.setIp(IPManagePage.this.ipExit.getIP());
								SlaveIP slaveIP = IPManagePage.this
										.getContext().find(SlaveIP.class,
												ipBean);
								if (slaveIP != null) {
									MessageDialog.alert("IP被:"
											+ slaveIP.getId() + "占用，请先解除占用！");
									return;
								}
								IPExitTask task = new IPExitTask();
								task.setId(IPManagePage.this.ipExit.getId());
								task.setTaskMethod(2);
								IPManagePage.this.getContext().handle(task);

								// Rebuilding needs the tab's top-level group, which is two levels
								// up: first the IP's group, then that group's parent.
								IPExitGroup ipGroup = IPManagePage.this
										.getContext().find(
												IPExitGroup.class,
												IPManagePage.this.ipExit
														.getGroupId());

								IPExitGroup ipGroupP = IPManagePage.this
										.getContext().find(
												IPExitGroup.class,
												ipGroup.getPaientid());

								if (ipGroupP.getName().equals("其他")) {
									IPManagePage.this
											.refreshGrid(IPManagePage.this.tableQT);
								} else if (ipGroupP.getName().equals("IP盒子")) {
									IPManagePage.this
											.refreshGrid(IPManagePage.this.tableHZ);
								} else if (ipGroupP.getName().equals("云账户")) {
									IPManagePage.this
											.refreshGrid(IPManagePage.this.tableYZH);
								}
							}
						}
					});
				}
			}
		});

		this.stopItem = new ToolItem(toolBar);
		this.stopItem.setText("停用");
		this.stopItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				IPManagePage.this.stopBystartFlag(true);
			}
		});

		this.startItem = new ToolItem(toolBar);
		this.startItem.setText("恢复");
		this.startItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				IPManagePage.this.stopBystartFlag(false);
			}
		});

	}

	/**
	 * Stops the selected IP when flag is true and restores it when flag is false, by sending an
	 * IPExitTask that carries the requested stop flag. A selected group is refused, and so is a
	 * request for the state the IP is already in. Stopping is also refused while any SlaveIP uses
	 * the address.
	 */
	private void stopBystartFlag(boolean flag) {
		if (this.groupFlag == null) {
			MessageDialog.alert("请选择一条数据");
			return;
		}

		if (this.groupFlag.equals("group")) {
			MessageDialog.alert("分组不能停用");
			return;
		} else if (this.groupFlag.equals("info")) {
			// Example: asking to stop an IP whose stop flag is already true shows an alert and
			// returns without sending a task.
			if (this.ipExit.isStopflag() == flag) {
				if (flag) {
					MessageDialog.alert("请先恢复，再停用");
				} else {
					MessageDialog.alert("请先停用，再恢复");
				}
				return;
			} else {
				if (flag) {
					ProxyIPBean sBean = new ProxyIPBean();
					sBean.setIp(this.ipExit.getIP());
					List<SlaveIP> slaveIPs = this.getContext().getList(
							SlaveIP.class, sBean);
					if (slaveIPs.size() > 0) {
						// Builds text such as 2{s1,s2 from the count and the ids, cutting the
						// trailing comma; the alert then adds the closing brace.
						StringBuffer stBuffer = new StringBuffer();
						stBuffer.append(slaveIPs.size() + "{");
						for (SlaveIP slaveIP : slaveIPs) {
							stBuffer.append(slaveIP.getId() + ",");
						}
						String ids = stBuffer.toString().substring(0,
								stBuffer.toString().length() - 1);
						MessageDialog.alert("IP已被:" + ids + "}"
								+ "占用，请先解除占用");
						return;
					}
				}

				// The task carries the requested state, so after the rebuild the row turns gray
				// when stopped and blue when restored.
				IPExitTask task = new IPExitTask();
				task.setId(this.ipExit.getId());
				task.setStopflag(flag);
				task.setTaskMethod(3);
				this.getContext().handle(task);

				// Same two-level lookup as in delete: the IP's group, then its parent, whose name
				// picks the table.
				IPExitGroup ipGroup = this.getContext().find(IPExitGroup.class,
						this.ipExit.getGroupId());

				IPExitGroup ipGroupP = this.getContext().find(IPExitGroup.class,
						ipGroup.getPaientid());

				if (ipGroupP.getName().equals("其他")) {
					this.refreshGrid(this.tableQT);
				} else if (ipGroupP.getName().equals("IP盒子")) {
					this.refreshGrid(this.tableHZ);
				} else if (ipGroupP.getName().equals("云账户")) {
					this.refreshGrid(this.tableYZH);
				}
			}
		}
	}

	/**
	 * Rebuilds the given table from the child groups of tabGroupid, so the caller must pass the
	 * current tab's table. Each group gets a bold blue header row, '-@- name (count)', with the
	 * group as its data. After it come the group's IP rows, sorted by id, with id, address and
	 * mark in columns 1 to 3; active IPs are blue and stopped ones gray.
	 */
	public void refreshGrid(Table table) {
		table.clear();
		this.layout();
		List<IPExitGroup> groups = this.getContext().getList(
				IPExitGroup.class, this.tabGroupid);
		for (IPExitGroup group : groups) {
			List<IPExit> ips = null;
			// With search text, the IP exits are fetched by the search key once per group, and
			// only those whose group id matches this group are shown. The header count is the
			// number kept, so it is set after the loop. Example: a search returning five IPs, two
			// of them in this group, shows the group as (2).
			if (this.searchData != null && !StringUtils.isEmpty(this.searchData)) {
				int num = 0;
				ips = this.getContext().getList(IPExit.class, this.searchData);
				Collections.sort(ips, new Comparator<IPExit>() {
					@Override
					public int compare(IPExit o1, IPExit o2) {
						return o1.getId().compareTo(o2.getId());
					}
				});
				TableItem tableItem = new TableItem(table);
				tableItem.setData(group);
				tableItem.setFont(new Font(10, "宋体", 1));
				tableItem.setForeground(Color.COLOR_BLUE);
				for (IPExit ip : ips) {
					if (ip.getGroupId().equals(group.getId())) {
						TableItem tableItem2 = new TableItem(table);
						tableItem2.setData(ip);
						tableItem2.setText(1, ip.getId());
						tableItem2.setText(2, ip.getIP());
						tableItem2.setText(3, ip.getMark());
						if (!ip.isStopflag()) {
							tableItem2.setForeground(Color.COLOR_BLUE);
						} else {
							tableItem2.setForeground(Color.COLOR_GRAY);
						}
						num++;
					}
				}
				tableItem.setText(0, "-@- " + group.getName() + " (" + num + ")");
			} else {
				// Without search text, all IP exits of the group are listed, and the count is
				// simply the size of that list.
				ips = this.getContext().getList(IPExit.class, group.getId());
				Collections.sort(ips, new Comparator<IPExit>() {
					@Override
					public int compare(IPExit o1, IPExit o2) {
						return o1.getId().compareTo(o2.getId());
					}
				});
				TableItem tableItem = new TableItem(table);
				tableItem.setData(group);
				tableItem
						.setText(0, "-@- " + group.getName() + " (" + ips.size() + ")");
				tableItem.setFont(new Font(10, "宋体", 1));
				tableItem.setForeground(Color.COLOR_BLUE);
				for (IPExit ip : ips) {
					TableItem tableItem2 = new TableItem(table);
					tableItem2.setData(ip);
					tableItem2.setText(1, ip.getId());
					tableItem2.setText(2, ip.getIP());
					tableItem2.setText(3, ip.getMark());
					if (!ip.isStopflag()) {
						tableItem2.setForeground(Color.COLOR_BLUE);
					} else {
						tableItem2.setForeground(Color.COLOR_GRAY);
					}
				}
			}
		}
	}

	/**
	 * Adds the search box for the tab being built, chosen by s: 1 for cloud accounts, 2 for IP
	 * boxes, 3 for others. Each text change stores the text in the shared searchData and rebuilds
	 * that tab's table at once.
	 */
	private void initSearchBar(int s) {
		switch (s) {
		case 1:
			// 云账户
			this.searchTextYZH = new Text(this.item.getComposite());
			this.searchTextYZH.setDescription("输入搜索内容");
			this.searchTextYZH.setLayoutData(GridData.INS_FILL_HORIZONTAL);
			this.searchTextYZH.addDocumentListener(new DocumentListener() {
				@Override
				public void documentUpdate(DocumentEvent arg0) {
					IPManagePage.this.searchData = IPManagePage.this.searchTextYZH
							.getText();
					IPManagePage.this.refreshGrid(IPManagePage.this.tableYZH);
				}
			});
			break;
		case 2:
			// IP盒子
			this.searchTextHZ = new Text(this.item.getComposite());
			this.searchTextHZ.setDescription("输入搜索内容");
			this.searchTextHZ.setLayoutData(GridData.INS_FILL_HORIZONTAL);
			this.searchTextHZ.addDocumentListener(new DocumentListener() {
				@Override
				public void documentUpdate(DocumentEvent arg0) {
					IPManagePage.this.searchData = IPManagePage.this.searchTextHZ
							.getText();
					IPManagePage.this.refreshGrid(IPManagePage.this.tableHZ);
				}
			});
			break;
		case 3:
			// 其他
			this.searchTextQT = new Text(this.item.getComposite());
			this.searchTextQT.setDescription("输入搜索内容");
			this.searchTextQT.setLayoutData(GridData.INS_FILL_HORIZONTAL);
			this.searchTextQT.addDocumentListener(new DocumentListener() {
				@Override
				public void documentUpdate(DocumentEvent arg0) {
					IPManagePage.this.searchData = IPManagePage.this.searchTextQT
							.getText();
					IPManagePage.this.refreshGrid(IPManagePage.this.tableQT);
				}
			});
			break;
		}
	}

	/**
	 * Creates the table for the tab being built, chosen by t with the same numbering as
	 * initSearchBar. Column 0 holds the group header text, and refreshGrid fills columns 1 to 3 of
	 * the IP rows.
	 */
	private void initTable(int t) {
		switch (t) {
		case 1:
			this.tableYZH = new Table(this.item.getComposite(), 2);
			this.tableYZH.setLayoutData(GridData.INS_FILL_BOTH);
			TableColumn[] columns1 = new TableColumn[] {
					// 表头
					new TableColumn("云账户名称", 16384, 16777216, 180, 0),
					new TableColumn("名称", 16384, 16777216, 150, 0),
					new TableColumn("IP地址", 16384, 16777216, 120, 0),
					new TableColumn("备注", 16384, 16777216, 180, 0) };
			this.tableYZH.setColumns(columns1);
			break;
		case 2:
			this.tableHZ = new Table(this.item.getComposite(), 2);
			this.tableHZ.setLayoutData(GridData.INS_FILL_BOTH);
			TableColumn[] columns2 = new TableColumn[] {
					// 表头
					new TableColumn("IP盒子名称", 16384, 16777216, 180, 0),
					new TableColumn("名称", 16384, 16777216, 150, 0),
					new TableColumn("IP地址", 16384, 16777216, 100, 0),
					new TableColumn("备注", 16384, 16777216, 180, 0) };
			this.tableHZ.setColumns(columns2);
			break;
		case 3:
			this.tableQT = new Table(this.item.getComposite(), 2);
			this.tableQT.setLayoutData(GridData.INS_FILL_BOTH);
			TableColumn[] columns3 = new TableColumn[] {
					// 表头
					new TableColumn("分组名称", 16384, 16777216, 180, 0),
					new TableColumn("名称", 16384, 16777216, 150, 0),
					new TableColumn("IP地址", 16384, 16777216, 100, 0),
					new TableColumn("所属地区", 16384, 16777216, 100, 0),
					new TableColumn("运营商", 16384, 16777216, 100, 0),
					new TableColumn("备注", 16384, 16777216, 200, 0) };
			this.tableQT.setColumns(columns3);
			break;
		}
	}

	/**
	 * Each table's listener first resets tableGroup, then classifies the selected row by its text.
	 * A row with text is taken as a child group header and any other row as an IP exit.
	 */
	private void initTableListener() {
		this.tableYZH.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				IPManagePage.this.tableGroup = null;
				TableItem item = IPManagePage.this.tableYZH.getItem(IPManagePage.this.tableYZH
						.getSelectionIndex());
				// A selected row with no data is ignored, which leaves groupFlag and ipExit as
				// they were.
				if (item.getData() != null) {
					if (item.getText() != null) {
						IPManagePage.this.tableGroup = (IPExitGroup) item.getData();
						IPManagePage.this.groupFlag = "group";
					} else {
						IPManagePage.this.ipExit = (IPExit) item.getData();
						IPManagePage.this.groupFlag = "info";
					}
				}
			}
		});

		this.tableHZ.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				IPManagePage.this.tableGroup = null;
				TableItem item = IPManagePage.this.tableHZ.getItem(IPManagePage.this.tableHZ
						.getSelectionIndex());
				if (item.getData() != null) {
					if (item.getText() != null) {
						IPManagePage.this.tableGroup = (IPExitGroup) item.getData();
						IPManagePage.this.groupFlag = "group";
					} else {
						IPManagePage.this.ipExit = (IPExit) item.getData();
						IPManagePage.this.groupFlag = "info";
					}
				}
			}
		});

		this.tableQT.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				IPManagePage.this.tableGroup = null;
				TableItem item = IPManagePage.this.tableQT.getItem(IPManagePage.this.tableQT
						.getSelectionIndex());
				if (item.getData() != null) {
					if (item.getText() != null) {
						IPManagePage.this.tableGroup = (IPExitGroup) item.getData();
						IPManagePage.this.groupFlag = "group";
					} else {
						IPManagePage.this.ipExit = (IPExit) item.getData();
						IPManagePage.this.groupFlag = "info";
					}
				}
			}
		});
	}

	/**
	 * Lets a RefreshGridMessage sent through the context rebuild a tab. The group name in the
	 * message picks the table, so it must be one of the three top-level names, and the rows still
	 * come from the current tabGroupid.
	 */
	private void reg() {
		this.getContext().regMessageListener(RefreshGridMessage.class,
				new MessageListener<RefreshGridMessage>() {
					@Override
					public void onMessage(Situation context,
							RefreshGridMessage message,
							MessageTransmitter<RefreshGridMessage> transmitter) {
						IPExitGroup ipgm = message.getIpExitGroup();
						if (ipgm.getName().equals("其他")) {
							IPManagePage.this.refreshGrid(IPManagePage.this.tableQT);
						} else if (ipgm.getName().equals("IP盒子")) {
							IPManagePage.this.refreshGrid(IPManagePage.this.tableHZ);
						} else if (ipgm.getName().equals("云账户")) {
							IPManagePage.this.refreshGrid(IPManagePage.this.tableYZH);
						}
					}
				});
	}
}
