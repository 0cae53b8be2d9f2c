/*
 * Holds one router's record as a mutable bean that implements Router with plain getters and
 * setters and no checks; RouterService fills it from tasks, from routers.json and from a slave's
 * flow reply.
 */
package com.priratec.deploy.master.core.internal;

import com.priratec.deploy.master.core.Router;

public class RouterImpl implements Router{

	/**
	 * Resource key used by FindRouter and by the gate-to-router-id map in a flow query.
	 */
	private String id;
	private String hostId;
	/**
	 * RouterService uses this value to find the router's entry in the slave's queryRouterInfo
	 * reply.
	 */
	private String gate;
	private String cardCode;
	private String cardStyle;
	private String cardArea;
	private String endDate;
	private String totalFlow;
	/**
	 * Holds the used flow from the last query, or the exception message if that query failed.
	 */
	private String usedFlow;
	/**
	 * Set from the query task's time; null until a query has set it.
	 */
	private Long flowQueryTime;
	@Override
	public String getHostId() {
		return hostId;
	}
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@Override
	public String getGate() {
		return gate;
	}
	public void setGate(String gate) {
		this.gate = gate;
	}
	@Override
	public String getCardStyle() {
		return cardStyle;
	}
	public void setCardStyle(String cardStyle) {
		this.cardStyle = cardStyle;
	}
	@Override
	public String getCardCode() {
		return cardCode;
	}
	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}
	@Override
	public String getCardArea() {
		return cardArea;
	}
	public void setCardArea(String cardArea) {
		this.cardArea = cardArea;
	}
	@Override
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	@Override
	public String getTotalFlow() {
		return totalFlow;
	}
	public void setTotalFlow(String totalFlow) {
		this.totalFlow = totalFlow;
	}
	@Override
	public String getUsedFlow() {
		return usedFlow;
	}
	public void setUsedFlow(String usedFlow) {
		this.usedFlow = usedFlow;
	}
	@Override
	public Long getFlowQueryTime() {
		return flowQueryTime;
	}
	public void setFlowQueryTime(Long flowQueryTime) {
		this.flowQueryTime = flowQueryTime;
	}
}
