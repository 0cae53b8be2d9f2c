/*
 * Read-only router record tied to a host id, with gate, card details, end date, flow totals and
 * the flow query time.
 */
package com.priratec.deploy.master.core;

public interface Router {

	String getHostId();

	String getId();

	String getGate();

	String getCardStyle();

	String getCardCode();

	String getCardArea();

	String getEndDate();

	String getTotalFlow();

	String getUsedFlow();

	Long getFlowQueryTime();

}
