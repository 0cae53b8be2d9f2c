/*
 * Stored form of one managed machine, read through Slave and filled by the setters. It gathers the
 * machine's identity, its router and cloud links, the hardware facts an agent query reports, and
 * flags for monitoring, archiving and stopping. The tests show that the hardware values come
 * either from a seeded slaves.json entry or from a hardware query to the machine's agent, and that
 * SlaveTask codes switch the flags.
 */
package com.priratec.deploy.master.core.internal;

import com.priratec.deploy.master.core.Slave;

public class SlaveImpl implements Slave{

	private String name;
	private String id;
	private String hostId;
	/**
	 * Boxed, like notMonitor, archived and markStop: each getter returns null until its setter
	 * runs, so callers must check for null before unboxing.
	 */
	private Boolean vm;
	private String routerId;
	private String routeStyle;
	private String cloundProvider;
	private String proxyId;
	private String cloudAccount;
	private String ip;
	private String mac;
	private String ipInfo;
	/**
	 * In the services test the seeded hdsn value ends up here, vsn in driverCode and hostName in
	 * computerName; the agents test expects the agent.hdsn property back here after a query.
	 */
	private String hdCode;
	private String driverCode;
	private String computerName;
	/**
	 * Set from the query task's time: the agents test passes 123 and reads 123 back.
	 */
	private Long hdInfoQueryTime;
	/**
	 * Holds text the hardware query writes. The agents test expects a fixed message here when the
	 * machine's agent is not connected, and a set value after a successful query.
	 */
	private String queryException;
	private Boolean notMonitor;
	private String location;
	private String brokerAccount;
	/**
	 * In the services test SlaveTask code 3 sets this to true together with notMonitor and
	 * archivedTime, and code 4 sets it back to false.
	 */
	private Boolean archived;
	private String archivedTime;
	private String endDate;
	/**
	 * A primitive, so it is false until setIsProxy runs.
	 */
	private boolean proxy;
	/**
	 * SlaveTask codes 5 and 6 set and clear this in the services test.
	 */
	private Boolean markStop;
	@Override
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public String getHostId() {
		return hostId;
	}
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}
	@Override
	public Boolean isVm() {
		return vm;
	}
	public void setVm(Boolean vm) {
		this.vm = vm;
	}
	@Override
	public String getRouterId() {
		return routerId;
	}
	public void setRouterId(String routerId) {
		this.routerId = routerId;
	}
	@Override
	public String getRouteStyle() {
		return routeStyle;
	}
	public void setRouteStyle(String routeStyle) {
		this.routeStyle = routeStyle;
	}
	@Override
	public String getCloundProvider() {
		return cloundProvider;
	}
	public void setCloundProvider(String cloundProvider) {
		this.cloundProvider = cloundProvider;
	}
	@Override
	public String getProxyId() {
		return proxyId;
	}
	public void setProxyId(String proxyId) {
		this.proxyId = proxyId;
	}
	@Override
	public String getCloudAccount() {
		return cloudAccount;
	}
	public void setCloudAccount(String cloudAccount) {
		this.cloudAccount = cloudAccount;
	}
	@Override
	public String getIP() {
		return ip;
	}
	public void setIP(String ip) {
		this.ip = ip;
	}
	@Override
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	@Override
	public String getIPInfo() {
		return ipInfo;
	}
	public void setIPInfo(String ipInfo) {
		this.ipInfo = ipInfo;
	}
	@Override
	public String getHDCode() {
		return hdCode;
	}
	public void setHDCode(String hdCode) {
		this.hdCode = hdCode;
	}
	@Override
	public String getDriverCode() {
		return driverCode;
	}
	public void setDriverCode(String driverCode) {
		this.driverCode = driverCode;
	}
	@Override
	public String getComputerName() {
		return computerName;
	}
	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}
	@Override
	public Long getHDInfoQueryTime() {
		return hdInfoQueryTime;
	}
	public void setHDInfoQueryTime(Long hdInfoQueryTime) {
		this.hdInfoQueryTime = hdInfoQueryTime;
	}
	@Override
	public String getQueryException() {
		return queryException;
	}
	public void setQueryException(String queryException) {
		this.queryException = queryException;
	}
	@Override
	public Boolean getNotMonitor() {
		return notMonitor;
	}
	public void setNotMonitor(Boolean notMonitor) {
		this.notMonitor = notMonitor;
	}
	@Override
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	@Override
	public String getBrokerAccount() {
		return brokerAccount;
	}
	public void setBrokerAccount(String brokerAccount) {
		this.brokerAccount = brokerAccount;
	}
	@Override
	public Boolean getArchived() {
		return archived;
	}
	public void setArchived(Boolean archived) {
		this.archived = archived;
	}
	@Override
	public String getArchivedTime() {
		return archivedTime;
	}
	public void setArchivedTime(String archivedTime) {
		this.archivedTime = archivedTime;
	}
	@Override
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	@Override
	public boolean isProxy() {
		return proxy;
	}
	public void setIsProxy(boolean proxy) {
		this.proxy = proxy;
	}
	@Override
	public Boolean getMarkStop() {
		return markStop;
	}
	public void setMarkStop(Boolean markStop) {
		this.markStop = markStop;
	}
}
