/*
 * Asks the agent on slaveId's machine for the used flow of each gate in gates. The routers map
 * ties each gate to the router id whose record receives the result, and time becomes that router's
 * flow query time, as the agents test checks.
 */
package com.priratec.deploy.master.core;

import com.jiuqi.dna.core.invoke.SimpleTask;

import java.util.Map;

public class QueryFlowTask extends SimpleTask {

	private String slaveId;
	private String[] gates;
	private Long time;
	private Map<String, String> routers;
	public String getSlaveId() {
		return slaveId;
	}
	public void setSlaveId(String slaveId) {
		this.slaveId = slaveId;
	}
	public String[] getGates() {
		return gates;
	}
	public void setGates(String[] gates) {
		this.gates = gates;
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}
	public Map<String, String> getRouters() {
		return routers;
	}
	public void setRouters(Map<String, String> routers) {
		this.routers = routers;
	}
}
