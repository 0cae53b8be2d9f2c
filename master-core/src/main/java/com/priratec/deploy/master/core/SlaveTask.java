/*
 * Task carrying a slave's settings for one of seven operations, picked by comparing taskMethod
 * with the ADD through MARKSTART constants. Besides fields that Slave also exposes, such as host,
 * router, route style, cloud provider, cloud account, location and archive state, it carries a
 * proxy id, a heartbeat time and an array of Router values. Every field is plain state with a
 * getter and setter; nothing is validated on set.
 */
package com.priratec.deploy.master.core;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class SlaveTask extends SimpleTask {
	/**
	 * Instance constants read through a task object, as in task.ADD; taskMethod defaults to 0, so
	 * a task whose method is never set matches ADD.
	 */
	public final int ADD = 0;
	public final int MODIFY = 1;
	public final int DELETE = 2;
	public final int ARCHIVE = 3;
	public final int REUSE = 4;
	public final int MARKSTOP = 5;
	public final int MARKSTART = 6;
	
	private int taskMethod;

	public int getTaskMethod() {
		return taskMethod;
	}

	public void setTaskMethod(int taskMethod) {
		this.taskMethod = taskMethod;
	}

	private String proxyId;

	public String getProxyId() {
		return proxyId;
	}

	public void setProxyId(String proxyId) {
		this.proxyId = proxyId;
	}

	private Long heartBeatTime;

	public Long getHeartBeatTime() {
		return heartBeatTime;
	}

	public void setHeartBeatTime(Long heartBeatTime) {
		this.heartBeatTime = heartBeatTime;
	}

	/**
	 * isVM backs two accessor pairs, getIsVM/setIsVM and isVm/setVm, so either pair reads and
	 * writes the same value.
	 */
	private Boolean isVM;

	public Boolean getIsVM() {
		return isVM;
	}

	public void setIsVM(Boolean isVM) {
		this.isVM = isVM;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String hostId;

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public Boolean isVm() {
		return isVM;
	}

	public void setVm(Boolean isVM) {
		this.isVM = isVM;
	}

	private String routerId;

	public String getRouterId() {
		return routerId;
	}

	public void setRouterId(String routerId) {
		this.routerId = routerId;
	}

	private String routeStyle;

	public String getRouteStyle() {
		return routeStyle;
	}

	public void setRouteStyle(String routeStyle) {
		this.routeStyle = routeStyle;
	}

	private String cloundProvider;

	public String getCloundProvider() {
		return cloundProvider;
	}

	public void setCloundProvider(String cloundProvider) {
		this.cloundProvider = cloundProvider;
	}

	/**
	 * The array reference is stored as given, so later changes the caller makes to its elements
	 * show through getRouters.
	 */
	private Router[] routers;

	public Router[] getRouters() {
		return routers;
	}

	public void setRouters(Router[] routers) {
		this.routers = routers;
	}

	private Boolean notMonitor;

	public Boolean getNotMonitor() {
		return notMonitor;
	}

	public void setNotMonitor(Boolean notMonitor) {
		this.notMonitor = notMonitor;
	}

	private String cloudAccount;

	public String getCloudAccount() {
		return cloudAccount;
	}

	public void setCloudAccount(String cloudAccount) {
		this.cloudAccount = cloudAccount;
	}

	/**
	 * These travel exactly as set; archived is a boxed Boolean and stays null until setArchived is
	 * called.
	 */
	private String location;
	private String brokerAccount;
	private Boolean archived;
	private String archivedTime;
	private String endDate;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBrokerAccount() {
		return brokerAccount;
	}

	public void setBrokerAccount(String brokerAccount) {
		this.brokerAccount = brokerAccount;
	}

	public Boolean getArchived() {
		return archived;
	}

	public void setArchived(Boolean archived) {
		this.archived = archived;
	}

	public String getArchivedTime() {
		return archivedTime;
	}

	public void setArchivedTime(String archivedTime) {
		this.archivedTime = archivedTime;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Primitive, so unlike the boxed flags above it defaults to false and can never be null.
	 */
	private boolean isProxy;

	public void setIsProxy(boolean isProxy) {
		this.isProxy = isProxy;
	}

	public boolean isProxy() {
		return isProxy;
	}
}
