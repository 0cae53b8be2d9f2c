/*
 * Read-only IP exit entry with area, operator, mark, group id and stop flag.
 */
package com.priratec.deploy.master.core;

public interface IPExit {
	String getId();
	String getIP();
	String getArea();
	String getOperator();
	String getMark();
	String getGroupId();
	boolean isStopflag();
}
