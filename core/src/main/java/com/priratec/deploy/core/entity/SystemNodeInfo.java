/*
 * Read-only view of one system node, tied to a server through its address.
 */
package com.priratec.deploy.core.entity;

public interface SystemNodeInfo{
	
	String getAddress();
	
	String getName();
	
	int getPort();
	
	String getType();
	
	String getProcessId();
	
	String getPackageName();
	
	boolean getState();
	
	String getStartTime();
}
