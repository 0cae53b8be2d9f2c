/*
 * Stored form of one cloud account, read through CloudAccount and filled by the setters; the tests
 * find it by id.
 */
package com.priratec.deploy.master.core.internal;

import com.priratec.deploy.master.core.CloudAccount;

public class CloudAccountImpl implements CloudAccount{

	private String id;
	private String name;
	/**
	 * Kept as text; the tests store and compare it as a string, and nothing here parses it.
	 */
	private String balance;
	private String balanceDate;
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	@Override
	public String getBalanceDate() {
		return balanceDate;
	}
	public void setBalanceDate(String balanceDate) {
		this.balanceDate = balanceDate;
	}
}
