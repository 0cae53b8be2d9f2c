/*
 * Carries an IP exit group in a message that the edit pages bubble up after saving.
 */
package com.priratec.deploy.master.ui2.message;

import com.priratec.deploy.master.core.IPExitGroup;

public class RefreshGridMessage {
	private IPExitGroup ipExitGroup;

	public IPExitGroup getIpExitGroup() {
		return ipExitGroup;
	}

	public void setIpExitGroup(IPExitGroup ipExitGroup) {
		this.ipExitGroup = ipExitGroup;
	}

}
