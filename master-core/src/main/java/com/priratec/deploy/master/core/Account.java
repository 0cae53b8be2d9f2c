/*
 * Read-only broker account record; AccountService stores it keyed by broker and account.
 */
package com.priratec.deploy.master.core;

public interface Account {
	String getBroker();
	String getAccount();
	String getOwner();
	String getArea();
	Boolean isActive();
	String getSlaveId();
}
