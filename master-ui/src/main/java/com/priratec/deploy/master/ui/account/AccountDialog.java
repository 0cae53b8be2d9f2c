package com.priratec.deploy.master.ui.account;

import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.master.core.Account;
import com.priratec.deploy.master.core.AccountTask;

/**
 * Dialog to add or modify an account. Broker and account together identify the account.
 */
public class AccountDialog extends StyledWindow {

	private Text brokerText;
	private Text accountText;
	private Text ownerText;
	private Text areaText;
	private AccountManagePage managePage;
	private boolean isNew;

	public AccountDialog(AccountManagePage managePage, boolean isNew, String broker, String account,
			String owner,String area) {
		super(null, managePage, 64, 768);
		this.isNew = isNew;
		this.managePage = managePage;
		if (isNew) {
			setTitle("新增账户");
		} else {
			setTitle("修改账户");
		}

		setSize(400, 300);
		Composite contentArea = getContentArea();
		// One column, so each label sits above its field.
		GridLayout gl = new GridLayout(1);
		gl.marginTop = 20;
		gl.marginRight = 15;
		gl.marginLeft = 15;
		contentArea.setLayout(gl);

		Label brokerLabel = new Label(contentArea);
		brokerLabel.setText("券商：");

		brokerText = new Text(contentArea);
		brokerText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		// When editing, broker and account are shown but locked, because the MODIFY task finds the
		// account by them.
		if (!isNew) {
			brokerText.setEnabled(false);
			brokerText.setBackground(new Color(0xE0E0E0));
			brokerText.setText(broker);
		}
		Label accountLabel = new Label(contentArea);
		accountLabel.setText("账户：");

		accountText = new Text(contentArea);
		accountText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if (!isNew) {
			accountText.setEnabled(false);
			accountText.setBackground(new Color(0xE0E0E0));
			accountText.setText(account);
		}

		Label ownerLabel = new Label(contentArea);
		ownerLabel.setText("户主：");

		ownerText = new Text(contentArea);
		ownerText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if (!isNew) {
			ownerText.setText(owner);
		}

		Label areaLabel = new Label(contentArea);
		areaLabel.setText("地区：");

		areaText = new Text(contentArea);
		areaText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if (!isNew) {
			areaText.setText(area);
		}
	}


	@Override
	protected int handleButtonPressed(int buttonType) {

		if (buttonType == 256) {

			String broker = StringUtils.trim(brokerText.getText());
			String account = StringUtils.trim(accountText.getText());
			String owner = StringUtils.trim(ownerText.getText());
			String area = StringUtils.trim(areaText.getText());
			
			if (StringUtils.isEmpty(broker)) {
				MessageDialog.alert("券商不能为空");
				return 0;
			}

			if (StringUtils.isEmpty(account)) {
				MessageDialog.alert("账户不能为空");
				return 0;
			}

			// The duplicate check runs only for a new account. An edit keeps the same broker and
			// account, so it would always find itself.
			if (isNew) {
				Account existedAccount = getContext().find(Account.class, broker, account);
				if (existedAccount != null) {
					MessageDialog.alert("该券商下存在重复账户");
					return 0;
				}
			}

			AccountTask task = new AccountTask();
			if (isNew) {
				task.setTaskMethod(task.ADD);
			} else {
				task.setTaskMethod(task.MODIFY);
			}
			task.setAccount(account);
			// Owner and area are optional and are sent even when empty.
			task.setArea(area);
			task.setBroker(broker);
			task.setOwner(owner);
			
			getContext().handle(task);
			managePage.refreshGrid();
		}

		return 64;
	}
}
