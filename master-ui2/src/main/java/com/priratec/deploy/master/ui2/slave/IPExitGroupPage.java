/*
 * Form page for adding or modifying an IP exit group under a parent group. The constructor reads
 * "type", "tabFGroup" and, for modify, "tableGroup" from the map. It picks the field labels by the
 * parent's name and registers a button listener. On a confirming button the listener checks the
 * fields, sends an IPExitGroupTask, then bubbles a RefreshGridMessage for the parent group.
 */
package com.priratec.deploy.master.ui2.slave;

import com.jiuqi.dna.core.situation.MessageListener;
import com.jiuqi.dna.core.situation.MessageTransmitter;
import com.jiuqi.dna.core.situation.Situation;
import com.jiuqi.dna.ui.template.launch.TemplateWindow;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Page;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.master.core.IPExitGroup;
import com.priratec.deploy.master.core.IPExitGroupTask;
import com.priratec.deploy.master.ui2.message.RefreshGridMessage;

import java.util.Map;

public class IPExitGroupPage extends Page {
	private Text idTxt;// 出口ip分组标识
	private Text nameTxt;// 出口ip分组名称

	private String type;// 操作类型

	private IPExitGroup tableGroup;// 待修改的出口ip分组
	private IPExitGroup tabFGroup;

	/**
	 * Only calls super: it builds no fields and registers no listener.
	 */
	public IPExitGroupPage(Composite parent) {
		super(parent);
	}

	public IPExitGroupPage(Composite parent, Map<String, Object> map) {
		super(parent);
		GridLayout gl = new GridLayout(2);
		gl.marginTop = 10;
		gl.marginLeft = 20;
		gl.marginRight = 20;
		gl.horizontalSpacing = 5;
		this.setLayout(gl);
		type = (String) map.get("type");
		tabFGroup = (IPExitGroup) map.get("tabFGroup");
		// Only the label text differs between the three branches. Each branch creates the same id
		// and name fields, so later code can use idTxt and nameTxt whichever branch ran.
		if (tabFGroup.getName().equals("云账户")) {
			Label lab1 = new Label(this);
			lab1.setText("云账户标识：");
			idTxt = new Text(this);
			Label lab2 = new Label(this);
			lab2.setText("云账户名称：");
			nameTxt = new Text(this);
		} else if (tabFGroup.getName().equals("IP盒子")) {
			Label lab1 = new Label(this);
			lab1.setText("IP盒子标识：");
			idTxt = new Text(this);
			Label lab2 = new Label(this);
			lab2.setText("IP盒子名称：");
			nameTxt = new Text(this);
		} else {
			Label lab1 = new Label(this);
			lab1.setText("分组标识：");
			idTxt = new Text(this);
			Label lab2 = new Label(this);
			lab2.setText("分组名称：");
			nameTxt = new Text(this);
		}

		// Any type other than "modify" is treated as an add. In modify mode the id field is
		// disabled because it identifies the group being changed.
		if (type.equals("modify")) {
			tableGroup = (IPExitGroup) map.get("tableGroup");
			idTxt.setEnabled(false);
			idTxt.setText(tableGroup.getId());

			nameTxt.setText(tableGroup.getName());

		}
		reg();
	}

	// 添加子页面监听
	private void reg() {
		getContext().regMessageListener(TemplateWindow.ButtonMessage.class, new MessageListener<TemplateWindow.ButtonMessage>() {

			@Override
			public void onMessage(Situation context, TemplateWindow.ButtonMessage message,
					MessageTransmitter<TemplateWindow.ButtonMessage> transmitter) {
				// An empty name or id shows an alert, clears closeWindow and sends nothing. The
				// field text is used untrimmed.
				if (message.buttonType == 8192
						|| message.buttonType == 256) {

					// 判断是否为空
					if (StringUtils.isEmpty(nameTxt.getText()) || StringUtils.isEmpty(idTxt.getText())) {

						MessageDialog.alert("标识和名称不能为空！");
						message.closeWindow = false;
					} else {
						IPExitGroupTask task = new IPExitGroupTask();
						task.setId(idTxt.getText());
						task.setName(nameTxt.getText());
						if (type.equals("modify")) {
							task.setTaskMethod(task.MODIFY);
						} else {
							// 判断id是否重复
							IPExitGroup ipgGroup = getContext().find(IPExitGroup.class, idTxt.getText());
							if (ipgGroup != null) {
								MessageDialog.alert("分组标识重复，不能使用");
								message.closeWindow = false;
								return;
							}
							task.setPaientid(tabFGroup.getId());
							task.setTaskMethod(task.ADD);
						}
						getContext().handle(task);
						// For both add and modify, the refresh carries the parent group, not the
						// edited one.
						RefreshGridMessage refresh = new RefreshGridMessage();
						refresh.setIpExitGroup(tabFGroup);
						getContext().bubbleMessage(refresh);
					}

				}
			}
		});
	}
}
