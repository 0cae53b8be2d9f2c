/*
 * Stored form of a machine's IP entry, read through SlaveIP and filled by the setters.
 */
package com.priratec.deploy.master.core.internal;

import com.priratec.deploy.master.core.SlaveIP;

public class SlaveIPImpl implements SlaveIP{

	private String id;
	private String ip;
	/**
	 * False until set; SlaveIPTask code 1 sets it in the services test, and the value survives a
	 * restart.
	 */
	private boolean saveflag;
	/**
	 * Boxed, so it is null until set.
	 */
	private Long createTime;
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	@Override
	public boolean isSaveflag() {
		return saveflag;
	}
	public void setSaveflag(boolean saveflag) {
		this.saveflag = saveflag;
	}
	@Override
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
