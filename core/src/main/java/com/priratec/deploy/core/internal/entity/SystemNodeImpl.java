/*
 * In-memory record of one service node. Type, agent address and port are fixed at construction and
 * form its key, while the node service sets the name, process id, start time and package name. The
 * online state is computed on each call instead of stored.
 */
package com.priratec.deploy.core.internal.entity;

import com.priratec.deploy.core.GeneralDeployMinaService;
import com.priratec.deploy.core.entity.SystemNodeInfo;

public class SystemNodeImpl implements SystemNodeInfo{
	
	/**
	 * These three have no setters because SystemNodeManageService builds the lookup key
	 * type@address:port from them.
	 */
	public SystemNodeImpl(String type, String address, int port){
		this.type = type;
		this.address = address;
		this.port = port;
	}
	
	private String type;
	
	@Override
	public String getType(){
		return type;
	}
	
	private String address;
	
	@Override
	public String getAddress(){
		return address;
	}
	
	private int port;
	
	@Override
	public int getPort(){
		return port;
	}
	
	private String name;
	
	@Override
	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	private String processId;
	
	@Override
	public String getProcessId(){
		return processId;
	}
	
	public void setProcessId(String processId){
		this.processId = processId;
	}
	
	private String startTime;
	
	@Override
	public String getStartTime(){
		return startTime;
	}
	
	public void setStartTime(String startTime){
		this.startTime = startTime;
	}
	
	private String packageName;
	
	@Override
	public String getPackageName(){
		return packageName;
	}
	
	public void setPackageName(String packageName){
		this.packageName = packageName;
	}
	
	/**
	 * 节点所在机器的代理是否在线
	 */
	@Override
	public boolean getState(){
		// Asks the shared agent service for the client IP at this node's address; only an exact
		// empty string, which the tests see for a disconnected client, counts as offline.
		return !"".equals(GeneralDeployMinaService.getAgentService().getClientIP(address));
	}
}
