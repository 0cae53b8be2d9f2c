/*
 * Carries one exit IP entry and an operation code to a task handler via Context.handle. No codes
 * are named here; the services test uses 0 to add an entry and 3 to set the stop flag of an
 * existing id.
 */
package com.priratec.deploy.master.core;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class IPExitTask extends SimpleTask {

	private int taskMethod;
	public int getTaskMethod() {
		return taskMethod;
	}
	public void setTaskMethod(int taskMethod) {
		this.taskMethod = taskMethod;
	}
	private String id;
	private String ip;
	private String area;
	private String operator;
	private String mark;
	/**
	 * The group this IP is listed under; the services test lists exit IPs by this value.
	 */
	private String groupid;
	/**
	 * A primitive, so it is false unless set.
	 */
	private boolean stopflag;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIP() {
		return ip;
	}
	public void setIP(String ip) {
		this.ip = ip;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public boolean isStopflag() {
		return stopflag;
	}
	public void setStopflag(boolean stopflag) {
		this.stopflag = stopflag;
	}
}
