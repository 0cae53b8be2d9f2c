/*
 * Stored form of one exit IP group, read through IPExitGroup. The services test lists groups by
 * paientid and uses the empty GUID string for the seeded top-level groups.
 */
package com.priratec.deploy.master.core.internal;

import com.priratec.deploy.master.core.IPExitGroup;

public class IPExitGroupImpl implements IPExitGroup{

	private String id;
	private String name;
	private String paientid;
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getPaientid() {
		return paientid;
	}
	public void setPaientid(String paientid) {
		this.paientid = paientid;
	}
}
