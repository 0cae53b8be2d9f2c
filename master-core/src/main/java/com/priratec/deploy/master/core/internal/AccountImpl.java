/*
 * Stored form of one account, exposed read-only through Account; the tests look it up by broker
 * and account together.
 */
package com.priratec.deploy.master.core.internal;

import com.priratec.deploy.master.core.Account;

public class AccountImpl implements Account{

	private String broker;
	private String account;
	private String owner;
	private String area;
	private String slaveId;
	/**
	 * Boxed, so isActive returns null until active is called, and a caller that unboxes it, as
	 * assertTrue does, then throws NullPointerException.
	 */
	private Boolean active;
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
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	@Override
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	@Override
	public String getSlaveId() {
		return slaveId;
	}
	public void setSlaveId(String slaveId) {
		this.slaveId = slaveId;
	}
	@Override
	public Boolean isActive() {
		return active;
	}
	public void active(Boolean active) {
		this.active = active;
	}
}
