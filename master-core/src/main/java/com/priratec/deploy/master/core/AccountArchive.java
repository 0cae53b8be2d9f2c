/*
 * Read-only archive record of an account's former slave binding, with that slave's identifying
 * fields and the archive date.
 */
package com.priratec.deploy.master.core;

public interface AccountArchive {
	String getId();
	String getBroker();
	String getAccount();
	String getSlaveId();
	String getIP();
	String getMac();
	String getIPInfo();
	String getHDCode();
	String getDriverCode();
	String getComputerName();
	String getDate();
}
