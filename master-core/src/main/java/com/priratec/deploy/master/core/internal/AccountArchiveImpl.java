/*
 * Stored form of one account archive, exposed read-only through AccountArchive while the setters
 * stay on this class for the code that builds it. Archiving a bound account copies the machine's
 * computer name, HD code, driver code and IP into it, as the services test asserts.
 */
package com.priratec.deploy.master.core.internal;

import com.priratec.deploy.master.core.AccountArchive;

public class AccountArchiveImpl implements AccountArchive{

	/**
	 * The services test finds this is 32 characters long when an account is archived; DELETE tasks
	 * pick the record by this value.
	 */
	private String id;
	private String broker;
	private String account;
	/**
	 * Keeps the machine the account was bound to at archive time, even after the account itself
	 * has been unbound.
	 */
	private String slaveId;
	private String ip;
	private String mac;
	private String ipInfo;
	private String hdCode;
	private String driverCode;
	private String computerName;
	private String date;
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public String getBroker() {
		return broker;
	}
	public void setBroker(String broker) {
		this.broker = broker;
	}
	@Override
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	@Override
	public String getSlaveId() {
		return slaveId;
	}
	public void setSlaveId(String slaveId) {
		this.slaveId = slaveId;
	}
	@Override
	public String getIP() {
		return ip;
	}
	public void setIP(String ip) {
		this.ip = ip;
	}
	@Override
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	@Override
	public String getIPInfo() {
		return ipInfo;
	}
	public void setIPInfo(String ipInfo) {
		this.ipInfo = ipInfo;
	}
	@Override
	public String getHDCode() {
		return hdCode;
	}
	public void setHDCode(String hdCode) {
		this.hdCode = hdCode;
	}
	@Override
	public String getDriverCode() {
		return driverCode;
	}
	public void setDriverCode(String driverCode) {
		this.driverCode = driverCode;
	}
	@Override
	public String getComputerName() {
		return computerName;
	}
	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}
	@Override
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
