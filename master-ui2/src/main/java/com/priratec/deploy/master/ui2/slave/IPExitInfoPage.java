/*
 * Form page for adding or editing one exit IP inside a group. The constructor builds name, IP and
 * remark fields. It reads "groupid", "type", "tabFGroup" and, for modify, "info" from the map,
 * then registers a button listener. On a confirming button the listener checks the fields, sends
 * an IPExitTask for the add or modify, then bubbles a RefreshGridMessage carrying the tab's group.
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
import com.priratec.deploy.master.core.IPExit;
import com.priratec.deploy.master.core.IPExitGroup;
import com.priratec.deploy.master.core.IPExitTask;
import com.priratec.deploy.master.core.ProxyIPBean;
import com.priratec.deploy.master.ui2.message.RefreshGridMessage;

import java.util.Map;

public class IPExitInfoPage extends Page {
	private Text idTxt;// ip名称
	private Text ipTxt;// ip地址信息
	private Text markTxt;// 备注

	private String groupid;// 所属out IP分组
	private IPExitGroup tabFGroup;
	private String type;// 操作类型
	private IPExit ips;// 待修改的ip信息

	/**
	 * Only calls super: it builds no fields and registers no listener.
	 */
	public IPExitInfoPage(Composite parent) {
		super(parent);
	}

	public IPExitInfoPage(Composite parent, Map<String, Object> map) {
		super(parent);
		GridLayout gl = new GridLayout(2);
		gl.marginTop = 10;
		gl.marginLeft = 20;
		gl.marginRight = 20;
		gl.horizontalSpacing = 5;
		this.setLayout(gl);

		Label lab2 = new Label(this);
		lab2.setText("名称：");
		idTxt = new Text(this);
		Label lab3 = new Label(this);
		lab3.setText("IP地址：");
		ipTxt = new Text(this);
		Label lab4 = new Label(this);
		lab4.setText("备注：");
		markTxt = new Text(this, 578);

		groupid = (String) map.get("groupid");
		type = (String) map.get("type");
		tabFGroup = (IPExitGroup) map.get("tabFGroup");

		// Only the "modify" type loads the existing entry from "info" and prefills the form.
		if (type.equals("modify")) {
			ips = (IPExit) map.get("info");
			initEdit(ips);
		}

		reg();
	}

	/**
	 * Name and IP are locked when editing, so only the remark can change. The saved task still
	 * takes its id and group from the stored entry.
	 */
	private void initEdit(IPExit ip) {
		idTxt.setEnabled(false);
		idTxt.setText(ip.getId());

		ipTxt.setEnabled(false);
		ipTxt.setText(ip.getIP());

		markTxt.setText(ip.getMark());
	}

	// 添加子页面监听
	private void reg() {
		getContext().regMessageListener(TemplateWindow.ButtonMessage.class, new MessageListener<TemplateWindow.ButtonMessage>() {

			@Override
			public void onMessage(Situation context, TemplateWindow.ButtonMessage message,
					MessageTransmitter<TemplateWindow.ButtonMessage> transmitter) {
				if (message.buttonType == 8192
						|| message.buttonType == 256) {

					// 判断名称、IP地址框是否为空
					if (StringUtils.isEmpty(idTxt.getText())) {

						MessageDialog.alert("名称不能为空！");
						message.closeWindow = false;
					} else if (StringUtils.isEmpty(ipTxt.getText())) {

						MessageDialog.alert("IP不能为空！");
						message.closeWindow = false;
					} else {

						IPExitTask task = new IPExitTask();
						task.setIP(ipTxt.getText());
						task.setId(idTxt.getText());
						task.setMark(markTxt.getText());

						// 判断操作类型（新增还是修改）
						if (type.equals("new")) {
							// 判断id是否重复
							IPExit ip = getContext().find(IPExit.class, idTxt.getText());
							if (ip != null) {
								MessageDialog.alert("名称重复，不能使用");
								message.closeWindow = false;
								return;
							}

							// 判断ip是否重复
							ProxyIPBean ipBean = new ProxyIPBean();
							ipBean.setIp(ipTxt.getText());
							IPExit ipExit = getContext().find(IPExit.class, ipBean);
							if (ipExit != null) {
								MessageDialog.alert("IP地址重复，不能使用");
								message.closeWindow = false;
								return;
							}
							// New entries join the group id passed in the map and use task method
							// 0. Edits use method 1, with id and group copied from the original
							// entry.
							task.setGroupid(groupid);
							task.setTaskMethod(0);
						} else {
							task.setId(ips.getId());
							task.setGroupid(ips.getGroupId());
							task.setTaskMethod(1);
						}

						getContext().handle(task);
						// As in the group page, the refresh carries the tab's group rather than
						// the edited entry.
						RefreshGridMessage refresh = new RefreshGridMessage();
						refresh.setIpExitGroup(tabFGroup);
						getContext().bubbleMessage(refresh);
					}
				}
			}
		});
	}
}
