/*
 * Read-only IP exit group holding an id, a name and a paientid.
 */
package com.priratec.deploy.master.core;

public interface IPExitGroup {
	String getId();
	String getName();
	String getPaientid();

}
