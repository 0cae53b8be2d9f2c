/*
 * Window for adding or editing a cloud account. The constructor builds identifier, name, balance
 * and balance-date fields, prefilled from the given strings when editing. handleButtonPressed
 * validates the fields and submits a CloudAccountTask. After a submit it calls refreshGrid on the
 * SlaveManagePage it was created with.
 */
package com.priratec.deploy.master.ui2.slave;

import com.jiuqi.dna.ui.custom.combo.DatePicker;
import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.master.core.CloudAccount;
import com.priratec.deploy.master.core.CloudAccountTask;
import com.priratec.deploy.master.ui.slave.SlaveManagePage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CloudAccountDialog extends StyledWindow {

	/**
	 * Formats today's date as the default balance date for a new account, using the same pattern
	 * as the picker's text format.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	private Text accountText;

	private Text idText;

	private SlaveManagePage managePage;

	private boolean isNew;
	
	private Text balanceText;
	
	private DatePicker balanceDatePicker;

	public CloudAccountDialog(SlaveManagePage managePage, boolean isNew, String name,String id,String balance,String balanceDate) {
		super(null, managePage, 64, 768);

		this.isNew = isNew;
		this.managePage = managePage;

		if (isNew) {
			this.setTitle("新增账户");
		} else {
			this.setTitle("修改账户");
		}

		this.setSize(400, 300);

		Composite contentArea = getContentArea();

		GridLayout gl = new GridLayout(1);
		gl.marginTop = 20;
		gl.marginRight = 15;
		gl.marginLeft = 15;
		contentArea.setLayout(gl);
		
		Label idL = new Label(contentArea);
		idL.setText("标识：");
		
		idText = new Text(contentArea);
		idText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		// When editing, the identifier is the record's key, so the field is greyed, disabled and
		// only shows the existing id.
		if (!isNew) {
			idText.setBackground(new Color(0xE0E0E0));
			idText.setEnabled(false);
			idText.setText(id);
		}

		Label accountLabel = new Label(contentArea);
		accountLabel.setText("名称：");

		accountText = new Text(contentArea);
		accountText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if (!isNew) {
			accountText.setText(name);
		}
		
		Label balanceLabel = new Label(contentArea);
		balanceLabel.setText("余额：");
		
		balanceText = new Text(contentArea);
		balanceText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if (!isNew) {
			balanceText.setText(balance);
		}
		
		Label balanceDateLabel = new Label(contentArea);
		balanceDateLabel.setText("余额更新日期：");
		
		balanceDatePicker = new DatePicker(contentArea); 
		balanceDatePicker.setTextFormat("yyyy-MM-dd"); 
		balanceDatePicker.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		
		// In edit mode the given string is shown as-is, so it needs to be in yyyy-MM-dd form
		// already.
		if (!isNew) {
			balanceDatePicker.setText(balanceDate);
		} else {
			balanceDatePicker.setText(df.format(new Date()));
		}
		
	}

	/**
	 * Only button type 256 runs the checks. A blank id, a duplicate id when adding, or a blank
	 * name each shows an alert and returns 0. Otherwise the task is handled and 64 is returned, as
	 * it is for every other button.
	 */
	protected int handleButtonPressed(int buttonType) {
		if (buttonType == 256) {
			final String account = StringUtils.trim(accountText.getText());
			String id = StringUtils.trim(idText.getText());
			
			if (StringUtils.isEmpty(id)) {
				MessageDialog.alert("标识不能为空");
				
				return 0;
			}
			
			if (isNew) {
				// The duplicate check runs only for new accounts, because editing keeps the
				// disabled original id.
				CloudAccount cloudAccount = getContext().find(CloudAccount.class, id);
				
				if (cloudAccount != null) {
					MessageDialog.alert("已存在重复标识的机器");
					
					return 0;
				}
			}
			
			if (StringUtils.isEmpty(account)) {
				MessageDialog.alert("名称不能为空");
				
				return 0;
			}

			CloudAccountTask task = new CloudAccountTask();
			
			task.setId(id);
			
			if (isNew) {
				task.setTaskMethod(task.ADD);
			} else {
				task.setTaskMethod(task.MODIFY);
			}
			
			task.setName(account);
			
			// Balance and date are passed as the raw field text, without trimming.
			task.setBalance(balanceText.getText());
			
			task.setBalanceDate(balanceDatePicker.getText());
			
			getContext().handle(task);

			// The refresh runs only after handle has returned.
			managePage.refreshGrid();
		}

		return 64;
	}
}
