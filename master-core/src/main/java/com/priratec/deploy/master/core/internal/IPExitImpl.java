/*
 * Stored form of one exit IP, read through IPExit and filled by the setters; the services test
 * finds it by id or by IP and lists it by group id.
 */
package com.priratec.deploy.master.core.internal;

import com.priratec.deploy.master.core.IPExit;

public class IPExitImpl implements IPExit{

	private String id;
	private String ip;
	private String area;
	private String operator;
	private String mark;
	/**
	 * Named groupId here while IPExitTask calls the same value groupid, so code that copies
	 * between the two must map getGroupid to setGroupId.
	 */
	private String groupId;
	/**
	 * A primitive, so it is false until set; the services test shows the value survives a restart.
	 */
	private boolean stopflag;
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public String getIP() {
		return ip;
	}
	public void setIP(String ip) {
		this.ip = ip;
	}
	@Override
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	@Override
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	@Override
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	@Override
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	@Override
	public boolean isStopflag() {
		return stopflag;
	}
	public void setStopflag(boolean stopflag) {
		this.stopflag = stopflag;
	}
}
