/*
 * Takes one proxy address and, on a confirming button, queues a proxy-center change task for every
 * listed slave with a usable IP. The slaves are read from the context's SlaveIP list when the
 * button is pressed, not when the page is built. Each task goes through asyncHandle, and nothing
 * waits for any of them to finish.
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
import com.priratec.deploy.core.task.ChangeProxyCenterTask;
import com.priratec.deploy.master.core.SlaveIP;

import java.util.List;

public class ChangeAllProxyCenterPage extends Page {

	private Text txtIP;

	public ChangeAllProxyCenterPage(Composite parent) {
		super(parent);

		GridLayout gl = new GridLayout(2);
		gl.marginTop = 10;
		gl.marginLeft = 20;
		gl.marginRight = 20;
		gl.horizontalSpacing = 5;
		this.setLayout(gl);

		Label label = new Label(this);
		label.setText("代理IP地址：");

		txtIP = new Text(this);

		// The listener is registered in the constructor, so it hears every button message the
		// window sends for the life of this page's context.
		regMessageListener();
	}

	private void regMessageListener() {
		getContext().regMessageListener(TemplateWindow.ButtonMessage.class,
				new MessageListener<TemplateWindow.ButtonMessage>() {

					@Override
					public void onMessage(Situation context, TemplateWindow.ButtonMessage message,
							MessageTransmitter<TemplateWindow.ButtonMessage> transmitter) {

						// Only button types 256 and 8192 act. A blank or whitespace-only address
						// shows an alert and clears closeWindow, and no task is queued.
						if (message.buttonType == 256 || message.buttonType == 8192) {
							if (txtIP.getText() == null || txtIP.getText().trim().equals("")) {
								MessageDialog.alert("代理中心不能为空");
								message.closeWindow = false;
							} else {
								List<SlaveIP> lists = getContext().getList(SlaveIP.class);
								if (lists.size() > 0) {
									for (SlaveIP slaveIP : lists) {
										// Entries whose IP is null or at most one character long
										// are skipped. Each task is keyed by the slave's id, which
										// fills both the address and the username.
										if (slaveIP.getIp() == null || slaveIP.getIp().length() <= 1) {
											continue;
										}
										ChangeProxyCenterTask task = new ChangeProxyCenterTask();
										task.setProxyIP(txtIP.getText().trim());
										task.setAddress(slaveIP.getId());
										task.setUsername(slaveIP.getId());
										getContext().asyncHandle(task);
									}
								}
							}
						}
					}
				});
	}
}
