/*
 * Lookup key for context.find and getList: the tests fill only ip or only name to locate exit IPs,
 * exit groups and machine IPs.
 */
package com.priratec.deploy.master.core;

public class ProxyIPBean{

	private String ip;
	private String name;
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
