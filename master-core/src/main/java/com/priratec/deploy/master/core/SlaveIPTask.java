/*
 * Carries a machine id and an IP with an operation code to a task handler; the services test uses
 * 0 to add, 1 to set the save flag and 2 to delete.
 */
package com.priratec.deploy.master.core;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class SlaveIPTask extends SimpleTask {

	private int taskMethod;
	public int getTaskMethod() {
		return taskMethod;
	}
	public void setTaskMethod(int taskMethod) {
		this.taskMethod = taskMethod;
	}
	private String id;
	private String ip;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
}
