/*
 * Shows a grid of physical machines, each followed by the routers hosted on it, then the routers
 * with no host, and gives toolbar actions to add, edit, delete, refresh and request flow usage.
 * Each table row carries its Slave or Router object as item data, and every toolbar handler reads
 * the selected row's data to decide what to do. The selection listener enables or disables modify
 * and delete according to that data type. Add and edit go through RouterDialog, delete sends a
 * RouterTask, and the flow query sends one QueryFlowTask per machine or hostless router through
 * asyncHandle.
 */
package com.priratec.deploy.master.ui.slave;

import com.jiuqi.dna.core.Filter;
import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.graphics.Font;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Page;
import com.jiuqi.dna.ui.wt.widgets.Table;
import com.jiuqi.dna.ui.wt.widgets.TableColumn;
import com.jiuqi.dna.ui.wt.widgets.TableItem;
import com.jiuqi.dna.ui.wt.widgets.ToolBar;
import com.jiuqi.dna.ui.wt.widgets.ToolItem;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.master.core.QueryFlowTask;
import com.priratec.deploy.master.core.Router;
import com.priratec.deploy.master.core.RouterTask;
import com.priratec.deploy.master.core.Slave;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterManagePage extends Page{

	/**
	 * Formats a router's flow query time, held as epoch milliseconds, for column 8 in refreshGrid.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Modify and delete start disabled and are enabled only by the table selection listener, once
	 * a non-machine row is selected.
	 */
	private ToolItem newItem;
	private ToolItem modifyItem;
	private ToolItem deleteItem;
	
	/**
	 * Row data is either a Slave (machine header row) or a Router; the handlers below rely on this
	 * to branch with instanceof.
	 */
	private Table table;
	
	public RouterManagePage(Composite parent) {
		super(parent);

		GridLayout gl = new GridLayout();
		gl.marginTop = 10;
		gl.marginLeft = 20;
		gl.marginRight = 20;
		gl.horizontalSpacing = 5;
		this.setLayout(gl);

		ToolBar toolBar = new ToolBar(this);
		toolBar.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		toolBar.setBackground(Color.COLOR_LIGHTYELLO);
		
		newItem = new ToolItem(toolBar);
		newItem.setText(" 新增 ");
		newItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// With a machine row selected, that machine's id is passed so the new router is
				// attached to it. With no selection or a router row selected, the method falls
				// through to the dialog with a null host.
				if(table.getSelectionIndex() >= 0) {
					Object o = table.getItem(table.getSelectionIndex()).getData();
					if(o instanceof Slave) {
						Slave s = (Slave) o;
						new RouterDialog(RouterManagePage.this, s.getId(), true, null);
						return;
					}
				}
				
				new RouterDialog(RouterManagePage.this, null, true, null);
			}
		});
		
		modifyItem = new ToolItem(toolBar);
		modifyItem.setText(" 修改 ");
		modifyItem.setEnabled(false);
		modifyItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Acts only on a Router row and passes the router's own host id, so a hostless
				// router opens with an empty host.
				if(table.getSelectionIndex() >= 0) {
					Object o = table.getItem(table.getSelectionIndex()).getData();
					if(o instanceof Router) {
						Router r = (Router) o;
						new RouterDialog(RouterManagePage.this, r.getHostId(), false, r);
					}
				}
			}
		});
		
		deleteItem = new ToolItem(toolBar);
		deleteItem.setText(" 删除 ");
		deleteItem.setEnabled(false);
		deleteItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				if(table.getSelectionIndex() >= 0) {
					Object o = table.getItem(table.getSelectionIndex()).getData();
					if(o instanceof Router) {
						final Router r = (Router) o;
						if(r != null) {
							final MessageDialog dialog = MessageDialog.confirm("确认删除吗？");
							dialog.addSelectionListener(new SelectionListener() {
					            public void widgetSelected(SelectionEvent arg0) {
					            	// The delete task is sent and the grid reloaded only for this
					            	// return code; any other dialog result leaves the router
					            	// untouched.
					            	if(dialog.getReturnCode() == 256) {
					            		RouterTask task = new RouterTask();
					            		task.setTaskMethod(task.DELETE);
					            		task.setId(r.getId());
					            		getContext().handle(task);
					            		
					            		// Runs after handle so that the rebuilt grid reflects the
					            		// delete.
					            		refreshGrid();
					            	}
					            }
					        });
						}
					}
				}
			}
		});
		
		ToolItem refreshItem = new ToolItem(toolBar);
		refreshItem.setText(" 刷新 ");
		refreshItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				refreshGrid();
			}
		});
		
		// 查询所有机器已用流量
		ToolItem getAllUsedItem = new ToolItem(toolBar);
		getAllUsedItem.setText(" 查询所有已用流量 ");
		getAllUsedItem.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent arg0) {
				// One timestamp is shared by every task sent from this click, so all queries in
				// the batch carry the same time.
				final long time = System.currentTimeMillis();
				// 实例机（适用多网关）
				List<Slave> list = getContext().getList(Slave.class, new Filter<Slave>(){

					@Override
					public boolean accept(Slave item) {
						// VM machines fall through to return false, so only non-VM machines are
						// kept.
						if(item.isVm()) {
							
						} else {
							return true;
						}
						return false;
					}});
				
				for(final Slave slave : list) {
					List<Router> list2 = getContext().getList(Router.class, new Filter<Router>(){

						@Override
						public boolean accept(Router item) {
							// Keeps routers whose non-empty host id matches this machine's id.
							if(StringUtils.isNotEmpty(item.getHostId()) && item.getHostId().equals(slave.getId())) {
								return true;
							} else {
								return false;
							}
						}});
					
					String[] gates = new String[list2.size()];
					Map<String, String> routers = new HashMap<String, String>();
					
					// gates and routers are filled in the same order. For routers A on gate g1 and
					// B on gate g2, this gives gates [g1, g2] and map {g1: A, g2: B}. If two
					// routers share a gate, the array keeps both gates and the map keeps only the
					// later id.
					int i=0;
					for(Router r : list2) {
						routers.put(r.getGate(), r.getId());
						gates[i] = r.getGate();
						i++;
					}
					
					QueryFlowTask task = new QueryFlowTask();
					task.setTime(time);
					task.setGates(gates);
					task.setSlaveId(slave.getId());
					task.setRouters(routers);
					
					// The task is dispatched without a grid refresh, so new usage values appear
					// only after the refresh button is used.
					getContext().asyncHandle(task);
				}
				
				// 裸金属（不支持多网关）
				List<Router> noHostList = getContext().getList(Router.class, new Filter<Router>(){

					@Override
					public boolean accept(Router item) {
						if(StringUtils.isEmpty(item.getHostId())) {
							return true;
						} else {
							return false;
						}
					}});
				
				// A hostless router is queried through the first listed machine whose router id
				// equals its id. The break limits each router to one task, and a router that no
				// machine references gets no task.
				for(Router r : noHostList) {
					
					for(Slave s : list) {
						if(r.getId().equals(s.getRouterId())) {
							String[] gates = new String[1];
							gates[0] = r.getGate();
							
							Map<String, String> routers = new HashMap<String, String>();
							routers.put(r.getGate(), r.getId());
							
							QueryFlowTask task = new QueryFlowTask();
							task.setTime(time);
							task.setGates(gates);
							task.setSlaveId(s.getId());
							task.setRouters(routers);
							
							getContext().asyncHandle(task);
							
							break;
						}
					}
					
				}
			}
		});
		
		table = new Table(this);
		table.setLayoutData(GridData.INS_FILL_BOTH);
		// Column order must match the setText indices 0 to 8 used in refreshGrid.
		TableColumn[] columns = new TableColumn[9];
		columns[0] = new TableColumn("标识", 16384, 16777216, 180, 0);
		columns[1] = new TableColumn("网关", 16384, 16777216, 100, 0);
		columns[2] = new TableColumn("地区", 16384, 16777216, 100, 0);
		columns[3] = new TableColumn("号码", 16384, 16777216, 100, 0);
		columns[4] = new TableColumn("卡类型", 16384, 16777216, 100, 0);
		columns[5] = new TableColumn("截止日期", 16384, 16777216, 100, 0);
		columns[6] = new TableColumn("总流量(G)", 16384, 16777216, 100, 0);
		columns[7] = new TableColumn("已用流量(G)", 16384, 16777216, 100, 0);
		columns[8] = new TableColumn("流量查询时间", 16384, 16777216, 150, 0);
		table.setColumns(columns);
		
		refreshGrid();
	}
	
	public void refreshGrid() {
		// Clears all rows before rebuilding; the selection listener is then attached again on each
		// refresh.
		table.clear();
		table.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent arg0) {
				// With no selection nothing changes. A machine row disables modify and delete, and
				// any other row data enables both.
				if(table.getSelectionIndex() >= 0) {
					Object data = table.getItem(table.getSelectionIndex()).getData();
					if(data instanceof Slave) {
						modifyItem.setEnabled(false);
						deleteItem.setEnabled(false);
					} else {
						modifyItem.setEnabled(true);
						deleteItem.setEnabled(true);
					}
				}
			}
		});
		
		layout();
		
		// 实例机（适用多网关）
		List<Slave> list = getContext().getList(Slave.class, new Filter<Slave>(){

			@Override
			public boolean accept(Slave item) {
				if(item.isVm()) {
					
				} else {
					return true;
				}
				return false;
			}}, new Comparator<Slave>(){

			@Override
			public int compare(Slave o1, Slave o2) {
				return o1.getName().compareTo(o2.getName());
			}});
		
		// 所有机器（包含裸金属和实例机）
		List<Slave> allMachines = getContext().getList(Slave.class, new Filter<Slave>(){

			@Override
			public boolean accept(Slave item) {
				// && binds before ||, so a machine is excluded when it is a VM without a host id,
				// or when it is archived. Bare machines and VMs with a host id are kept.
				if(item.isVm() && StringUtils.isEmpty(item.getHostId()) || Boolean.TRUE.equals(item.getArchived())) {
					return false;
				} else {
					return true;
				}
			}});
		
		for(final Slave slave : list) {
			// Same host-id match as in the flow query, so the grid and the query cover the same
			// routers per machine.
			List<Router> list2 = getContext().getList(Router.class, new Filter<Router>(){

				@Override
				public boolean accept(Router item) {
					if(StringUtils.isNotEmpty(item.getHostId()) && item.getHostId().equals(slave.getId())) {
						return true;
					} else {
						return false;
					}
				}});
			
			TableItem tableItem = new TableItem(table);
			// Header rows are bold blue, and the "- " prefix marks a machine that has at least one
			// router.
			tableItem.setFont(new Font(10, "宋体", 1));
			tableItem.setForeground(Color.COLOR_BLUE);
			tableItem.setData(slave);
			tableItem.setText(0, list2.size() > 0 ? "- " + slave.getId() : slave.getId());
			
			
			if(list2.size() > 0) {
				for(Router router : list2) {
					TableItem tableItem2 = new TableItem(table);
					tableItem2.setForeground(Color.COLOR_BLACK);
					tableItem2.setData(router);
					// Router rows are indented under their host and start black; they are
					// recoloured below if in use.
					tableItem2.setText(0, "       -- " + router.getId());
					tableItem2.setText(1, router.getGate());
					tableItem2.setText(2, router.getCardArea());
					tableItem2.setText(3, router.getCardCode());
					tableItem2.setText(4, router.getCardStyle());
					tableItem2.setText(5, router.getEndDate());
					tableItem2.setText(6, router.getTotalFlow());
					tableItem2.setText(7, router.getUsedFlow());
					// A router that has never been queried shows an empty time instead of a
					// formatted date.
					tableItem2.setText(8, router.getFlowQueryTime() != null ? df.format(new Date(router.getFlowQueryTime())) : "");
					
					// routers in use by a machine are shown in blue
					for(Slave s : allMachines) {
						if(router.getId().equals(s.getRouterId())) {
							tableItem2.setForeground(Color.COLOR_BLUE);
			    			break;
			    		}
					}
				}
			}
		}
		
		// 裸金属（不支持多网关）
		List<Router> noHostList = getContext().getList(Router.class, new Filter<Router>(){

			@Override
			public boolean accept(Router item) {
				if(StringUtils.isEmpty(item.getHostId())) {
					return true;
				} else {
					return false;
				}
			}}, new Comparator<Router>(){

			@Override
			public int compare(Router o1, Router o2) {
				return o1.getId().compareTo(o2.getId());
			}});
		
		for(Router router : noHostList) {
			TableItem tableItem = new TableItem(table);
			tableItem.setForeground(Color.COLOR_BLACK);
			tableItem.setData(router);
			// Unlike hosted routers, these rows are not indented, because they have no parent
			// machine row.
			tableItem.setText(0, router.getId());
			tableItem.setText(1, router.getGate());
			tableItem.setText(2, router.getCardArea());
			tableItem.setText(3, router.getCardCode());
			tableItem.setText(4, router.getCardStyle());
			tableItem.setText(5, router.getEndDate());
			tableItem.setText(6, router.getTotalFlow());
			tableItem.setText(7, router.getUsedFlow());
			tableItem.setText(8, router.getFlowQueryTime() != null ? df.format(new Date(router.getFlowQueryTime())) : "");
			
			// Uses the same in-use check as hosted routers. Matching against allMachines also
			// counts VMs with a host id, not only the machines listed above.
			for(Slave s : allMachines) {
	    		if(router.getId().equals(s.getRouterId())) {
					tableItem.setForeground(Color.COLOR_BLUE);
	    			break;
	    		}
			}
		}
	}
	
}
