/*
 * Read-only slave record linking a machine to its host, router, proxy, cloud provider and cloud
 * account, with identifying fields and monitoring, archive and stop marks; AccountService looks
 * one up by slave id when archiving an account.
 */
package com.priratec.deploy.master.core;

public interface Slave {
	public String getName();

	public String getId();

	public String getHostId();

	/**
	 * Boolean-valued getters here are boxed, so callers must allow for null before unboxing;
	 * isProxy is the only primitive one.
	 */
	public Boolean isVm();

	public String getRouterId();

	public String getRouteStyle();

	public String getCloundProvider();

	public String getProxyId();

	public String getCloudAccount();

	public String getIP();

	public String getMac();

	public String getIPInfo();

	public String getHDCode();

	public String getDriverCode();

	public String getComputerName();

	public Long getHDInfoQueryTime();

	public String getQueryException();

	public Boolean getNotMonitor();

	public String getLocation();

	public String getBrokerAccount();

	public Boolean getArchived();

	public String getArchivedTime();

	public String getEndDate();

	public boolean isProxy();

	public Boolean getMarkStop();
}
