/*
 * Carries one account archive record and an operation code to a handler of the dna framework. A
 * caller sets taskMethod to ADD or DELETE, fills the fields and passes the task to Context.handle,
 * as the services test does. For ADD the test sets only broker, account and slaveId and then reads
 * the stored id back; for DELETE it sets only id.
 */
package com.priratec.deploy.master.core;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class AccountArchiveTask extends SimpleTask {

	/**
	 * Instance constants, so they are read through an object, as in task.ADD; the value 1 has no
	 * name in this class.
	 */
	public final int ADD = 0;
	public final int DELETE = 2;
	private int taskMethod;
	public int getTaskMethod() {
		return taskMethod;
	}
	public void setTaskMethod(int taskMethod) {
		this.taskMethod = taskMethod;
	}
	/**
	 * Selects the archive that a DELETE removes; the services test leaves it unset on ADD.
	 */
	private String id;
	private String broker;
	private String account;
	private String slaveId;
	private String ip;
	private String mac;
	private String ipInfo;
	private String hdCode;
	private String driverCode;
	private String computerName;
	private String date;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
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
	public String getSlaveId() {
		return slaveId;
	}
	public void setSlaveId(String slaveId) {
		this.slaveId = slaveId;
	}
	public String getIP() {
		return ip;
	}
	public void setIP(String ip) {
		this.ip = ip;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getIPInfo() {
		return ipInfo;
	}
	public void setIPInfo(String ipInfo) {
		this.ipInfo = ipInfo;
	}
	public String getHDCode() {
		return hdCode;
	}
	public void setHDCode(String hdCode) {
		this.hdCode = hdCode;
	}
	public String getDriverCode() {
		return driverCode;
	}
	public void setDriverCode(String driverCode) {
		this.driverCode = driverCode;
	}
	public String getComputerName() {
		return computerName;
	}
	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
