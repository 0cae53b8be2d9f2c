/*
 * Activates an account on a chosen machine. Broker and account come from the page's selected row
 * and are shown read-only, while the combo list offers the id of every Slave the context returns.
 * On button 256 it rejects a blank machine id, otherwise sends an ARCHIVE AccountTask with
 * active(true) and the machine id, then refreshes the owning page so its active column and toolbar
 * state can change.
 */
package com.priratec.deploy.master.ui.account;

import com.jiuqi.dna.ui.custom.combo.ComboList;
import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.master.core.AccountTask;
import com.priratec.deploy.master.core.Slave;

import java.util.List;

public class ActiveAccountDialog extends StyledWindow {
	
	/**
	 * Held only to call refreshGrid after the task is handled.
	 */
	private AccountManagePage managePage;
	
	private ComboList slaveList;
	private Text brokerText;
	private Text accountText;
	
	public ActiveAccountDialog(AccountManagePage managePage, String broker, String account) {
		super(null, managePage, 64, 768);
		this.managePage = managePage;
		setTitle("启用账户");
		setSize(300, 220);
		
		Composite contentArea = getContentArea();
		GridLayout gl = new GridLayout(1);
		gl.marginTop = 20;
		gl.marginRight = 15;
		gl.marginLeft = 15;
		contentArea.setLayout(gl);
		
		Label brokerLabel = new Label(contentArea);
		brokerLabel.setText("券商：");
		brokerText = new Text(contentArea);
		brokerText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		// The fields are disabled so the task always targets the account chosen on the page.
		brokerText.setEnabled(false);
		brokerText.setBackground(new Color(0xE0E0E0));
		brokerText.setText(broker);
		
		Label accountLabel = new Label(contentArea);
		accountLabel.setText("账户：");
		accountText = new Text(contentArea);
		accountText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		accountText.setEnabled(false);
		accountText.setBackground(new Color(0xE0E0E0));
		accountText.setText(account);
		
		Label slaveLabel = new Label(contentArea);
		slaveLabel.setText("机器标识：");
		slaveList = new ComboList(contentArea);
		// Each Slave id becomes a choice, but the submitted value is the combo's text.
		List<Slave> slaves = getContext().getList(Slave.class);
		for(Slave slave : slaves) {
			slaveList.addItem(slave.getId());
		}
		slaveList.setLayoutData(GridData.INS_FILL_HORIZONTAL);
	}
	
	
	@Override
	protected int handleButtonPressed(int buttonType) {
		if (buttonType == 256) {
			// Trimming makes input consisting only of spaces count as empty.
			String slave = StringUtils.trim(slaveList.getText());
			if(StringUtils.isEmpty(slave)) {
				MessageDialog.alert("机器标识不能为空");
				// Returns 0 instead of 64, and no task is sent.
				return 0;
			}
			
			AccountTask task = new AccountTask();
			task.setTaskMethod(task.ARCHIVE);
			task.setBroker(brokerText.getText());
			task.setAccount(accountText.getText());
			task.active(true);
			task.setSlaveId(slave);
			getContext().handle(task);
			
			managePage.refreshGrid();
		}
		// Any other button, and a successful activation, both return 64.
		return 64;
	}
}
