/*
 * Shows every ServerInfo known to the page context as one row of a table and gives toolbar and
 * context-menu actions that send tasks for the selected server or for every visible row. Each row
 * keeps the server's address in column 1, which the handlers pass to the tasks, and keeps the
 * ServerInfo itself as item data, which the VNC handlers and updateToolItemStatus read back.
 * refreshTable rebuilds the whole table and is the one place where rows are created. It reads
 * shared state on each call: the sort code, the search text and the bad-heartbeat filter. It is
 * called after most actions, when the search text is submitted and on each state-monitor tick
 * while auto refresh is on, and it ends by recomputing which selection-dependent buttons are
 * enabled.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.ui.template.launch.TemplateLauncher;
import com.jiuqi.dna.ui.template.launch.TemplateWindow;
import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;
import com.jiuqi.dna.ui.wt.events.StateMonitorEvent;
import com.jiuqi.dna.ui.wt.events.StateMonitorListener;
import com.jiuqi.dna.ui.wt.events.WidgetAdapter;
import com.jiuqi.dna.ui.wt.events.WidgetEvent;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.graphics.FileImageDescriptor;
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
import com.priratec.deploy.core.GeneralDeployMinaService;
import com.priratec.deploy.core.PyHelper;
import com.priratec.deploy.core.entity.ServerInfo;
import com.priratec.deploy.core.task.CloseVNCTask;
import com.priratec.deploy.core.task.CloseVmsTask;
import com.priratec.deploy.core.task.ResetServerTask;
import com.priratec.deploy.core.task.RunVNCTask;
import com.priratec.deploy.core.task.StartVmsTask;
import com.priratec.deploy.core.task.SyncServerInfoOnceTask;
import com.priratec.deploy.master.core.SlaveIP;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerManagePage extends Page {

	/**
	 * Formats the last-heartbeat value for column 12, after it is turned into a Date, as text like
	 * "2000-01-31 13:05:00".
	 */
	private SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Table table;
	/**
	 * Read on every state-monitor tick; it starts true to match the auto-refresh toggle, which is
	 * created already selected.
	 */
	private boolean autoRefresh=true;
	private ToolItem remoteItem;
	private ToolItem resetItem;
	private ToolItem syncAllItem;
	private ToolItem syncItem;
	private ToolItem runVncItem;
	private ToolItem closeVncItem;
	private ToolItem resetAllItem;
	private ToolItem checkIPItem;
	/**
	 * Only the comparator in refreshTable reads this code: 5 sorts by IP, 3 by host and 6 by
	 * proxy. The default 0, or any other value, sorts by name alone.
	 */
	private int sortColumn;
	private static final Comparator<String> NULLS_FIRST = Comparator.nullsFirst(Comparator.<String>naturalOrder());
	private Text searchText;
	/**
	 * When true, refreshTable skips servers whose state is Boolean.TRUE. Rows whose state is false
	 * or still null are kept.
	 */
	private boolean onlyShowBadHeartBeat=false;
	
	/**
	 * Builds the two toolbars, the search box, the table, its context menu and the refresh timer,
	 * then fills the table once. The listeners refer to table, which is assigned later in this
	 * constructor, but they only run after construction has finished.
	 */
	public ServerManagePage(Composite parent) {
		super(parent);
		GridLayout gl=new GridLayout();
		gl.marginTop=10;
		gl.marginLeft=20;
		gl.marginRight=20;
		gl.horizontalSpacing=5;
		setLayout(gl);
		
		ToolBar toolBar=new ToolBar(this);
		toolBar.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		toolBar.setBackground(Color.COLOR_LIGHTYELLO);
		
		ToolBar toolBar2=new ToolBar(this);
		toolBar2.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		toolBar2.setBackground(Color.COLOR_LIGHTYELLO);
		
		new ToolItem(toolBar, 2); // 分隔符
		remoteItem=new ToolItem(toolBar);
		remoteItem.setText(" 远程控制 ");
		remoteItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Makes sure getSelection()[0] is only read while a row is selected.
				if(table.getSelectionIndex()==-1) return;
				TableItem item=table.getSelection()[0];
				// refreshTable stores the row's ServerInfo as item data, so this is the object
				// that row was built from.
				ServerInfo serverInfo=(ServerInfo) item.getData();
				VNCTools.openVNCWindow(serverInfo);				
			}
		});
		
		
		new ToolItem(toolBar, 2); 		// 分隔符
		
		runVncItem=new ToolItem(toolBar);
		runVncItem.setText(" 启动控制服务 ");
		runVncItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex()==-1) return;
				// Inside the isMarketingTime window the user must confirm first, and runVNC is
				// called only when the dialog returns code 256. Outside the window it runs
				// straight away.
				if(isMarketingTime()){
					final MessageDialog dialog=MessageDialog.confirm("盘中不推荐开启远程控制，使用后请尽快关闭，确定开启?");
					dialog.addSelectionListener(new SelectionListener() {
						
						@Override
						public void widgetSelected(SelectionEvent event) {
							if(dialog.getReturnCode()==256){
								runVNC();
							}
						}
					});
				}else{
					runVNC();
				}
			}
		});
		closeVncItem=new ToolItem(toolBar);
		closeVncItem.setText(" 关闭控制服务 ");
		closeVncItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex()==-1) return;
				TableItem item=table.getSelection()[0];
				ServerInfo serverInfo=(ServerInfo) item.getData();
				VNCTools.closeVNC(serverInfo);
				// The sync goes through handle and comes before refreshTable, so the rebuilt rows
				// are read only after that call has returned.
				getContext().handle(new SyncServerInfoOnceTask(item.getText(1)));
				refreshTable();
			}
		});
		
		ToolItem runAllVNC=new ToolItem(toolBar);
		runAllVNC.setText("启动所有控制服务");
		runAllVNC.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				final MessageDialog dialog=MessageDialog.confirm("确定启动所有控制服务?");
				dialog.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent event) {
						if(dialog.getReturnCode()==256){
							List<ServerInfo> list=getContext().getList(ServerInfo.class);
							for(ServerInfo server:list){
								// Picks servers whose heartbeat state is exactly TRUE and whose
								// VNC state is "关闭". A null state fails Boolean.TRUE.equals, so
								// servers still waiting for a heartbeat are skipped. The list
								// comes from the context, not the table, so servers hidden by the
								// filters are included.
								if(Boolean.TRUE.equals(server.getState())&&"关闭".equals(server.getVncState())){
									RunVNCTask task=new RunVNCTask(server.getAddress());
									task.asycState(true);
									getContext().asyncHandle(task);
								}
							}
						}
					}
				});
			}
		});
		ToolItem closeAllVNC=new ToolItem(toolBar);
		closeAllVNC.setText("关闭所有控制服务");
		closeAllVNC.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				final MessageDialog dialog=MessageDialog.confirm("确定关闭所有控制服务?");
				dialog.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent event) {
						if(dialog.getReturnCode()==256){
							List<ServerInfo> list=getContext().getList(ServerInfo.class);
							for(ServerInfo server:list){
								// Mirrors the start-all handler: only servers with state TRUE and
								// VNC state "开启" receive a CloseVNCTask.
								if(Boolean.TRUE.equals(server.getState())&&"开启".equals(server.getVncState())){
									CloseVNCTask task=new CloseVNCTask(server.getAddress());
									task.asycState(true);
									getContext().asyncHandle(task);
								}
							}
						}
					}
				});
			}
		});
		
		
		new ToolItem(toolBar, 2); 		// 分隔符
		syncItem=new ToolItem(toolBar);
		syncItem.setText(" 同步 ");
		syncItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex()==-1) return;
				// Column 1 holds the server address that identifies the target of the task.
				getContext().handle(new SyncServerInfoOnceTask(table.getSelection()[0].getText(1)));
				refreshTable();
			}
		});
		
		ToolItem syncAllItem0=new ToolItem(toolBar);
		syncAllItem0.setText(" 同步所有异常节点 ");
		syncAllItem0.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Goes over the rows currently shown, so servers hidden by the search text or by
				// the bad-heartbeat filter are not synced.
				for(TableItem item: table.getItems()){
					// Compares against the label refreshTable writes into column 2. Rows showing
					// "心跳异常" and rows showing "等待心跳..." are both synced.
					if("心跳正常".equals(item.getText(2))) continue;
					SyncServerInfoOnceTask task=new SyncServerInfoOnceTask(item.getText(1));
					getContext().asyncHandle(task);
				}
				refreshTable();
			}
		});
		
		syncAllItem=new ToolItem(toolBar);
		syncAllItem.setText(" 同步所有 ");
		syncAllItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Like the button above, this covers only the visible rows, not every server in
				// the context.
				for(TableItem item: table.getItems()){
					getContext().asyncHandle(new SyncServerInfoOnceTask(item.getText(1)));
				}
				refreshTable();
			}
		});
		
		resetItem=new ToolItem(toolBar);
		resetItem.setText(" 重置网络连接 ");
		resetItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex()==-1) return;
				final MessageDialog dialog=MessageDialog.confirm("确认重置该服务器？");
				dialog.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent event) {
						if(dialog.getReturnCode()==256){
							try {
								// The selection is read when the dialog is answered, not when the
								// button was clicked. A refresh in between keeps the same address
								// selected, because refreshTable selects the row again by address.
								// Any Throwable is shown to the user with its message.
								getContext().handle(new ResetServerTask(table.getSelection()[0].getText(1)));
								refreshTable();
							} catch (Throwable t) {
								MessageDialog.alert("重置服务器失败，"+t.getMessage());
							}
						}
					}
				});
			}
		});
		
		resetAllItem=new ToolItem(toolBar);
		resetAllItem.setText(" 重置所有网络连接 ");
		resetAllItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				final MessageDialog dialog=MessageDialog.confirm("确认重置所有服务器？");
				dialog.addSelectionListener(new SelectionListener() {
					
					@Override
					public void widgetSelected(SelectionEvent event) {
						if(dialog.getReturnCode()==256){
							try {
								// Takes the address from the item data rather than from column 1,
								// and skips rows that have no data. Only visible rows are reset.
								for(TableItem tableItem: table.getItems()){
									ServerInfo serverInfo=(ServerInfo) tableItem.getData();
									if(serverInfo==null) continue;
									getContext().asyncHandle(new ResetServerTask(serverInfo.getAddress()));
								}
							} catch (Throwable t) {
								MessageDialog.alert("重置服务器失败，"+t.getMessage());
							}
						}
					}
				});
			}
		});
		
		
		
		new ToolItem(toolBar, 2); 		// 分隔符
		ToolItem refreshItem=new ToolItem(toolBar);
		refreshItem.setText(" 刷新 ");
		refreshItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				refreshTable();
			}
		});
		
		final ToolItem aotuRefreshItem=new ToolItem(toolBar, 32);
		aotuRefreshItem.setText(" 自动刷新 ");
		aotuRefreshItem.setSelection(true);
		aotuRefreshItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Copies the toggle state into autoRefresh. The timer keeps running, and only the
				// check inside its listener changes.
				if(aotuRefreshItem.getSelection()){
					autoRefresh=true;
				}else{
					autoRefresh=false;
				}
			}
		});
		
		final ToolItem onlyshowbadhb=new ToolItem(toolBar, 32);
		onlyshowbadhb.setText(" 只显示心跳异常 ");
		onlyshowbadhb.setSelection(false);
		onlyshowbadhb.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// This only sets the flag. The filter takes effect on the next refresh, whether
				// that comes from the timer, the refresh button or the search box.
				if(onlyshowbadhb.getSelection()){
					onlyShowBadHeartBeat=true;
				}else{
					onlyShowBadHeartBeat=false;
				}
			}
		});
		
		new ToolItem(toolBar2, 2); 		// 分隔符
		checkIPItem=new ToolItem(toolBar2);
		checkIPItem.setText(" 与出口IP校对是否一致 ");
		checkIPItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				StringBuilder sBuilder=new StringBuilder();
				for(TableItem tableItem: table.getItems()){
					ServerInfo serverInfo=(ServerInfo) tableItem.getData();
					if(serverInfo==null) continue;
					// Looks up a SlaveIP keyed by the server address. Servers without one are
					// ignored. Each mismatch adds a line of the form "address=ip----id=ip".
					SlaveIP slaveIP=getContext().find(SlaveIP.class, serverInfo.getAddress());
					if(slaveIP!=null && !slaveIP.getIp().equals(serverInfo.getIp())){
						sBuilder.append(serverInfo.getAddress()+"="+serverInfo.getIp()+"----"+slaveIP.getId()+"="+slaveIP.getIp()+"\n");
					}
				}
				// An empty report means every server that has a SlaveIP matched, so only a short
				// alert is shown. Otherwise the full list opens in a TextResultDialog.
				if(sBuilder==null || sBuilder.length()==0){
					MessageDialog.alert("与出口IP校对一致！");
				}else{
					new TextResultDialog(ServerManagePage.this,sBuilder.toString());
				}
			}
		});
		
		this.searchText = new Text(this);
		this.searchText.setDescription("-输入名称、标识、主机的关键字，回车搜索-");
		this.searchText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		// Submitting the box triggers refreshTable, which reads the current text again for each
		// server it filters.
		this.searchText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				refreshTable();
			}
		});
		

		table=new Table(this);
		table.setLayoutData(GridData.INS_FILL_BOTH);
		// Fourteen columns, indexed 0 to 13. refreshTable fills them by these same indexes, and
		// the handlers rely on index 1 holding the address and index 2 holding the heartbeat
		// label.
		TableColumn[] cols=new TableColumn[14];
		cols[0]=new TableColumn("名称", 16384, 16777216, 160, 0);
		cols[1]=new TableColumn("标识", 16384, 16777216, 120, 0);
		cols[2]=new TableColumn("状态", 16384, 16777216, 100, 0);
		cols[3]=new TableColumn("主机", 16384, 16777216, 120, 0);
		cols[4]=new TableColumn("路由", 16384, 16777216, 120, 0);
		cols[5]=new TableColumn("IP地址", 16384, 16777216, 120, 0);
		cols[6]=new TableColumn("代理pid", 16384, 16777216, 120, 0);
		cols[7]=new TableColumn("实际代理ip", 16384, 16777216, 120, 0);
		cols[8]=new TableColumn("代理", 16384, 16777216, 120, 0);
		cols[9]=new TableColumn("MAC地址", 16384, 16777216, 180, 0);
		cols[10]=new TableColumn("IP信息", 16384, 16777216, 150, 0);
		cols[11]=new TableColumn("远程控制状态", 16384, 16777216, 100, 0);
		cols[12]=new TableColumn("上次心跳时间", 16384, 16777216, 150, 0);
		cols[13]=new TableColumn("协议版本", 16384, 16777216, 100, 0);
		table.setColumns(cols);
		
		
		Menu menu=new Menu(this);
		table.setMenu(menu);
		MenuItem item0=new MenuItem(menu);
		item0.setText("按代理排序");
		item0.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Sets the comparator code for proxy order and rebuilds the table at once.
				sortColumn=6;
				refreshTable();
			}
		});
		MenuItem item=new MenuItem(menu);
		item.setText("按ip排序");
		item.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				sortColumn=5;
				refreshTable();
			}
		});
		MenuItem item2=new MenuItem(menu);
		item2.setText("按主机排序");
		item2.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				sortColumn=3;
				refreshTable();
			}
		});
		MenuItem item3=new MenuItem(menu);
		item3.setText("启动所有虚拟机");
		item3.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex()==-1) return;
				// Sends the task for the selected address and does not refresh. Row values change
				// on a later refresh.
				getContext().asyncHandle(new StartVmsTask(table.getSelection()[0].getText(1)));
			}
		});
		MenuItem item4=new MenuItem(menu);
		item4.setText("关闭所有虚拟机");
		item4.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				if(table.getSelectionIndex()==-1) return;
				getContext().asyncHandle(new CloseVmsTask(table.getSelection()[0].getText(1)));
			}
		});
		MenuItem item5=new MenuItem(menu);
		item5.setText("修改代理中心");
		item5.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				// Each proxy menu entry opens a named template page for the selected row through
				// openProxyPage.
				openProxyPage("ChangeProxyCenterPage", "修改代理中心");
			}
		});
		MenuItem item6=new MenuItem(menu);
		item6.setText("直连代理");
		item6.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				openProxyPage("DirectProxyPage", "直连代理");
			}
		});
		MenuItem item7=new MenuItem(menu);
		item7.setText("替换代理中心");
		item7.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				openProxyPage("ReplaceProxyCenterPage", "替换代理中心");
			}
		});
		
		// The state-monitor timer drives auto refresh. The listener checks autoRefresh on each
		// tick and runs refreshTable through syncExec only while it is set.
		Object timer=getDisplay().createStateMonitorTimer(2);
		final StateMonitorListener listener = new StateMonitorListener() {
			public void stateMonitorCheck(StateMonitorEvent event) {
				if(autoRefresh){
					getDisplay().syncExec(new Runnable() {
						public void run() {
							refreshTable();
						}
					});
				}
			}
		};
		getDisplay().addStateMonitorListener(listener);
		addWidgetListener(new WidgetAdapter() {
			public void widgetDisposed(WidgetEvent event) {
				// Both the timer and the listener are removed when the page is disposed, so the
				// display stops calling refreshTable for this page.
				getDisplay().removeStateMonitorTimer(timer);
				getDisplay().removeStateMonitorListener(listener);
			}
		});
		
		table.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Re-evaluates the selection-dependent buttons whenever the user picks another
				// row.
				updateToolItemStatus();
			}
		});
		
		// First fill of the table. It also sets the first enabled state of the buttons through
		// updateToolItemStatus.
		refreshTable();
	}
	
	/**
	 * Passes a map with one key, "address", set to the selected row's column 1 as the only
	 * template argument. The window is opened at 1216 by 768 and then resized to 300 by 150.
	 * Nothing happens if no row is selected.
	 */
	void openProxyPage(String pageName, String title){
		if(table.getSelectionIndex()==-1) return;
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("address", table.getSelection()[0].getText(1));
		TemplateWindow window=TemplateLauncher.openTemplateWindow(this, pageName, 1216, 768, new Object[]{map});
		window.setTitle(title);
		window.setSize(300, 150);
	}
	
	/**
	 * Checks the selection again because it is also called from the confirmation callback, which
	 * runs later. After starting VNC it syncs that server with handle and rebuilds the table.
	 */
	void runVNC(){
		if(table.getSelectionIndex()==-1) return;
		TableItem item=table.getSelection()[0];
		ServerInfo serverInfo=(ServerInfo) item.getData();
		VNCTools.runVNC(serverInfo);
		getContext().handle(new SyncServerInfoOnceTask(item.getText(1)));
		refreshTable();
	}
	
	/**
	 * 是否盘中：周一至周五的 9 点至 14 点
	 */
	boolean isMarketingTime(){
		// Uses the default calendar and time zone. Because of hour<=14, 14:59 on a Wednesday
		// returns true, while 15:00 on that day and 10:00 on a Saturday return false.
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		if(dayOfWeek!=Calendar.SATURDAY && dayOfWeek!=Calendar.SUNDAY && hour>=9 && hour<=14){
			return true;
		}
		return false;
	}
	
	/**
	 * A null address means the current selection is kept.
	 */
	void refreshTable(){
		refreshTable(null);
	}
	
	/**
	 * The address to select again is captured before clear() removes the rows, and a row is then
	 * selected by matching its column 1 to it. Refreshes that return early for a disposed table do
	 * nothing else.
	 */
	void refreshTable(String selectAddress){
		if(table.isDisposed()) return;
		if(selectAddress==null){
			int selection=table.getSelectionIndex();
			if(selection>=0) {
				selectAddress=table.getItem(selection).getText(1);
			}
		}
		table.clear();
		List<ServerInfo> serverList = getContext().getList(ServerInfo.class, new Comparator<ServerInfo>() {
			@Override
			public int compare(ServerInfo o1, ServerInfo o2) {
				if(sortColumn==5){
					if(o1.getIp()!=null||o2.getIp()!=null){
						return NULLS_FIRST.compare(o1.getIp(), o2.getIp());
					}
				}else if(sortColumn==3){
					if(o1.getHost()!=null||o2.getHost()!=null){
						return NULLS_FIRST.compare(o1.getHost(), o2.getHost());
					}
				}else if(sortColumn==6){
					if(o1.getProxy()!=null||o2.getProxy()!=null){
						return NULLS_FIRST.compare(o1.getProxy(), o2.getProxy());
					}
				}
				return o1.getName().compareTo(o2.getName());
			}
		});
		// Computed once per rebuild so every row in one refresh uses the same answer.
		boolean isMarketingTime=isMarketingTime();
		for(ServerInfo serverInfo : serverList){
			String search=this.searchText.getText();
			if(StringUtils.isNotEmpty(search)){
				// A server is skipped only if the search text is missing from all of these: its
				// name, the result of PyHelper.toShortPinYinString on the name, its address, its
				// host and its proxy. A null host or proxy counts as no match. indexOf is
				// case-sensitive.
				if(serverInfo.getName().indexOf(search)==-1 &&
						PyHelper.toShortPinYinString(serverInfo.getName()).indexOf(search)==-1 &&
						serverInfo.getAddress().indexOf(search)==-1 &&
						(serverInfo.getHost()==null||serverInfo.getHost().indexOf(search)==-1) &&
						(serverInfo.getProxy()==null||serverInfo.getProxy().indexOf(search)==-1)){
					continue;
				}
			}
			if(onlyShowBadHeartBeat && Boolean.TRUE.equals(serverInfo.getState())){
				continue;
			}
			TableItem tableItem = new TableItem(table);
			tableItem.setText(0, serverInfo.getName());
			tableItem.setText(1, serverInfo.getAddress());
			// Three-way mapping of the heartbeat state: null gives the waiting label, TRUE the
			// normal label and FALSE the abnormal label. The colour set later uses the same split.
			tableItem.setText(2, serverInfo.getState()==null?"等待心跳...":(serverInfo.getState()?"心跳正常":"心跳异常"));
			tableItem.setText(3, serverInfo.getHost());
			tableItem.setText(4, serverInfo.getRouter());
			tableItem.setText(5, StringUtils.isNotEmpty(serverInfo.getIp())?serverInfo.getIp():"");
			tableItem.setText(6, serverInfo.getProxifierPid());
			tableItem.setText(7, serverInfo.getProxifierIP());
			tableItem.setText(8, serverInfo.getProxy());
			tableItem.setText(9, serverInfo.getMac());
			tableItem.setText(10, serverInfo.getInfo());
			tableItem.setText(11, serverInfo.getVncState());
			// Flags open VNC sessions with a warning icon and tooltip, but only inside the
			// isMarketingTime window.
			if(isMarketingTime && "开启".equals(serverInfo.getVncState())){
				tableItem.setImage(11,FileImageDescriptor.createImageDescriptor("com.priratec.deploy.ui", "images/warning.png"));
				tableItem.setToolTipText("不推荐盘中开启远程控制，请尽快关闭！");
			}
			// A null last heartbeat leaves the cell empty. Otherwise the value is wrapped in a
			// Date and formatted with df.
			tableItem.setText(12, GeneralDeployMinaService.getAgentService().getLastHeatBeatTime(serverInfo.getAddress())==null?"":
				df.format(new Date(GeneralDeployMinaService.getAgentService().getLastHeatBeatTime(serverInfo.getAddress()))));
			// Servers whose protocol is reported as deprecated show a warning label in place of a
			// version. A null version shows as an empty cell.
			if(GeneralDeployMinaService.getAgentService().isProtocalDepredecated(serverInfo.getAddress())){
				tableItem.setImage(13,FileImageDescriptor.createImageDescriptor("com.priratec.deploy.ui", "images/warning.png"));
				tableItem.setText(13, "不再支持的协议");
			}else{
				String v=GeneralDeployMinaService.getAgentService().getProtocalVersion(serverInfo.getAddress());
				tableItem.setText(13, v!=null?v:"");
			}
			// Black for waiting, blue for a normal heartbeat and red for an abnormal one.
			tableItem.setForeground(serverInfo.getState()==null?Color.COLOR_BLACK:(serverInfo.getState()?Color.COLOR_BLUE:Color.COLOR_RED));
			
			if(selectAddress!=null && selectAddress.equals(tableItem.getText(1))){
				table.setSelection(tableItem);
			}
			// Stores the source object so handlers and updateToolItemStatus can reach it from the
			// row.
			tableItem.setData(serverInfo);
		}
		// The selection may have moved or disappeared during the rebuild, so button states are
		// recomputed.
		updateToolItemStatus();
	}

	/**
	 * Only the selection-dependent buttons change here. Remote control is enabled for any VNC
	 * state other than "关闭", which includes null. Start needs "关闭", stop needs "开启", and reset and
	 * sync need only a selected row.
	 */
	private void updateToolItemStatus() {
		ServerInfo selectServerInfo=null;
	
		if(table.getSelectionCount()>0){
			selectServerInfo=(ServerInfo) table.getSelection()[0].getData();
		}
		remoteItem.setEnabled(selectServerInfo!=null && !"关闭".equals(selectServerInfo.getVncState()));
		resetItem.setEnabled(selectServerInfo!=null);
		syncItem.setEnabled(selectServerInfo!=null);
		runVncItem.setEnabled(selectServerInfo!=null && "关闭".equals(selectServerInfo.getVncState()));
		closeVncItem.setEnabled(selectServerInfo!=null && "开启".equals(selectServerInfo.getVncState()));
	}

}
