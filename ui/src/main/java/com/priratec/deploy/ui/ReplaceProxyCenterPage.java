/*
 * Shows one multi-line text field and reacts to the hosting template window's button messages. On
 * button type 256 or 8192 it rejects empty content and keeps the window open; otherwise it sends a
 * ReplaceProxyCenterTask carrying the address from the constructor map and the entered text. The
 * task is handled asynchronously.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.core.situation.MessageListener;
import com.jiuqi.dna.core.situation.MessageTransmitter;
import com.jiuqi.dna.core.situation.Situation;
import com.jiuqi.dna.ui.template.launch.TemplateWindow;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Page;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.priratec.deploy.core.task.ReplaceProxyCenterTask;

import java.util.Map;

public class ReplaceProxyCenterPage extends Page {

	private Text txtContents;
	/**
	 * Read from the map's "address" key and passed unchanged to the task; it is null if the key is
	 * absent.
	 */
	private String address;

	public ReplaceProxyCenterPage(Composite parent, Map<String, Object> maps) {
		super(parent);

		GridLayout gl = new GridLayout(2);
		gl.marginTop = 10;
		gl.marginLeft = 20;
		gl.marginRight = 20;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 5;
		setLayout(gl);
		
		address = (String)maps.get("address");

		Label label = new Label(this);
		label.setText("内容：");
		txtContents = new Text(this, 578);
		txtContents.setLayoutData(GridData.INS_FILL_BOTH);
		
		// Registered last so txtContents exists before any message arrives.
		regMessageListener();
	}
	private void regMessageListener(){
		getContext().regMessageListener(TemplateWindow.ButtonMessage.class, new MessageListener<TemplateWindow.ButtonMessage>() {
			public void onMessage(Situation context, TemplateWindow.ButtonMessage message, MessageTransmitter<TemplateWindow.ButtonMessage> transmitter) {
				// Other button types get no handling here.
				if(message.buttonType == 256 || message.buttonType == 8192){
					if(txtContents.getText().trim().length() == 0){
						MessageDialog.alert("不能为空");
						message.closeWindow = false; //防止关闭页面
						return;
					}
					ReplaceProxyCenterTask task = new ReplaceProxyCenterTask();
					task.setAddress(address);
					task.setContent(txtContents.getText());
					// The page does not wait for the task or check its outcome.
					getContext().asyncHandle(task);
				}
			}
		});
	}
}
