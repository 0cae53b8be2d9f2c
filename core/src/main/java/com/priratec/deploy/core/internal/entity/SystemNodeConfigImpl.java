/*
 * Mutable implementation of SystemNodeConfig: the setters store the two strings that the getters
 * return unchanged, and a value never set reads as null.
 */
package com.priratec.deploy.core.internal.entity;

import com.priratec.deploy.core.entity.SystemNodeConfig;

public class SystemNodeConfigImpl implements SystemNodeConfig{
	
	private String extendConfig;
	
	public void setExtendConfig(String extendConfig){
		this.extendConfig = extendConfig;
	}
	
	private String cmdLine;
	
	public void setCmdLine(String cmdLine){
		this.cmdLine = cmdLine;
	}
	
	@Override
	public String getExtendConfig(){
		return extendConfig;
	}

	@Override
	public String getCmdLine(){
		return cmdLine;
	}
}
