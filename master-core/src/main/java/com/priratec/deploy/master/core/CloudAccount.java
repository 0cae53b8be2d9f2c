/*
 * Read-only cloud account record with balance and balance date held as strings.
 */
package com.priratec.deploy.master.core;

public interface CloudAccount {
	String getId();
	String getName();
	String getBalance();
	String getBalanceDate();
}
