/*
 * Collects the fields of a new account archive in a two-column form of labels and inputs, and
 * turns them into an add task when button 256 is pressed. Values are trimmed and seven of them
 * must be non-empty; the first empty one raises an alert and stops the save. A valid entry is
 * handled through the window's context, and then the owning management page reloads its grid so
 * the new record shows up.
 */
package com.priratec.deploy.master.ui.account;

import com.jiuqi.dna.ui.custom.combo.DatePicker;
import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.master.core.AccountArchiveTask;

public class AccountArchiveDialog extends StyledWindow {

	private Text brokerText;
	private Text accountText;
	private Text slaveIdText;
	private Text ipText;
	private Text macText;
	private Text ipInfoText;
	private Text hdCodeText;
	private Text driverCodeText;
	private Text computerNameText;
	private DatePicker dateText;
	/**
	 * Page that opened the dialog, kept so that a successful save can call its refreshGrid.
	 */
	private AccountArchiveManagePage managePage;

	public AccountArchiveDialog(AccountArchiveManagePage managePage) {
		super(null, managePage, 64, 768);
		this.managePage = managePage;
		setTitle("新增账户档案");

		setSize(400, 360);
		Composite contentArea = getContentArea();
		// Two columns, so each label and the input created right after it share a row; creating
		// them in another order would misalign the form.
		GridLayout gl = new GridLayout(2);
		gl.marginTop = 20;
		gl.marginRight = 15;
		gl.marginLeft = 15;
		contentArea.setLayout(gl);

		Label brokerLabel = new Label(contentArea);
		brokerLabel.setText("券商：");

		brokerText = new Text(contentArea);
		brokerText.setLayoutData(GridData.INS_FILL_HORIZONTAL);

		Label accountLabel = new Label(contentArea);
		accountLabel.setText("账户：");

		accountText = new Text(contentArea);
		accountText.setLayoutData(GridData.INS_FILL_HORIZONTAL);

		Label slaveIdLabel = new Label(contentArea);
		slaveIdLabel.setText("机器标识：");

		slaveIdText = new Text(contentArea);
		slaveIdText.setLayoutData(GridData.INS_FILL_HORIZONTAL);

		Label ipLabel = new Label(contentArea);
		ipLabel.setText("ip：");

		ipText = new Text(contentArea);
		ipText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		
		Label ipInfoLabel = new Label(contentArea);
		ipInfoLabel.setText("ip信息：");

		ipInfoText = new Text(contentArea);
		ipInfoText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		
		Label macLabel = new Label(contentArea);
		macLabel.setText("mac：");

		macText = new Text(contentArea);
		macText.setLayoutData(GridData.INS_FILL_HORIZONTAL);

		Label hdCodeLabel = new Label(contentArea);
		hdCodeLabel.setText("硬盘序列号：");

		hdCodeText = new Text(contentArea);
		hdCodeText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		
		Label driverCodeLabel = new Label(contentArea);
		driverCodeLabel.setText("磁盘序列号：");

		driverCodeText = new Text(contentArea);
		driverCodeText.setLayoutData(GridData.INS_FILL_HORIZONTAL);

		Label computerNameLabel = new Label(contentArea);
		computerNameLabel.setText("机器名称：");

		computerNameText = new Text(contentArea);
		computerNameText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		
		Label dateLabel = new Label(contentArea);
		dateLabel.setText("归档日期：");

		dateText = new DatePicker(contentArea);
		dateText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		// Picked or typed dates appear as a four-digit year, a month and a day joined by hyphens,
		// and that text is what gets stored on the task.
		dateText.setTextFormat("yyyy-MM-dd");
	}


	/**
	 * Any button other than 256 skips saving and returns 64 directly; for 256 the form is read and
	 * checked first.
	 */
	@Override
	protected int handleButtonPressed(int buttonType) {

		if (buttonType == 256) {

			// Every input is trimmed, so a value made only of spaces counts as empty in the checks
			// below.
			String broker = StringUtils.trim(brokerText.getText());
			String account = StringUtils.trim(accountText.getText());
			String slaveId = StringUtils.trim(slaveIdText.getText());
			String ip = StringUtils.trim(ipText.getText());
			String ipInfo = StringUtils.trim(ipInfoText.getText());
			String mac = StringUtils.trim(macText.getText());
			String hdCode = StringUtils.trim(hdCodeText.getText());
			String driverCode = StringUtils.trim(driverCodeText.getText());
			String computerName = StringUtils.trim(computerNameText.getText());
			String date = StringUtils.trim(dateText.getText());
			
			// Checks run in form order and stop at the first gap, returning 0 instead of 64. The
			// machine identifier, ip info and archive date are not checked and may be saved empty.
			if (StringUtils.isEmpty(broker)) {
				MessageDialog.alert("券商不能为空");
				return 0;
			}

			if (StringUtils.isEmpty(account)) {
				MessageDialog.alert("账户不能为空");
				return 0;
			}
			
			if (StringUtils.isEmpty(ip)) {
				MessageDialog.alert("ip不能为空");
				return 0;
			}

			if (StringUtils.isEmpty(mac)) {
				MessageDialog.alert("mac不能为空");
				return 0;
			}

			if (StringUtils.isEmpty(hdCode)) {
				MessageDialog.alert("硬盘序列号不能为空");
				return 0;
			}
			
			if (StringUtils.isEmpty(driverCode)) {
				MessageDialog.alert("磁盘序列号不能为空");
				return 0;
			}
			
			if (StringUtils.isEmpty(computerName)) {
				MessageDialog.alert("机器名称不能为空");
				return 0;
			}
			
			// Every field is copied onto an add task, including the unchecked optional ones.
			AccountArchiveTask task = new AccountArchiveTask();
			task.setTaskMethod(task.ADD);
			task.setAccount(account);
			task.setBroker(broker);
			task.setComputerName(computerName);
			task.setDriverCode(driverCode);
			task.setHDCode(hdCode);
			task.setIP(ip);
			task.setIPInfo(ipInfo);
			task.setMac(mac);
			task.setSlaveId(slaveId);
			task.setDate(date);
			
			// The task is handled first so that the reload that follows can pick up the added
			// archive.
			getContext().handle(task);
			managePage.refreshGrid();
		}

		return 64;
	}
}
