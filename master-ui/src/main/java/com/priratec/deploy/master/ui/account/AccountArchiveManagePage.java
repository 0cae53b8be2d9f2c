/*
 * Shows account archives in a read-only grid under a toolbar with add, delete and refresh actions.
 * The grid's first row holds column titles, and each later row holds one archive whose id sits in
 * the nearly hidden column 0; delete reads that id from the current row. Add opens the archive
 * dialog with this page, which calls refreshGrid after saving, while delete and refresh call it
 * directly. Every change goes through a task handled by the page context, and refreshGrid reloads
 * the whole list from that context.
 */
package com.priratec.deploy.master.ui.account;

import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.grid.GridEvent;
import com.jiuqi.dna.ui.wt.grid.GridListener;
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
import com.priratec.deploy.master.core.AccountArchive;
import com.priratec.deploy.master.core.AccountArchiveTask;

import java.util.Comparator;
import java.util.List;

public class AccountArchiveManagePage extends Page {

	/**
	 * Shared by the listeners and refreshGrid; a grid row index equals the archive's list position
	 * plus one.
	 */
	private Grid2 grid;

	public AccountArchiveManagePage(Composite parent) {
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
		newItem.setText(" 补填档案 ");
		newItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The dialog receives this page so it can reload the grid after adding; nothing
				// here waits for it.
				new AccountArchiveDialog(AccountArchiveManagePage.this);
			}
		});

		final ToolItem deleteItem = new ToolItem(toolBar);
		deleteItem.setText(" 删除 ");
		// Starts disabled and is enabled by the first current-cell change in the grid; nothing
		// disables it again.
		deleteItem.setEnabled(false);
		deleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Without a current cell the click does nothing; otherwise deletion waits for
				// confirmation.
				if (grid.getCurrentCell() != null) {
					final MessageDialog dialog = MessageDialog.confirm("确认删除吗？");
					dialog.addSelectionListener(new SelectionListener() {
						@Override
						public void widgetSelected(SelectionEvent event) {
							// Only a return code of 256 from the confirmation goes ahead; any
							// other choice leaves the data untouched.
							if (dialog.getReturnCode() == 256) {
								// Column 0 of the current cell's row holds the archive id written
								// by refreshGrid. For example, row 2 gives the id of the second
								// archive in broker order.
								String id = grid.getModel()
										.getAbsoluteGridCell(0, grid.getCurrentCell().getCellData().getRowIndex())
										.getShowText();
								AccountArchiveTask task = new AccountArchiveTask();
								task.setTaskMethod(task.DELETE);
								task.setId(id);
								getContext().handle(task);
								refreshGrid();
							}
						}
					});
				}
			}
		});

		final ToolItem refreshItem = new ToolItem(toolBar);
		refreshItem.setText(" 刷新 ");
		refreshItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				refreshGrid();
			}
		});

		grid = new Grid2(this);
		grid.addGridListener(new GridListener() {
			@Override
			public void currentCellChanged(GridEvent e) {
				deleteItem.setEnabled(true);
			}
		});
		grid.setLayoutData(GridData.INS_FILL_BOTH);

		GridModel gridModel = grid.getModel();
		gridModel.setEditMode(GridEnums.EditMode.READONLY);
		// Eleven columns: the id at 0 and ten visible fields at 1 to 10, matching the dialog's
		// inputs.
		gridModel.setColumnCount(11);
		gridModel.setHeaderColumnCount(4);
		// With grabbing on, columns 1 to 10 share the spare width while column 0 keeps its width
		// of 1.
		gridModel.setColGrabEnable(true);
		gridModel.setColumnWidth(0, 1); // 档案编号列隐藏
		gridModel.setColumnGrab(1, true);
		gridModel.setColumnGrab(2, true);
		gridModel.setColumnGrab(3, true);
		gridModel.setColumnGrab(4, true);
		gridModel.setColumnGrab(5, true);
		gridModel.setColumnGrab(6, true);
		gridModel.setColumnGrab(7, true);
		gridModel.setColumnGrab(8, true);
		gridModel.setColumnGrab(9, true);
		gridModel.setColumnGrab(10, true);
		
		// Row 0 carries the titles, and data rows start at 1.
		gridModel.getAbsoluteGridCell(1, 0).setShowText("券商");
		gridModel.getAbsoluteGridCell(2, 0).setShowText("账户");
		gridModel.getAbsoluteGridCell(3, 0).setShowText("机器标识");
		gridModel.getAbsoluteGridCell(4, 0).setShowText("ip");
		gridModel.getAbsoluteGridCell(5, 0).setShowText("ip信息");
		gridModel.getAbsoluteGridCell(6, 0).setShowText("mac");
		gridModel.getAbsoluteGridCell(7, 0).setShowText("硬盘序列号");
		gridModel.getAbsoluteGridCell(8, 0).setShowText("磁盘序列号");
		gridModel.getAbsoluteGridCell(9, 0).setShowText("机器名称");
		gridModel.getAbsoluteGridCell(10, 0).setShowText("归档日期");
		

		// Loads the data once during construction so the page opens already filled.
		refreshGrid();
	}

	/**
	 * Asks the context for the AccountArchive list, ordered by comparing brokers with
	 * String.compareTo, and rewrites the grid from row 1. The row count is the list size plus one
	 * for the title row, so three archives give four rows, filled at rows 1 to 3. A null list
	 * leaves the grid as it was.
	 */
	public void refreshGrid() {
		List<AccountArchive> list = getContext().getList(AccountArchive.class, new Comparator<AccountArchive>() {

			@Override
			public int compare(AccountArchive o1, AccountArchive o2) {
				return o1.getBroker().compareTo(o2.getBroker());
			}
		});
		if (list != null) {
			GridModel gridModel = grid.getModel();
			gridModel.setRowCount(list.size() + 1);
			// Starts at 1 because row 0 holds the column titles.
			int row = 1;
			for (AccountArchive archive : list) {
				gridModel.getAbsoluteGridCell(0, row).setShowText(archive.getId());
				gridModel.getAbsoluteGridCell(1, row).setShowText(archive.getBroker());
				gridModel.getAbsoluteGridCell(2, row).setShowText(archive.getAccount());
				gridModel.getAbsoluteGridCell(3, row).setShowText(archive.getSlaveId());
				gridModel.getAbsoluteGridCell(4, row).setShowText(archive.getIP());
				gridModel.getAbsoluteGridCell(5, row).setShowText(archive.getIPInfo());
				gridModel.getAbsoluteGridCell(6, row).setShowText(archive.getMac());
				gridModel.getAbsoluteGridCell(7, row).setShowText(archive.getHDCode());
				gridModel.getAbsoluteGridCell(8, row).setShowText(archive.getDriverCode());
				gridModel.getAbsoluteGridCell(9, row).setShowText(archive.getComputerName());
				gridModel.getAbsoluteGridCell(10, row).setShowText(archive.getDate());
				row++;
			}
		}
	}
}
