/*
 * Task carrying router fields for an add, modify or delete, chosen by comparing taskMethod with
 * the ADD, MODIFY and DELETE constants. It mirrors Router's host id, id, gate, card fields, end
 * date and total flow, but has no used flow or flow query time, so those values are not carried by
 * this task.
 */
package com.priratec.deploy.master.core;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class RouterTask extends SimpleTask {
	/**
	 * Instance constants, read through a task object; since taskMethod defaults to 0, a task whose
	 * method is never set matches ADD.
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

	private String hostId;
	private String id;
	private String gate;
	private String cardStyle;
	private String cardCode;
	private String cardArea;
	private String endDate;
	private String totalFlow;

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGate() {
		return gate;
	}

	public void setGate(String gate) {
		this.gate = gate;
	}

	public String getCardStyle() {
		return cardStyle;
	}

	public void setCardStyle(String cardStyle) {
		this.cardStyle = cardStyle;
	}

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getCardArea() {
		return cardArea;
	}

	public void setCardArea(String cardArea) {
		this.cardArea = cardArea;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getTotalFlow() {
		return totalFlow;
	}

	public void setTotalFlow(String totalFlow) {
		this.totalFlow = totalFlow;
	}

}
