/*
 * Shows every account in a read-only grid and offers toolbar actions to create, modify, delete,
 * stop-and-archive, or activate the selected account. Row 0 of the grid holds the headers and each
 * later row holds one account: column 1 is the broker, 2 the account, 3 the owner, 4 the area, 5
 * the machine id and 6 the active flag. Actions read broker and account from the current row and
 * either open a dialog or send an AccountTask to the context, then call refreshGrid. The
 * cell-change listener enables the stop or start item depending on the row's active flag.
 */
package com.priratec.deploy.master.ui.account;

import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.grid2.CurrentCellChangingEvent;
import com.jiuqi.dna.ui.wt.grid2.CurrentCellChangingListener;
import com.jiuqi.dna.ui.wt.grid2.Grid2;
import com.jiuqi.dna.ui.wt.grid2.GridEnums;
import com.jiuqi.dna.ui.wt.grid2.GridModel;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Page;
import com.jiuqi.dna.ui.wt.widgets.ToolBar;
import com.jiuqi.dna.ui.wt.widgets.ToolItem;
import com.priratec.deploy.master.core.Account;
import com.priratec.deploy.master.core.AccountTask;

import java.util.Comparator;
import java.util.List;

public class AccountManagePage extends Page {
	
	/**
	 * The grid is shared by every toolbar listener, which all read the selected row from its
	 * current cell.
	 */
	private Grid2 grid;
	/**
	 * These items are kept as fields so the cell-change listener can enable or disable them per
	 * selected row.
	 */
	private ToolItem modifyItem;
	private ToolItem deleteItem;
	private ToolItem stopItem;
	private ToolItem startItem;
	
	public AccountManagePage(Composite parent) {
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
		
		ToolItem newItem = new ToolItem(toolBar);
		newItem.setText(" 新增 ");
		newItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Creation passes true and no field values, while modify passes false with the
				// selected row's values.
				new AccountDialog(AccountManagePage.this, true, null, null, null, null);
			}
		});
		
		modifyItem = new ToolItem(toolBar);
		modifyItem.setText(" 修改 ");
		modifyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// A row index above 0 excludes the header row, and the null check covers the case
				// where no cell is selected yet.
				if(grid.getCurrentCell() != null && grid.getCurrentCell().getRowIndex() > 0) {
					GridModel gridModel = grid.getModel();
					// 选中的数据
					String broker = gridModel.getAbsoluteGridCell(1, grid.getCurrentCell().getRowIndex()).getShowText();
					String account = gridModel.getAbsoluteGridCell(2, grid.getCurrentCell().getRowIndex()).getShowText();
					String owner = gridModel.getAbsoluteGridCell(3, grid.getCurrentCell().getRowIndex()).getShowText();
					String area = gridModel.getAbsoluteGridCell(4, grid.getCurrentCell().getRowIndex()).getShowText();
					new AccountDialog(AccountManagePage.this, false, broker, account, owner, area);
				}
			}
		});
		
		deleteItem = new ToolItem(toolBar);
		deleteItem.setText(" 删除 ");
		deleteItem.setEnabled(false);
		deleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if(grid.getCurrentCell() != null && grid.getCurrentCell().getRowIndex() > 0) {
					final MessageDialog dialog = MessageDialog.confirm("确认删除吗？");
					dialog.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetSelected(SelectionEvent event) {
							// Only return code 256 proceeds; any other code closes the
							// confirmation without sending a task.
							if(dialog.getReturnCode() == 256) {
								GridModel gridModel = grid.getModel();
								// The row is read when the confirmation fires, from whatever cell
								// is current at that moment.
								String broker = gridModel.getAbsoluteGridCell(1, grid.getCurrentCell().getRowIndex()).getShowText();
								String account = gridModel.getAbsoluteGridCell(2, grid.getCurrentCell().getRowIndex()).getShowText();
								
								AccountTask task = new AccountTask();
								task.setTaskMethod(task.DELETE);
								task.setBroker(broker);
								task.setAccount(account);
								getContext().handle(task);
								
								// The grid is reloaded from the context so the removed account
								// disappears.
								refreshGrid();
							}
						}
					});
				}
			}
		});
		
		stopItem = new ToolItem(toolBar);
		stopItem.setText(" 停用并归档 ");
		stopItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if(grid.getCurrentCell() != null && grid.getCurrentCell().getRowIndex() > 0) {
					final MessageDialog dialog = MessageDialog.confirm("确认停用并归档吗？");
					dialog.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetSelected(SelectionEvent event) {
							if(dialog.getReturnCode() == 256) {
								GridModel gridModel = grid.getModel();
								String broker = gridModel.getAbsoluteGridCell(1, grid.getCurrentCell().getRowIndex()).getShowText();
								String account = gridModel.getAbsoluteGridCell(2, grid.getCurrentCell().getRowIndex()).getShowText();
								
								AccountTask task = new AccountTask();
								// Stopping uses the same ARCHIVE method as activation and differs
								// only by active(false) and having no machine id.
								task.setTaskMethod(task.ARCHIVE);
								task.setBroker(broker);
								task.setAccount(account);
								task.active(false);
								getContext().handle(task);
								
								refreshGrid();
							}
						}
					});
				}
			}
		});
		
		startItem = new ToolItem(toolBar);
		startItem.setText(" 启用并分配机器 ");
		startItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if(grid.getCurrentCell() != null && grid.getCurrentCell().getRowIndex() > 0) {
					GridModel gridModel = grid.getModel();
					String broker = gridModel.getAbsoluteGridCell(1, grid.getCurrentCell().getRowIndex()).getShowText();
					String account = gridModel.getAbsoluteGridCell(2, grid.getCurrentCell().getRowIndex()).getShowText();
					// Activation needs a machine choice, so the dialog builds the task and
					// refreshes this page itself.
					new ActiveAccountDialog(AccountManagePage.this, broker, account);
				}
			}
		});
		
		grid = new Grid2(this);
		grid.addCurrentCellChangingListener(new CurrentCellChangingListener() {
			@Override
			public void currentCellChanging(CurrentCellChangingEvent event) {
				// The move is always allowed; the listener only updates the toolbar state.
				event.doIt = true;
				modifyItem.setEnabled(true);
				deleteItem.setEnabled(true);
				// Column 6 holds "是" for active accounts, so an active row enables stop and
				// disables start, and any other row does the reverse; for example, moving onto
				// header row 0 reads "在用" and enables start, but the handlers still ignore row 0.
				if("是".equals(grid.getModel().getAbsoluteGridCell(6, event.targetCell.getRowIndex()).getShowText())) {
					stopItem.setEnabled(true);
					startItem.setEnabled(false);
				} else {
					stopItem.setEnabled(false);
					startItem.setEnabled(true);
				}
			}
		});
		grid.setLayoutData(GridData.INS_FILL_BOTH);
		
		GridModel gridModel = grid.getModel();
		gridModel.setEditMode(GridEnums.EditMode.READONLY);
		
		// Seven columns: column 0 is shrunk to width 1 and columns 1 to 6 hold the data.
		gridModel.setColumnCount(7);
		gridModel.setHeaderColumnCount(4);
		gridModel.setColGrabEnable(true);
		gridModel.setColumnWidth(0, 1); //不显示
		gridModel.setColumnGrab(1, true);
		gridModel.setColumnGrab(2, true);
		gridModel.setColumnGrab(3, true);
		gridModel.setColumnGrab(4, true);
		gridModel.setColumnGrab(5, true);
		
		gridModel.getAbsoluteGridCell(1, 0).setShowText("券商");
		gridModel.getAbsoluteGridCell(2, 0).setShowText("账户");
		gridModel.getAbsoluteGridCell(3, 0).setShowText("户主");
		gridModel.getAbsoluteGridCell(4, 0).setShowText("地区");
		gridModel.getAbsoluteGridCell(5, 0).setShowText("使用机器");
		gridModel.getAbsoluteGridCell(6, 0).setShowText("在用");
		
		// All row actions stay disabled until the first cell change enables them.
		modifyItem.setEnabled(false);
		deleteItem.setEnabled(false);
		startItem.setEnabled(false);
		stopItem.setEnabled(false);
		refreshGrid();
	}
	
	public void refreshGrid() {
		// Accounts are sorted by broker using String.compareTo, and accounts with the same broker
		// compare as equal.
		List<Account> list = getContext().getList(Account.class, new Comparator<Account>() {
			@Override
			public int compare(Account o1, Account o2) {
				return o1.getBroker().compareTo(o2.getBroker());
			}
		});
		// When the context returns null, the grid keeps its current rows.
		if(list != null) {
			GridModel gridModel = grid.getModel();
			// One extra row for the header: three accounts give four rows, with data in rows 1 to
			// 3.
			gridModel.setRowCount(list.size() + 1);
			
			int row = 1;
			for(Account account : list) {
				gridModel.getAbsoluteGridCell(1, row).setShowText(account.getBroker());
				gridModel.getAbsoluteGridCell(2, row).setShowText(account.getAccount());
				gridModel.getAbsoluteGridCell(3, row).setShowText(account.getOwner());
				gridModel.getAbsoluteGridCell(4, row).setShowText(account.getArea());
				gridModel.getAbsoluteGridCell(5, row).setShowText(account.getSlaveId());
				gridModel.getAbsoluteGridCell(6, row).setShowText(account.isActive() ? "是" : "否");
				row++;
			}
		}
	}
}
