/*
 * Dialog for adding or editing a router attached to a host. The constructor builds a two-column
 * label/field grid with the host id shown read-only, and prefills the fields from the given Router
 * when editing. On the confirm button, handleButtonPressed checks the id and gateway and rejects a
 * duplicate id. It then copies every field into a RouterTask, passes it to the context and
 * refreshes the RouterManagePage grid, with isNew choosing ADD or MODIFY.
 */
package com.priratec.deploy.master.ui.slave;

import com.jiuqi.dna.ui.custom.combo.ComboList;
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
import com.priratec.deploy.master.core.Router;
import com.priratec.deploy.master.core.RouterTask;

public class RouterDialog extends StyledWindow {

	private Text hostText;
	private Text idText;
	private Text gateText;
	private ComboList cardStyleList;
	private Text cardCodeText;
	private Text cardAreaText;
	private DatePicker cardEndDateText;
	private Text totalFlowText;
	private RouterManagePage managePage;
	private boolean isNew;

	/**
	 * The router is read only inside !isNew branches, so it may be null when adding.
	 */
	public RouterDialog(RouterManagePage managePage, String hostId, boolean isNew, Router router) {
		super(null, managePage, 64, 768);
		this.isNew = isNew;
		this.managePage = managePage;

		setTitle("路由");

		setSize(500, 450);

		Composite contentArea = getContentArea();

		// Two columns put each label and its control on one row, so every new field must add a
		// label and a control in that order to keep the pairs aligned.
		GridLayout gl = new GridLayout(2);
		gl.marginTop = 20;
		gl.marginRight = 15;
		gl.marginLeft = 15;
		contentArea.setLayout(gl);

		Label hostLable = new Label(contentArea);
		hostLable.setText("宿主机：");
		hostText = new Text(contentArea);
		// The host field is disabled, so the hostId the task carries is always the one passed in
		// here.
		hostText.setText(hostId);
		hostText.setBackground(new Color(0xe0e0e0));
		hostText.setEnabled(false);
		hostText.setLayoutData(GridData.INS_FILL_HORIZONTAL);

		Label idL = new Label(contentArea);
		idL.setText("标识：");
		idText = new Text(contentArea);
		idText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if (!isNew) {
			idText.setText(router.getId());
			idText.setBackground(new Color(0xe0e0e0));
			idText.setEnabled(false);
		}

		Label gateLabel = new Label(contentArea);
		gateLabel.setText("网关：");
		gateText = new Text(contentArea);
		gateText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if (!isNew) {
			gateText.setText(router.getGate());
		}

		Label cardStyleLabel = new Label(contentArea);
		cardStyleLabel.setText("卡类型：");
		// Offers six fixed card types; when editing, setText shows the stored value, and getText
		// later returns whatever text is displayed.
		cardStyleList = new ComboList(contentArea);
		cardStyleList.addItem("移动物联");
		cardStyleList.addItem("电信物联");
		cardStyleList.addItem("联通物联");
		cardStyleList.addItem("移动手机");
		cardStyleList.addItem("电信手机");
		cardStyleList.addItem("联通手机");
		cardStyleList.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if (!isNew) {
			cardStyleList.setText(router.getCardStyle());
		}

		Label cardNumberLabel = new Label(contentArea);
		cardNumberLabel.setText("卡号：");
		cardCodeText = new Text(contentArea);
		cardCodeText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if (!isNew) {
			cardCodeText.setText(router.getCardCode());
		}

		Label cardAreaLabel = new Label(contentArea);
		cardAreaLabel.setText("卡所属地：");
		cardAreaText = new Text(contentArea);
		cardAreaText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if (!isNew) {
			cardAreaText.setText(router.getCardArea());
		}

		Label endDayLabel = new Label(contentArea);
		endDayLabel.setText("到期日：");
		cardEndDateText = new DatePicker(contentArea);
		cardEndDateText.setTextFormat("yyyy-MM-dd");
		cardEndDateText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if (!isNew) {
			cardEndDateText.setText(router.getEndDate());
		}

		Label totalFlowLabel = new Label(contentArea);
		totalFlowLabel.setText("总流量(G)：");
		totalFlowText = new Text(contentArea);
		totalFlowText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		if (!isNew) {
			// The numeric total flow is shown as text, for example 30 becomes "30", and it is sent
			// back as text by setTotalFlow without parsing.
			totalFlowText.setText(String.valueOf(router.getTotalFlow()));
		}

	}

	@Override
	protected int handleButtonPressed(int buttonType) {

		// confirm button: validate and save the router
		if (buttonType == 256) {
			// The host id is not trimmed because it cannot be edited.
			String hostId = hostText.getText();
			String id = StringUtils.trim(idText.getText());
			String gate = StringUtils.trim(gateText.getText());
			String cardStyle = cardStyleList.getText();
			// Card code, area, end date and total flow are not validated, so blank values go into
			// the task as they are.
			String cardCode = cardCodeText.getText();
			String cardArea = cardAreaText.getText();
			String cardEndDate = cardEndDateText.getText();
			String totalFlow = totalFlowText.getText();

			if (StringUtils.isEmpty(id)) {
				MessageDialog.alert("标识不能为空");
				return 0;
			}

			if (StringUtils.isEmpty(gate)) {
				MessageDialog.alert("网关不能为空");
				return 0;
			}

			// Runs after the blank checks, so an empty id reports the missing id instead of
			// triggering a lookup.
			if (isNew) {
				Router existing = getContext().find(Router.class, id);
				if (existing != null) {
					MessageDialog.alert("存在重复标识");
					return 0;
				}
			}

			// Each form field, including the fixed host id, is copied into the task before it is
			// handled.
			RouterTask task = new RouterTask();
			task.setCardArea(cardArea);
			task.setCardCode(cardCode);
			task.setCardStyle(cardStyle);
			task.setEndDate(cardEndDate);
			task.setGate(gate);
			task.setHostId(hostId);
			task.setId(id);
			if (isNew)
				task.setTaskMethod(task.ADD);
			else
				task.setTaskMethod(task.MODIFY);
			task.setTotalFlow(totalFlow);
			getContext().handle(task);

			// Refreshing after handle lets the grid show the added or modified router.
			managePage.refreshGrid();

		}

		// Reached by every button other than a confirm that failed a check, which returns 0
		// earlier without saving.
		return 64;
	}
}
