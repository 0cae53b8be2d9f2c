/*
 * Task carrying an IP exit group's id, name, paientid and a flag, with taskMethod selecting the
 * operation against the ADD, MODIFY and DELETE codes.
 */
package com.priratec.deploy.master.core;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class IPExitGroupTask extends SimpleTask {
	/**
	 * Instance constants, read through a task object as in task.ADD; an unset taskMethod is 0 and
	 * so matches ADD.
	 */
	public final int ADD = 0;
	public final int MODIFY = 1;
	public final int DELETE = 2;

	private int taskMethod;

	public int getTaskMethod() {
		return taskMethod;
	}

	public void setTaskMethod(int taskMethod) {
		this.taskMethod = taskMethod;
	}

	private String id;
	private String name;
	private String paientid;
	private boolean flag;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getPaientid() {
		return paientid;
	}

	public void setPaientid(String paientid) {
		this.paientid = paientid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
