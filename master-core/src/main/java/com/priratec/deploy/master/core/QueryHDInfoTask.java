/*
 * Task naming a slave by id with a query time as a boxed Long, which stays null until
 * setHDInfoQueryTime is called.
 */
package com.priratec.deploy.master.core;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class QueryHDInfoTask extends SimpleTask {

	private String slaveId;
	private Long hdinfoQueryTime;
	
	public String getSlaveId() {
		return slaveId;
	}
	public void setSlaveId(String slaveId) {
		this.slaveId = slaveId;
	}
	
	public Long getHDInfoQueryTime() {
		return hdinfoQueryTime;
	}
	public void setHDInfoQueryTime(Long hdinfoQueryTime) {
		this.hdinfoQueryTime = hdinfoQueryTime;
	}
}
