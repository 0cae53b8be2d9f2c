/*
 * Read-only view of one managed server, keyed by address, with state reported by its agent.
 */
package com.priratec.deploy.core.entity;

public interface ServerInfo{
	/**
	 * 主键
	 */
	String getAddress();
	
	String getName();
	
	Boolean getState();

	String getIp();
	
	String getMac();
	
	String getInfo();
	
	String getVncState();
	
	String getProxy();
	
	String getHost();
	
	String getRouter();
	
	String getProxifierPid();
	
	String getProxifierIP();
}
