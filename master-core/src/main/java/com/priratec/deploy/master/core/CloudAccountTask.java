/*
 * Carries a cloud account's id, name and balance text with an ADD, MODIFY or DELETE code to a task
 * handler via Context.handle.
 */
package com.priratec.deploy.master.core;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class CloudAccountTask extends SimpleTask {

	/**
	 * In the services test a second ADD with an existing id leaves the stored name unchanged,
	 * while MODIFY overwrites the stored fields.
	 */
	public final int ADD = 0;
	public final int MODIFY = 1;
	public final int DELETE = 2;
	private int taskMethod;
	public int getTaskMethod() {
		return taskMethod;
	}
	public void setTaskMethod(int taskMethod) {
		this.taskMethod = taskMethod;
	}
	private String id;
	private String name;
	private String balance;
	private String balanceDate;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getBalanceDate() {
		return balanceDate;
	}
	public void setBalanceDate(String balanceDate) {
		this.balanceDate = balanceDate;
	}
}
