/*
 * Builds a page for managing deployment machines: a toolbar of actions above one table that lists
 * cloud accounts with their cloud virtual machines, then top-level physical machines with the
 * virtual machines hosted on them. The constructor calls refreshGrid last, and it calls it again
 * after every change, each search edit and each mask toggle; refreshGrid clears the table and
 * rebuilds it from the context. Each row stores its Slave or CloudAccount object as item data, and
 * every action branches on the selected row's data. Changes are sent as task objects to the
 * context's handle, or to asyncHandle for hardware queries. Deletions first run dependency lookups
 * through the context's filtered getList.
 */
package com.priratec.deploy.master.ui.slave;

import com.jiuqi.dna.core.Filter;
import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.events.DocumentEvent;
import com.jiuqi.dna.ui.wt.events.DocumentListener;
import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.graphics.FileImageDescriptor;
import com.jiuqi.dna.ui.wt.graphics.Font;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Menu;
import com.jiuqi.dna.ui.wt.widgets.MenuItem;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Page;
import com.jiuqi.dna.ui.wt.widgets.Table;
import com.jiuqi.dna.ui.wt.widgets.TableColumn;
import com.jiuqi.dna.ui.wt.widgets.TableItem;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.jiuqi.dna.ui.wt.widgets.ToolBar;
import com.jiuqi.dna.ui.wt.widgets.ToolItem;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.master.core.Account;
import com.priratec.deploy.master.core.CloudAccount;
import com.priratec.deploy.master.core.CloudAccountTask;
import com.priratec.deploy.master.core.QueryHDInfoTask;
import com.priratec.deploy.master.core.Router;
import com.priratec.deploy.master.core.Slave;
import com.priratec.deploy.master.core.SlaveTask;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Page whose constructor wires every toolbar action to the selected table row; the table, search
 * box and toolbar items are kept in fields so the listeners and refreshGrid can share them.
 */
public class SlaveManagePage extends Page {
	
	/**
	 * Formats the hardware query time, which is read as epoch milliseconds, for the query-time
	 * column; both row-building loops use it.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SlaveManagePage(Composite parent) {
		super(parent);
		GridLayout gl = new GridLayout();
		gl.marginTop = 10;
		gl.marginLeft = 20;
		gl.marginRight = 20;
		gl.horizontalSpacing = 5;
		setLayout(gl);
		
		ToolBar toolBar = new ToolBar(this);
		toolBar.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		toolBar.setBackground(Color.COLOR_LIGHTYELLO);
		
		// The add item carries a drop-down menu with four entries: a physical machine, a VM inside
		// the selected physical machine, a cloud account, or a cloud VM under the selected cloud
		// account.
		ToolItem newItem = new ToolItem(toolBar, 4);
		newItem.setText(" 新增 ");
		Menu menu = new Menu(toolBar);
		newItem.setMenu(menu);
		MenuItem newM = new MenuItem(menu);
		newM.setText("实体机");
		newM.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Matched against the modify call below, this passes isVm false, no host id and no
				// cloud account, and passes true where the modify call passes false.
				new SlaveDialog(SlaveManagePage.this, false, null, true, null, null, null, null, null, null, false, null, null, null, false, null);
			}
		});
		// Stays disabled until the selection listener in refreshGrid sees a Slave selected that is
		// not a VM.
		newVM = new MenuItem(menu);
		newVM.setEnabled(false);
		newVM.setText("实体机内虚拟机");
		newVM.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The selection is checked again here: the VM is created only under a Slave whose
				// host id is empty, and that Slave's id goes into the host id argument.
				if(table.getSelectionIndex() >= 0) {
					TableItem item = table.getItem(table.getSelectionIndex());
					if(null != item.getData() && item.getData() instanceof Slave) {
						Slave s = (Slave)item.getData();
						if(StringUtils.isEmpty(s.getHostId())) {
							new SlaveDialog(SlaveManagePage.this, true, s.getId(), true, null, null, null, null, null, null, false, null, null, null, false, null);
						}
					}
				}
			}
		});
		
		MenuItem newCloundAccount = new MenuItem(menu);
		newCloundAccount.setText("云账户");
		newCloundAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				new CloudAccountDialog(SlaveManagePage.this, true, null, null, null, null);
			}
		});
		
		// Enabled only while a CloudAccount row is selected; the new VM gets that account's id in
		// the cloud-account argument and no host id.
		newCloundVM = new MenuItem(menu);
		newCloundVM.setText("云虚拟机");
		newCloundVM.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex() >= 0) {
					TableItem item = table.getItem(table.getSelectionIndex());
					if(null != item.getData() && item.getData() instanceof CloudAccount) {
						CloudAccount a = (CloudAccount)item.getData();
						new SlaveDialog(SlaveManagePage.this, true, null, true, null, null, null, null, null, null, false, a.getId(), null, null, false,null);
					}
				}
			}
		});
		
		// Edit opens the dialog that matches the selected row's data type, prefilled from that
		// object; a row with null or other data does nothing.
		modifyItem = new ToolItem(toolBar);
		modifyItem.setText(" 修改 ");
		modifyItem.setEnabled(false);
		modifyItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex() >= 0) {
					TableItem item = table.getItem(table.getSelectionIndex());
					if(null != item.getData()) {
						if(item.getData() instanceof Slave) {
							Slave s = (Slave)item.getData();
							// The argument order is the same as in the create calls above, but
							// with false in place of their true and every Slave field passed
							// through.
							new SlaveDialog(SlaveManagePage.this, s.isVm(), s.getHostId(), false, s.getName(), s.getId(), s.getRouterId(),s.getRouteStyle(), s.getCloundProvider(),s.getProxyId(), s.getNotMonitor(), s.getCloudAccount(),s.getBrokerAccount(),s.getLocation(),s.isProxy(),s.getEndDate());
						}else if(item.getData() instanceof CloudAccount) {
							CloudAccount ca = (CloudAccount)item.getData();
							new CloudAccountDialog(SlaveManagePage.this, false, ca.getName(), ca.getId(), ca.getBalance(), ca.getBalanceDate());
						}
					}
				}
			}
		});
		
		deleteItem = new ToolItem(toolBar);
		deleteItem.setText(" 删除 ");
		deleteItem.setEnabled(false);
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex() >= 0) {
					TableItem item = table.getItem(table.getSelectionIndex());
					if(null != item.getData()) {
						if (item.getData() instanceof Slave) {
							Slave s = (Slave) item.getData();

							// a host machine can only be deleted when no VM or router depends on it
							boolean canDel = false;
							// A Slave with a non-empty host id skips the dependency lookup. Any
							// other Slave must have no Slave and no Router whose host id equals
							// its id. Example: a physical machine that hosts one VM gives a
							// non-empty first list, canDel stays false, and the VM-or-router alert
							// is shown.
							if (StringUtils.isNotEmpty(s.getHostId())) {
								canDel = true;
							} else {
								List<Slave> list = getContext().getList(Slave.class, new Filter<Slave>() {
									public boolean accept(Slave item) {
										return s.getId().equals(item.getHostId());
									}
								});
								if (list.isEmpty()) {
									List<Router> list2 = getContext().getList(Router.class, new Filter<Router>() {
										public boolean accept(Router item) {
											if (StringUtils.isNotEmpty(item.getHostId())
													&& item.getHostId().equals(s.getId())) {
												return true;
											}
											return false;
										}
									});
									if (list2.isEmpty()) {
										canDel = true;
									}
								}
							}

							// A machine with no dependents is still refused while any Account
							// refers to it by slave id; the alert names only the first such
							// account and its broker.
							if (canDel) {
								List<Account> list = getContext().getList(Account.class, new Filter<Account>() {
									public boolean accept(Account item) {
										return s.getId().equals(item.getSlaveId());
									}
								});

								if (list.isEmpty()) {
									final String content = "确认删除吗？";
									final MessageDialog dialog = MessageDialog.confirm(content);
									dialog.addSelectionListener(new SelectionListener() {
										public void widgetSelected(SelectionEvent event) {
											// The delete task runs only when the confirm dialog
											// reports return code 256, and any other code leaves
											// data unchanged. refreshGrid then rebuilds the rows
											// from the context, so the deleted machine disappears.
											if (dialog.getReturnCode() == 256) {
												SlaveTask task = new SlaveTask();
												task.setId(s.getId());
												task.setTaskMethod(task.DELETE);
												getContext().handle(task);
												refreshGrid();
											}
										}
									});
								}else {
									Account a = list.get(0);
									MessageDialog.alert("删除失败，该机器正被 账户" + a.getAccount() +"(券商" + a.getBroker() + ") 使用");
								}
							}else {
								MessageDialog.alert("删除失败，该机器下存在虚拟机或路由");
							}
						}else if(item.getData() instanceof CloudAccount) {
							final CloudAccount ca = (CloudAccount)item.getData();
							// A cloud account can be deleted only when no Slave, archived or not,
							// names it as its cloud account.
							List<Slave> list = getContext().getList(Slave.class,new Filter<Slave>() {
								public boolean accept(Slave item) {
									return ca.getId().equals(item.getCloudAccount());
								}
							});
							if(list.size() > 0) {
								MessageDialog.alert("删除失败，该账户下存在云虚拟机");
							}else {
								final String content = "确认删除吗？";
								final MessageDialog dialog = MessageDialog.confirm(content);
								dialog.addSelectionListener(new SelectionListener() {
									public void widgetSelected(SelectionEvent event) {
										if(dialog.getReturnCode() == 256) {
											CloudAccountTask task = new CloudAccountTask();
											task.setId(ca.getId());
											task.setTaskMethod(task.DELETE);
											getContext().handle(task);
											refreshGrid();
										}
									}
								});
							}
						}
					}
				}
			}
		});
		
		ToolItem refreshItem = new ToolItem(toolBar);
		refreshItem.setText(" 刷新 ");
		refreshItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refreshGrid();
			}
		});
		
		new ToolItem(toolBar,2);
		
		ToolItem queryHDInfoItem = new ToolItem(toolBar);
		queryHDInfoItem.setText("查询硬件信息");
		queryHDInfoItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex() >= 0) {
					TableItem item = table.getItem(table.getSelectionIndex());
					if(null != item.getData() && item.getData() instanceof Slave) {
						Slave s = (Slave)item.getData();
						// Queries the selected Slave only. The task goes to asyncHandle and the
						// grid is not refreshed here, so new hardware values appear only after a
						// later refresh.
						QueryHDInfoTask task = new QueryHDInfoTask();
						task.setSlaveId(s.getId());
						task.setHDInfoQueryTime(System.currentTimeMillis());
						getContext().asyncHandle(task);
					}
				}
			}
		});
		
		ToolItem queryAllHDInfoItem = new ToolItem(toolBar);
		queryAllHDInfoItem.setText("查询所有硬件信息");
		queryAllHDInfoItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// One timestamp is taken before the loop, so every task in the batch carries the
				// same query time. The list is unfiltered, so every Slave gets a task, including
				// archived machines and cloud VMs.
				long time = System.currentTimeMillis();
				List<Slave> list = getContext().getList(Slave.class);
				for(Slave s : list) {
					QueryHDInfoTask task = new QueryHDInfoTask();
					task.setHDInfoQueryTime(time);
					task.setSlaveId(s.getId());
					getContext().asyncHandle(task);
				}
			}
		});
		
		new ToolItem(toolBar,2);
		
		ToolItem archiveItem = new ToolItem(toolBar);
		archiveItem.setText(" 归档 ");
		archiveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex() >= 0) {
					TableItem item = table.getItem(table.getSelectionIndex());
					if(null != item.getData() && item.getData() instanceof Slave) {
						// Archiving asks for confirmation first, then sends an ARCHIVE task for
						// the Slave read from the captured TableItem inside the confirm listener.
						final String content = "归档后系统不再监控该机器的心跳，确认归档吗？";
						final MessageDialog dialog = MessageDialog.confirm(content);
						dialog.addSelectionListener(new SelectionListener() {
							public void widgetSelected(SelectionEvent event) {
								if(dialog.getReturnCode() == 256) {
									Slave s = (Slave)item.getData();
									SlaveTask task = new SlaveTask();
									task.setTaskMethod(task.ARCHIVE);
									task.setId(s.getId());
									getContext().handle(task);
									refreshGrid();
								}
							}
						});
					}
				}
			}
		});
		
		ToolItem reuseItem = new ToolItem(toolBar);
		reuseItem.setText(" 恢复 ");
		reuseItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex() >= 0) {
					TableItem item = table.getItem(table.getSelectionIndex());
					if(null != item.getData() && item.getData() instanceof Slave) {
						// Restore runs only for a Slave whose archived flag equals Boolean.TRUE;
						// with a null or false flag the click does nothing.
						if(Boolean.TRUE.equals(((Slave)item.getData()).getArchived())) {
					final String content = "恢复后系统将自动监控该机器的心跳，确认恢复吗？";
						final MessageDialog dialog = MessageDialog.confirm(content);
						dialog.addSelectionListener(new SelectionListener() {
							public void widgetSelected(SelectionEvent event) {
								if(dialog.getReturnCode() == 256) {
									Slave s = (Slave)item.getData();

									SlaveTask task = new SlaveTask();
									task.setTaskMethod(task.REUSE);
									task.setId(s.getId());
									getContext().handle(task);
									refreshGrid();
								}
							}
						});
							}
						}
					}
				}
		});
		
		new ToolItem(toolBar,2);
		
		ToolItem markStopItem = new ToolItem(toolBar);
		markStopItem.setText(" 标记停用 ");
		markStopItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex() >= 0) {
					TableItem item = table.getItem(table.getSelectionIndex());
					if(null != item.getData() && item.getData() instanceof Slave) {
						// Marking a machine stopped or started needs no confirmation and no
						// dependency check. The task is handled and the grid rebuilt at once, so
						// the row turns red, or loses red when started.
						Slave s = (Slave)item.getData();							
						SlaveTask task = new SlaveTask();
						task.setTaskMethod(task.MARKSTOP);
						task.setId(s.getId());
						getContext().handle(task);
						refreshGrid();
					}
				}
			}
		});
		
		ToolItem markStartItem = new ToolItem(toolBar);
		markStartItem.setText(" 标记启用 ");
		markStartItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex() >= 0) {
					TableItem item = table.getItem(table.getSelectionIndex());
					if(null != item.getData() && item.getData() instanceof Slave) {
						Slave s = (Slave)item.getData();							
						SlaveTask task = new SlaveTask();
						task.setTaskMethod(task.MARKSTART);
						task.setId(s.getId());
						getContext().handle(task);
						refreshGrid();
					}
				}
			}
		});
		
		new ToolItem(toolBar,2);
		
		// The eye toggle starts selected, which masks broker accounts in the account column.
		// Toggling it only rebuilds the grid; the row builders read its selection state.
		eyeItem = new ToolItem(toolBar,32);
		eyeItem.setImage(FileImageDescriptor.createImageDescriptor("com.priratec.deploy.master.ui", "images/eye.png"));
		eyeItem.setSelection(true);
		eyeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refreshGrid();
			}
		});
		
		searchText = new Text(this);
		searchText.setDescription("输入搜索内容");
		searchText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		// Every edit of the search box rebuilds the whole table. Matching uses String.contains, so
		// it is case-sensitive substring matching.
		searchText.addDocumentListener(new DocumentListener() {
			public void documentUpdate(DocumentEvent event) {
				refreshGrid();
			}
		});
		
		table = new Table(this,2);
		table.setLayoutData(GridData.INS_FILL_BOTH);
		
		// Every setText call below uses these twenty column indexes; for example, index 2 holds
		// either a cloud account balance or a broker account that may be masked.
		TableColumn[] columns = new TableColumn[20];
		columns[0] = new TableColumn("名称",16384,16777216, 180, 0);
		columns[1] = new TableColumn("标识",16384,16777216, 120, 0);
		columns[2] = new TableColumn("账户/余额",16384,16777216, 180, 0);
		columns[3] = new TableColumn("到期日",16384,16777216, 100, 0);
		columns[4] = new TableColumn("是否为代理",16384,16777216, 90, 0);
		columns[5] = new TableColumn("路由",16384,16777216, 120, 0);
		columns[6] = new TableColumn("代理机器",16384,16777216, 120, 0);
		columns[7] = new TableColumn("ip",16384,16777216, 100, 0);
		columns[8] = new TableColumn("mac",16384,16777216, 135, 0);
		columns[9] = new TableColumn("ip信息",16384,16777216, 100, 0);
		columns[10] = new TableColumn("硬件信息查询时间",16384,16777216, 135, 0);
		columns[11] = new TableColumn("硬盘序列号转义码",16384,16777216, 150, 0);
		columns[12] = new TableColumn("硬盘序列号",16384,16777216, 150, 0);
		columns[13] = new TableColumn("磁盘序列号",16384,16777216, 70, 0);
		columns[14] = new TableColumn("系统机器名",16384,16777216, 80, 0);
		columns[15] = new TableColumn("云提供商",16384,16777216, 60, 0);
		columns[16] = new TableColumn("监控",16384,16777216, 60, 0);
		columns[17] = new TableColumn("位置",16384,16777216, 100, 0);
		columns[18] = new TableColumn("归档",16384,16777216, 60, 0);
		columns[19] = new TableColumn("归档时间",16384,16777216, 150, 0);
		
		table.setColumns(columns);
		
		// Called last because refreshGrid dereferences table, searchText, eyeItem and the menu and
		// tool items, and all of them must be assigned by this point.
		refreshGrid();
	}

	/**
	 * Assigned in the constructor and read by the listeners and by refreshGrid.
	 */
	private ToolItem modifyItem , deleteItem , eyeItem;
	private MenuItem newCloundVM , newVM;
	private Table table;
	private Text searchText;
	
	/**
	 * Rebuilds the table from the context: each cloud account row followed by its VMs, then,
	 * through showSlaves, each top-level machine followed by its hosted VMs. Clearing drops the
	 * selection, so the selection-dependent items are disabled until the listener registered here
	 * sees a new selection.
	 */
	public void refreshGrid() {
		table.clear();
		layout();
		
		newVM.setEnabled(false);
		newCloundVM.setEnabled(false);
		modifyItem.setEnabled(false);
		deleteItem.setEnabled(false);
		
		// On selection, edit and delete become available for any row. Add-VM is enabled for a
		// non-VM Slave, and add-cloud-VM for a CloudAccount row.
		table.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				deleteItem.setEnabled(true);
				modifyItem.setEnabled(true);
				TableItem item = table.getItem(table.getSelectionIndex());
				if(null != item.getData()) {
					if(item.getData() instanceof Slave) {
						Slave s = (Slave)item.getData();
						if(null == s || s.isVm()) {
							newVM.setEnabled(false);
						}else {
							newVM.setEnabled(true);
						}
						newCloundVM.setEnabled(false);
					}else if(item.getData() instanceof CloudAccount) {
						newCloundVM.setEnabled(true);
						newVM.setEnabled(false);
					}
				}
			}
		});
		
		List<CloudAccount> cloudAccounts = getContext().getList(CloudAccount.class);
		
		for(final CloudAccount a : cloudAccounts) {
			// The account row appears when the search is empty or the account name contains it.
			// Its VMs are matched separately below, so a VM can appear without its account row.
			if((StringUtils.isNotEmpty(searchText.getText()) && a.getName().contains(searchText.getText()))
					|| StringUtils.isEmpty(searchText.getText())
					){
				// The count in brackets covers the account's non-archived VMs and ignores the
				// search. Example: an account "a" with three VMs, one of them archived, shows as
				// "-@- a (2)".
				List<Slave> list = getContext().getList(Slave.class, new Filter<Slave>() {
					@Override
					public boolean accept(Slave item) {
						if(a.getId().equals(item.getCloudAccount()) && !Boolean.TRUE.equals(item.getArchived())) {
							return true;
						}
						return false;
					}
				});
				TableItem tableItem = new TableItem(table);
				// The row keeps its domain object as data; the toolbar listeners and the selection
				// listener branch on its type.
				tableItem.setData(a);
				tableItem.setText(0, "-@- " + a.getName() + " (" + list.size() + ")");
				tableItem.setText(1, a.getId());
				// Shows the balance followed by its date in brackets; the cell stays blank when no
				// balance is set.
				if(a.getBalance() != null) {
					tableItem.setText(2, a.getBalance() + "(" + a.getBalanceDate() + ")");
				}
				
				tableItem.setFont(new Font(10,"宋体",1));
				tableItem.setForeground(Color.COLOR_BLUE);
			}

			// The account's child VMs: all of them when the search is empty, otherwise those whose
			// id or name contains the search text. Archived VMs are included, and the list is
			// sorted by name.
			List<Slave> list = getContext().getList(Slave.class , new Filter<Slave>() {
				@Override
				public boolean accept(Slave item) {
					if(StringUtils.isNotEmpty(searchText.getText()) ) {
						if((a.getId().equals(item.getCloudAccount()) && (item.getId().contains(searchText.getText()) || item.getName().contains(searchText.getText())))) {
							return true;
						}
						return false;
					}
					return a.getId().equals(item.getCloudAccount());
				}
			} , new Comparator<Slave>() {
				@Override
				public int compare(Slave o1, Slave o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
			
			for(final Slave slave2 : list) {
				TableItem tableItem = new TableItem(table);
				tableItem.setForeground(Color.COLOR_BLUE);
				tableItem.setData(slave2);
				tableItem.setText(0, "       -- " + slave2.getName());
				tableItem.setText(1, slave2.getId());

				// Masking keeps the first four characters, so "12345678" shows as "1234****". A
				// value of four characters or fewer, or null, is shown unchanged even with the eye
				// on.
				if(eyeItem.getSelection()){
					if(slave2.getBrokerAccount() != null && slave2.getBrokerAccount().length() > 4) {
						tableItem.setText(2, slave2.getBrokerAccount().substring(0,4) + "****");
					}else {
						tableItem.setText(2, slave2.getBrokerAccount());
					}
				}else {
					tableItem.setText(2, slave2.getBrokerAccount());
				}
				
				tableItem.setText(3, slave2.getEndDate());
				// A proxy shows "是" in the proxy column. A non-archived proxy that no live Slave
				// (neither archived nor marked stopped) uses as its proxy id also gets a warning
				// icon and an idle-proxy tooltip.
				if(Boolean.TRUE.equals(slave2.isProxy())) {
					tableItem.setText(4, "是");
					if(!Boolean.TRUE.equals(slave2.getArchived())) {
						List<Slave> allLived = getContext().getList(Slave.class , new Filter<Slave>() {
							@Override
							public boolean accept(Slave item) {
								if(!Boolean.TRUE.equals(item.getArchived()) &&  !Boolean.TRUE.equals(item.getMarkStop()) && slave2.getId().equals(item.getProxyId())) {
									return true;
								}
								return false;
							}
						});
						
						if(allLived.isEmpty()) {
							tableItem.setImage(4, FileImageDescriptor.createImageDescriptor("com.priratec.deploy.ui","images/warning.png"));
							tableItem.setToolTipText("空闲代理！");
						}
					}
				}
				
				// Route column: a style plus a router id gives "style(id)"; a style alone gives
				// the style; otherwise the router id is shown, which may be empty.
				if(StringUtils.isNotEmpty(slave2.getRouteStyle()) && StringUtils.isNotEmpty(slave2.getRouterId())) {
					tableItem.setText(5, slave2.getRouteStyle() + "(" + slave2.getRouterId() + ")");
				}else if(StringUtils.isNotEmpty(slave2.getRouteStyle())) {
					tableItem.setText(5, slave2.getRouteStyle());
				}else {
					tableItem.setText(5, slave2.getRouterId());
				}
				
				tableItem.setText(6, slave2.getProxyId());
				tableItem.setText(7, slave2.getIP());
				tableItem.setText(8, slave2.getMac());
				tableItem.setText(9, slave2.getIPInfo());
				
				// A null query time leaves the cell empty instead of being formatted.
				String time2 = slave2.getHDInfoQueryTime() != null ? df.format(new Date(slave2.getHDInfoQueryTime())) : "";
				tableItem.setText(10, time2);
				tableItem.setText(11, slave2.getQueryException());
				tableItem.setText(12, slave2.getHDCode());
				tableItem.setText(13, slave2.getDriverCode());
				tableItem.setText(14, slave2.getComputerName());
				tableItem.setText(15, slave2.getCloundProvider());
				// The monitor column is filled only when notMonitor is TRUE; monitored machines
				// leave it blank.
				if(Boolean.TRUE.equals(slave2.getNotMonitor())) {
					tableItem.setText(16, "否");
				}
				
				tableItem.setText(17, slave2.getLocation());
				// The final colour depends on call order: blue is set first, red for marked-stop,
				// then gray for archived. A VM that is both stopped and archived therefore shows
				// gray.
				if(Boolean.TRUE.equals(slave2.getMarkStop())) {
					tableItem.setForeground(Color.COLOR_RED);
				}
				if(Boolean.TRUE.equals(slave2.getArchived())) {
					tableItem.setText(18, "是");
					tableItem.setForeground(Color.COLOR_GRAY);
				}
				
				tableItem.setText(19,slave2.getArchivedTime());
			}
		}
		
		// Top-level machines are those with neither a host id nor a cloud account. Cloud VMs are
		// listed in the account loop above, and hosted VMs are listed by showSlaves under their
		// host.
		List<Slave> list = getContext().getList(Slave.class , new Filter<Slave>() {
			@Override
			public boolean accept(Slave item) {
				if(StringUtils.isEmpty(item.getHostId()) &&
						StringUtils.isEmpty(item.getCloudAccount()) 
						) {
					return true;
				}
				return false;
			}
		}, new Comparator<Slave>() {
			@Override
			public int compare(Slave o1, Slave o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		
		showSlaves(list);
	}
	
	/**
	 * For each top-level machine, adds its row followed by rows for the VMs whose host id equals
	 * its id. The search rule is applied to the parent and to its children separately.
	 */
	private void showSlaves(List<Slave> list) {
		for(final Slave slave : list) {
			// Children are filtered on their own id or name against the search text and sorted by
			// name; archived children are included.
			List<Slave> list2 = getContext().getList(Slave.class, new Filter<Slave>() {
				@Override
				public boolean accept(Slave item) {
					if(StringUtils.isNotEmpty(searchText.getText()) ) {
						if(slave.getId().equals(item.getHostId()) && (item.getId().contains(searchText.getText()) || item.getName().contains(searchText.getText()))) {
							return true;
						}
						return false;
					}
					return slave.getId().equals(item.getHostId());
				}
			}, new Comparator<Slave>() {
				@Override
				public int compare(Slave o1, Slave o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
			
			// The parent row appears when the search is empty or the parent's id or name contains
			// it. A parent that fails the search is skipped, but its matching children are still
			// listed below it.
			if((StringUtils.isNotEmpty(searchText.getText()) 
					&& (slave.getId().contains(searchText.getText()) 
							|| slave.getName().contains(searchText.getText())))
					|| StringUtils.isEmpty(searchText.getText())
					){
				TableItem tableItem = new TableItem(table);
				tableItem.setData(slave);
				// A "- " prefix marks a parent that has at least one child visible under the
				// current search.
				tableItem.setText(0, list2.size() > 0 ? "- " + slave.getName() : slave.getName() );
				tableItem.setText(1, slave.getId());
				
				if(eyeItem.getSelection()){
					if(slave.getBrokerAccount() != null && slave.getBrokerAccount().length() > 4) {
						tableItem.setText(2, slave.getBrokerAccount().substring(0,4) + "****");
					}else {
						tableItem.setText(2, slave.getBrokerAccount());
					}
				}else {
					tableItem.setText(2, slave.getBrokerAccount());
				}
				
				if(StringUtils.isNotEmpty(slave.getRouteStyle()) && StringUtils.isNotEmpty(slave.getRouterId())) {
					tableItem.setText(5, slave.getRouteStyle() + "(" + slave.getRouterId() + ")");
				}else if(StringUtils.isNotEmpty(slave.getRouteStyle())) {
					tableItem.setText(5, slave.getRouteStyle());
				}else {
					tableItem.setText(5, slave.getRouterId());
				}
				
				tableItem.setText(6, slave.getProxyId());
				tableItem.setText(7, slave.getIP());
				tableItem.setText(8, slave.getMac());
				tableItem.setText(9, slave.getIPInfo());
				
				String time = slave.getHDInfoQueryTime() != null ? df.format(new Date(slave.getHDInfoQueryTime() )) : "";
				tableItem.setText(10, time);
				tableItem.setText(11, slave.getQueryException());
				tableItem.setText(12, slave.getHDCode());
				tableItem.setText(13, slave.getDriverCode());
				tableItem.setText(14, slave.getComputerName());
				tableItem.setText(15, slave.getCloundProvider());
				if(Boolean.TRUE.equals(slave.getNotMonitor())) {
					tableItem.setText(16, "否");
				}
				
				// Parent rows get their own font and blue text. The red and gray overrides come
				// after this, so they still win.
				tableItem.setFont(new Font(10,"宋体",1));
				tableItem.setForeground(Color.COLOR_BLUE);
				
				tableItem.setText(17, slave.getLocation());
				if(Boolean.TRUE.equals(slave.getMarkStop())) {
					tableItem.setForeground(Color.COLOR_RED);
				}
				if(Boolean.TRUE.equals(slave.getArchived())) {
					tableItem.setText(18, "是");
					tableItem.setForeground(Color.COLOR_GRAY);
				}
				tableItem.setText(19,slave.getArchivedTime()); 
			}
			
			for(final Slave slave2 : list2) {
				TableItem tableItem = new TableItem(table);
				tableItem.setForeground(Color.COLOR_BLUE);
				tableItem.setData(slave2);
				// list2 is non-empty inside this loop, so the indented "       -- " prefix is
				// always the one chosen.
				tableItem.setText(0, list2.size() > 0 ? "       -- " + slave2.getName() : slave2.getName());
				tableItem.setText(1, slave2.getId());

				if(eyeItem.getSelection()){
					if(slave2.getBrokerAccount() != null && slave2.getBrokerAccount().length() > 4) {
						tableItem.setText(2, slave2.getBrokerAccount().substring(0,4) + "****");
					}else {
						tableItem.setText(2, slave2.getBrokerAccount());
					}
				}else {
					tableItem.setText(2, slave2.getBrokerAccount());
				}
				
				if(StringUtils.isNotEmpty(slave2.getRouteStyle()) && StringUtils.isNotEmpty(slave2.getRouterId())) {
					tableItem.setText(5, slave2.getRouteStyle() + "(" + slave2.getRouterId() + ")");
				}else if(StringUtils.isNotEmpty(slave2.getRouteStyle())) {
					tableItem.setText(5, slave2.getRouteStyle());
				}else {
					tableItem.setText(5, slave2.getRouterId());
				}
				
				tableItem.setText(6, slave2.getProxyId());
				tableItem.setText(7, slave2.getIP());
				tableItem.setText(8, slave2.getMac());
				tableItem.setText(9, slave2.getIPInfo());
				
				String time2 = slave2.getHDInfoQueryTime() != null ? df.format(new Date(slave2.getHDInfoQueryTime())) : "";
				tableItem.setText(10, time2);
				tableItem.setText(11, slave2.getQueryException());
				tableItem.setText(12, slave2.getHDCode());
				tableItem.setText(13, slave2.getDriverCode());
				tableItem.setText(14, slave2.getComputerName());
				tableItem.setText(15, slave2.getCloundProvider());
				if(Boolean.TRUE.equals(slave2.getNotMonitor())) {
					tableItem.setText(16, "否");
				}
				
				tableItem.setText(17, slave2.getLocation());
				if(Boolean.TRUE.equals(slave2.getMarkStop())) {
					tableItem.setForeground(Color.COLOR_RED);
				}
				if(Boolean.TRUE.equals(slave2.getArchived())) {
					tableItem.setText(18, "是");
					tableItem.setForeground(Color.COLOR_GRAY);
				}
				tableItem.setText(19,slave2.getArchivedTime());
			}
		}
	}
}
