package com.priratec.deploy.core.internal.entity;

import com.priratec.deploy.core.entity.SystemNodeInfo;

public class SystemNodeImpl implements SystemNodeInfo{
	
	private String address;
	
	@Override
	public String getAddress(){
		return address;
	}
	
	private String name;
	
	@Override
	public String getName(){
		return name;
	}
	
	private int port;
	
	@Override
	public int getPort(){
		return port;
	}
	
	private String type;
	
	@Override
	public String getType(){
		return type;
	}
	
	private String processId;
	
	@Override
	public String getProcessId(){
		return processId;
	}
	
	private String packageName;
	
	@Override
	public String getPackageName(){
		return packageName;
	}
	
	private boolean state;
	
	@Override
	public boolean getState(){
		return state;
	}
	
	private String startTime;
	
	@Override
	public String getStartTime(){
		return startTime;
	}
}
