/*
 * Builds a two-column form page that collects an IP and a second value, the second prefilled from
 * the "address" entry of the map passed in. When a matching window button message arrives, it
 * sends a ChangeProxyCenterTask built from those values. The constructor lays out the widgets and
 * registers the listener last, so the text fields exist before any message can reach it. Only the
 * IP is checked: if it is blank, closing is blocked; otherwise the task is queued asynchronously.
 */
package com.priratec.deploy.ui;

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

import java.util.Map;

public class ChangeProxyCenterPage extends Page{

    private Text txtIP;
    private Text txtID;
    /**
     * Read once from the map's "address" entry. It is sent with the task and also used as the
     * initial text of txtID.
     */
    private String address;

    public ChangeProxyCenterPage(Composite parent, Map<String, Object> maps) {
        super(parent);

        GridLayout gl = new GridLayout(2);
        gl.marginTop = 10;
        gl.marginLeft = 20;
        gl.marginRight = 20;
        gl.horizontalSpacing = 5;
        this.setLayout(gl);

        this.address = (String) maps.get("address");

        Label label = new Label(this);
        label.setText("IP地址：");
        txtIP = new Text(this);

        Label label2 = new Label(this);
        label2.setText("用户名：");
        txtID = new Text(this);
        txtID.setText(address);

        this.regMessageListener();
    }

    private void regMessageListener() {
        this.getContext().regMessageListener(TemplateWindow.ButtonMessage.class, new MessageListener<TemplateWindow.ButtonMessage>() {
            @Override
            public void onMessage(Situation context, TemplateWindow.ButtonMessage message, MessageTransmitter<TemplateWindow.ButtonMessage> transmitter) {
                // Only button types 256 and 8192 trigger the task; the listener does nothing for
                // any other button message.
                if (message.buttonType == 256 || message.buttonType == 8192) {
                    if (txtIP.getText().trim().isEmpty()) {
                        MessageDialog.alert("不能为空");
                        // Clearing closeWindow keeps the window open so the user can fill in the
                        // IP.
                        message.closeWindow = false;
                        return;
                    }
                    ChangeProxyCenterTask task = new ChangeProxyCenterTask();
                    task.setAddress(address);
                    // The value sent as the user name is the trimmed txtID text, so an edit of the
                    // prefilled address is what reaches the task.
                    task.setUsername(txtID.getText().trim());
                    task.setProxyIP(txtIP.getText().trim());
                    // asyncHandle does not wait, so the window can close before the task finishes
                    // and no outcome is reported here.
                    getContext().asyncHandle(task);
                }
            }
        });
    }
}
