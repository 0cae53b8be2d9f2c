/*
 * Static helpers that act on a server from the current display's context: opening a remote-desktop
 * browser tab, and running or closing its VNC service through tasks. Each one acts only when the
 * server's state is true and otherwise alerts that the server is offline.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.ui.wt.widgets.Display;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.core.entity.LoginInfo;
import com.priratec.deploy.core.entity.ServerInfo;
import com.priratec.deploy.core.task.CloseVNCTask;
import com.priratec.deploy.core.task.RunVNCTask;
import com.priratec.deploy.core.task.VNCNotifyConnectTask;

public class VNCTools {
	public static final void openVNCWindow(ServerInfo serverInfo) {
		// Boolean.TRUE.equals treats a null state as offline.
		if (Boolean.TRUE.equals(serverInfo.getState())) {
			try {
				// The browser host comes from the vncServer system property, falling back to
				// consoleServer when that is empty or unset; both branches build the link on port
				// 8443 under the guacamole client path.
				String vncServer = System.getProperty("vncServer");
				if (StringUtils.isEmpty(vncServer)) {
					vncServer = System.getProperty("consoleServer");
				}

				LoginInfo loginInfo = Display.getCurrent().getSituation()
						.find(LoginInfo.class);

				String url;
				// For the user "super" on servers whose names contain one of the listed markers, a
				// fixed client id is used. Otherwise the notify task is handled first, and the VNC
				// id it returns selects the client.
				if (loginInfo.getUserName().equals("super")
						&& (serverInfo.getName().indexOf("演示节点甲") != -1
								|| serverInfo.getName().indexOf("演示节点乙") != -1 || serverInfo
								.getName().indexOf("演示客户") != -1)) {
					url = "https://" + vncServer
							+ ":8443/guacamole/#/client/cG9xdDYCYwBub2A1dGg=";

					Display.getCurrent().openUrl(url, null);
				} else {
					VNCNotifyConnectTask task = new VNCNotifyConnectTask(
							serverInfo.getAddress());
					Display.getCurrent().getSituation().handle(task);

					url = "https://" + vncServer
							+ ":8443/guacamole/#/client/" + task.getVncId();

					Display.getCurrent().openUrl(url, null);
				}

			} catch (Exception e) {
				// Any exception from the lookup, the task or opening the link is reported by its
				// message.
				MessageDialog.alert(e.getMessage());
			}
		} else
			MessageDialog.alert("服务器未上线");
	}

	public static final void runVNC(ServerInfo serverInfo) {
		if (serverInfo.getState()) {
			Display.getCurrent().getSituation()
					.handle(new RunVNCTask(serverInfo.getAddress()));
		} else
			MessageDialog.alert("服务器未上线");
	}

	public static final void closeVNC(ServerInfo serverInfo) {
		if (serverInfo.getState()) {
			Display.getCurrent().getSituation()
					.handle(new CloseVNCTask(serverInfo.getAddress()));
		} else
			MessageDialog.alert("服务器未上线");
	}
}
