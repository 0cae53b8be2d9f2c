/*
 * Task naming a slave by id and a vmName; both are null until their setters are called.
 */
package com.priratec.deploy.master.core;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class ResetNetworkTask extends SimpleTask {

	private String slaveId;
	private String vmName;
	
	public String getSlaveId() {
		return slaveId;
	}
	public void setSlaveId(String slaveId) {
		this.slaveId = slaveId;
	}
	public String getVmName() {
		return vmName;
	}
	public void setVmName(String vmName) {
		this.vmName = vmName;
	}
}
