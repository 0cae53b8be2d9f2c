/*
 * Carries an account, which the tests key by broker plus account, with one of four operation codes
 * to a task handler via Context.handle.
 */
package com.priratec.deploy.master.core;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class AccountTask extends SimpleTask {

	public final int ADD = 0;
	public final int MODIFY = 1;
	public final int DELETE = 2;
	/**
	 * In the services test ARCHIVE does two jobs: with active set to true and a slaveId it binds
	 * the account to that machine, and with active left false it unbinds the account and writes an
	 * archive record.
	 */
	public final int ARCHIVE = 3;
	private int taskMethod;
	public int getTaskMethod() {
		return taskMethod;
	}
	public void setTaskMethod(int taskMethod) {
		this.taskMethod = taskMethod;
	}
	private String broker;
	private String account;
	private String owner;
	private String area;
	private String slaveId;
	private boolean active;
	public String getBroker() {
		return broker;
	}
	public void setBroker(String broker) {
		this.broker = broker;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getSlaveId() {
		return slaveId;
	}
	public void setSlaveId(String slaveId) {
		this.slaveId = slaveId;
	}
	public boolean isActive() {
		return active;
	}
	public void active(boolean active) {
		this.active = active;
	}
}
