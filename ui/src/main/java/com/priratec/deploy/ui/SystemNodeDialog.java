/*
 * Adds a system node of the manage page's type. The combo lists enabled servers sorted by name as
 * "name @address", optionally leaving out servers that already have a node of that type. On button
 * 256 it checks both fields, takes the address after "@", parses the port, runs AddSystemNodeTask
 * synchronously and then calls managePage.refreshTable. Each error shows an alert and returns 0;
 * otherwise 64 is returned.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.core.Filter;
import com.jiuqi.dna.ui.custom.combo.ComboList;
import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.core.entity.ServerInfo;
import com.priratec.deploy.core.entity.SystemNodeInfo;
import com.priratec.deploy.core.task.AddSystemNodeTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemNodeDialog extends StyledWindow {

	private ComboList addressText;
	private Text portText;

	private SystemNodeManagePage managePage;

	public SystemNodeDialog(final SystemNodeManagePage managePage, boolean notFilterServer) {
		super(null, managePage, 64, 768);
		setSize(350, 135);
		setTitle("系统节点信息");

		Composite contentArea = getContentArea();
		GridLayout gl = new GridLayout(2);
		gl.verticalSpacing = 15;
		gl.marginTop = 20;
		gl.marginRight = 15;
		gl.marginLeft = 15;
		contentArea.setLayout(gl);

		Label label = new Label(contentArea);
		label.setText("服务器地址：");
		Set<String> existNames = new HashSet<String>();
		// When notFilterServer is true, existNames stays empty and every enabled server is listed.
		if (!notFilterServer) {
			List<SystemNodeInfo> systemNodeList = getContext().getList(SystemNodeInfo.class, new Filter<SystemNodeInfo>() {
				public boolean accept(SystemNodeInfo item) {
					return item.getType().equals(managePage.type);
				}
			});
			for (SystemNodeInfo info : systemNodeList) {
				existNames.add(info.getAddress());
			}
		}
		addressText = new ComboList(contentArea);
		addressText.setEditable(false);
		List<ServerInfo> serverList = getContext().getList(ServerInfo.class);
		Collections.sort(serverList, new Comparator<ServerInfo>() {
			public int compare(ServerInfo o1, ServerInfo o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		for (ServerInfo serverInfo : serverList) {
			// A null state counts as not enabled.
			if (serverInfo.getState() != null && serverInfo.getState() && !existNames.contains(serverInfo.getAddress())) {
				addressText.addItem(serverInfo.getName() + " @" + serverInfo.getAddress());
			}
		}
		addressText.setLayoutData(GridData.INS_FILL_HORIZONTAL);

		label = new Label(contentArea);
		label.setText("端口：");
		portText = new Text(contentArea);
		portText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		// Accepts an optional sign and no leading zeros: "8080" and "-1" pass, "08" does not.
		portText.setRegExp("^[+-]?((0)|([1-9]\\d*))$");

		this.managePage = managePage;
	}

	protected int handleButtonPressed(int buttonType) {
		if (buttonType == 256) {
			String address = StringUtils.trim(addressText.getText());
			if (StringUtils.isEmpty(address)) {
				MessageDialog.alert("服务器地址不能为空");
				return 0;
			}
			if (StringUtils.isEmpty(StringUtils.trim(portText.getText()))) {
				MessageDialog.alert("端口不能为空");
				return 0;
			}

			// "srv @host1" gives "host1"; text without "@" has index -1 and is kept whole.
			address = address.substring(address.indexOf("@") + 1).trim();
			try {
				// parseInt can still throw for digits beyond the int range; the catch below turns
				// that, or a failing task, into an alert.
				int port = Integer.parseInt(StringUtils.trim(portText.getText()));
				getContext().handle(new AddSystemNodeTask(managePage.type, address, port));
				managePage.refreshTable(address, port, "");
			} catch (Throwable t) {
				MessageDialog.alert(t.getMessage());
				return 0;
			}
		}
		return 64;
	}

}
