/*
 * Lists every SlaveIP record (a machine id with its exit IP) in a four-column table and lets the
 * user add, delete, mark as saved or reload them. Add, delete and mark-saved each build a
 * SlaveIPTask with a method code and pass it to the context through handle, which then rebuilds
 * the table with refreshGrid. Each row keeps its SlaveIP as item data, and delete and mark-saved
 * read it back from the first selected row. Another toolbar button opens a separate template
 * window for changing every proxy centre.
 */
package com.priratec.deploy.master.ui2.slave;

import com.jiuqi.dna.ui.custom.combo.ComboList;
import com.jiuqi.dna.ui.template.launch.TemplateLauncher;
import com.jiuqi.dna.ui.template.launch.TemplateWindow;
import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Page;
import com.jiuqi.dna.ui.wt.widgets.Table;
import com.jiuqi.dna.ui.wt.widgets.TableColumn;
import com.jiuqi.dna.ui.wt.widgets.TableItem;
import com.jiuqi.dna.ui.wt.widgets.ToolBar;
import com.jiuqi.dna.ui.wt.widgets.ToolItem;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.master.core.IPExit;
import com.priratec.deploy.master.core.Slave;
import com.priratec.deploy.master.core.SlaveIP;
import com.priratec.deploy.master.core.SlaveIPTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 机器出口IP快速设置
 */
public class SlaveIPManagePage extends Page {

	/**
	 * Used only by refreshGrid, which reads createTime as milliseconds for new Date(long).
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Built in the constructor before the first refreshGrid call; each row's data is the SlaveIP
	 * it shows.
	 */
	private Table table;

	public SlaveIPManagePage(Composite parent) {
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

		ToolItem newItem = new ToolItem(toolBar);
		newItem.setText(" 新增 ");
		newItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				newSlaveIP();
			}
		});

		ToolItem deleteItem = new ToolItem(toolBar);
		deleteItem.setText(" 删除 ");
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// With nothing selected the index is -1, so the button does nothing.
				if (table.getSelectionIndex() < 0) {
					return;
				}
				// The record is captured before the confirm dialog opens, so the delete uses the
				// row that was selected at click time, even if the selection changes while the
				// dialog is shown.
				final SlaveIP slaveIP = (SlaveIP) table.getSelection()[0].getData();
				final MessageDialog dialog = MessageDialog.confirm("确认删除吗？");
				dialog.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						// Only a return code of 256 leads to the delete; any other code leaves the
						// record in place.
						if (dialog.getReturnCode() == 256) {
							handle(2, slaveIP.getId(), slaveIP.getIp());
						}
					}
				});
			}
		});

		ToolItem saveItem = new ToolItem(toolBar);
		saveItem.setText(" 标记保存 ");
		saveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Mark-saved sends method code 1 for the first selected row without asking for
				// confirmation.
				if (table.getSelectionIndex() >= 0) {
					SlaveIP slaveIP = (SlaveIP) table.getSelection()[0].getData();
					handle(1, slaveIP.getId(), slaveIP.getIp());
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

		ToolItem changeAllItem = new ToolItem(toolBar);
		changeAllItem.setText(" 修改所有代理中心 ");
		changeAllItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The template is opened by the name ChangeAllProxyCenterPage with no arguments,
				// and the 1216x768 size given here is then replaced by 300x100.
				TemplateWindow window = TemplateLauncher.openTemplateWindow(SlaveIPManagePage.this,
						"ChangeAllProxyCenterPage", 1216, 768, new Object[] {});
				window.setTitle("修改所有代理中心");
				window.setSize(300, 100);
			}
		});

		// Column indexes 0 to 3 must match the setText indexes in refreshGrid, so a new column
		// also needs its text set there.
		table = new Table(this);
		table.setLayoutData(GridData.INS_FILL_BOTH);
		TableColumn[] columns = new TableColumn[4];
		columns[0] = new TableColumn("机器标识", 16384, 16777216, 180, 0);
		columns[1] = new TableColumn("出口IP", 16384, 16777216, 150, 0);
		columns[2] = new TableColumn("已保存", 16384, 16777216, 80, 0);
		columns[3] = new TableColumn("创建时间", 16384, 16777216, 150, 0);
		table.setColumns(columns);

		// Within this class, the table is later reloaded only by the refresh button or after a
		// task in handle.
		refreshGrid();
	}

	/**
	 * Opens a window with two non-editable combos, one listing every Slave id and one listing the
	 * IPs of IPExit entries whose stop flag is unset; a create task is sent only after both checks
	 * in handleButtonPressed pass.
	 */
	private void newSlaveIP() {
		new StyledWindow(getParentWindowHandle(), this, 64, 768) {
			private ComboList slaveList;
			private ComboList ipList;
			{
				setTitle("新增机器出口IP");
				setSize(360, 150);
				Composite contentArea = getContentArea();
				contentArea.setLayout(new GridLayout(2));
				new Label(contentArea).setText("机器：");
				slaveList = new ComboList(contentArea);
				slaveList.setEditable(false);
				slaveList.setLayoutData(GridData.INS_FILL_HORIZONTAL);
				// Machines that already have an exit IP are still listed here; the duplicate check
				// runs on confirm instead.
				for (Slave slave : getContext().getList(Slave.class)) {
					slaveList.addItem(slave.getId());
				}
				new Label(contentArea).setText("出口IP：");
				ipList = new ComboList(contentArea);
				ipList.setEditable(false);
				ipList.setLayoutData(GridData.INS_FILL_HORIZONTAL);
				for (IPExit ip : getContext().getList(IPExit.class)) {
					// Stopped exit IPs are left out, so they cannot be picked.
					if (!ip.isStopflag()) {
						ipList.addItem(ip.getIP());
					}
				}
			}

			@Override
			protected int handleButtonPressed(int buttonType) {
				if (buttonType == 256) {
					// An empty choice shows an alert and returns 0 instead of 64, and no task is
					// sent.
					if (StringUtils.isEmpty(slaveList.getText()) || StringUtils.isEmpty(ipList.getText())) {
						MessageDialog.alert("机器和出口IP不能为空");
						return 0;
					}
					// The lookup uses the machine id as the key, so this window gives each machine
					// at most one exit IP.
					if (getContext().find(SlaveIP.class, slaveList.getText()) != null) {
						MessageDialog.alert("该机器已设置出口IP");
						return 0;
					}
					// Method code 0 creates the record; the machine id becomes the SlaveIP id,
					// which is the key the find above checks.
					handle(0, slaveList.getText(), ipList.getText());
				}
				// Every other button, and code 256 once the task has been sent, returns 64.
				return 64;
			}
		};
	}

	/**
	 * If the context's handle throws, refreshGrid is skipped and the table keeps its old rows.
	 */
	private void handle(int taskMethod, String id, String ip) {
		SlaveIPTask task = new SlaveIPTask();
		// task methods: 0 = create, 1 = mark as saved, 2 = delete
		task.setTaskMethod(taskMethod);
		task.setId(id);
		task.setIp(ip);
		getContext().handle(task);
		refreshGrid();
	}

	public void refreshGrid() {
		// Clearing first stops rows from piling up across reloads; rows follow the order of the
		// context's list.
		table.clear();
		for (SlaveIP slaveIP : getContext().getList(SlaveIP.class)) {
			TableItem item = new TableItem(table);
			item.setData(slaveIP);
			item.setText(0, slaveIP.getId());
			item.setText(1, slaveIP.getIp());
			// For example, a record with the save flag set and a null createTime shows as id, IP,
			// 是 and an empty time cell.
			item.setText(2, slaveIP.isSaveflag() ? "是" : "否");
			item.setText(3, slaveIP.getCreateTime() != null ? df.format(new Date(slaveIP.getCreateTime())) : "");
		}
	}
}
