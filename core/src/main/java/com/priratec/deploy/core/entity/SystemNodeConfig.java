/*
 * Read-only pair of configuration strings for a system node.
 */
package com.priratec.deploy.core.entity;

public interface SystemNodeConfig{
	
	String getExtendConfig();
	
	String getCmdLine();
}
