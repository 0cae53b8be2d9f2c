/*
 * Mutable record of one managed server, read through ServerInfo. It holds the address, display
 * name and online state, the values seen from the agent such as IP, MAC, VNC state and proxy
 * details, and the configured proxy, host and router strings.
 */
package com.priratec.deploy.core.internal.entity;

import com.priratec.deploy.core.entity.ServerInfo;

public class ServerImpl implements ServerInfo{
	
	private String address;
	
	@Override
	public String getAddress(){
		return address;
	}
	
	public void setAddress(String address){
		this.address = address;
	}
	
	private String name;
	
	@Override
	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	/**
	 * Boxed so it can stay null until something sets it; the tests compare with Boolean.TRUE and
	 * Boolean.FALSE to tell null, true and false apart.
	 */
	private Boolean state;
	
	@Override
	public Boolean getState(){
		return state;
	}
	
	public void setState(Boolean state){
		this.state = state;
	}
	
	private String ip;
	
	@Override
	public String getIp(){
		return ip;
	}
	
	public void setIp(String ip){
		this.ip = ip;
	}
	
	private String mac;
	
	@Override
	public String getMac(){
		return mac;
	}
	
	public void setMac(String mac){
		this.mac = mac;
	}
	
	/**
	 * Status text, e.g. 远程服务器未上线 after a sync finds no agent online for this address.
	 */
	private String info;
	
	@Override
	public String getInfo(){
		return info;
	}
	
	public void setInfo(String info){
		this.info = info;
	}
	
	/**
	 * Stored as text; the tests see 开启 after VNC is started and 关闭 once it is closed.
	 */
	private String vncState;
	
	@Override
	public String getVncState(){
		return vncState;
	}
	
	public void setVncState(String vncState){
		this.vncState = vncState;
	}
	
	private String proxy;
	
	@Override
	public String getProxy(){
		return proxy;
	}
	
	public void setProxy(String proxy){
		this.proxy = proxy;
	}
	
	/**
	 * In the tests a virtual machine's host is the address of the server it runs on: vm1 has host
	 * m1 and is started by StartVmsTask for m1.
	 */
	private String host;
	
	@Override
	public String getHost(){
		return host;
	}
	
	public void setHost(String host){
		this.host = host;
	}
	
	private String router;
	
	@Override
	public String getRouter(){
		return router;
	}
	
	public void setRouter(String router){
		this.router = router;
	}
	
	private String proxifierPid;
	
	@Override
	public String getProxifierPid(){
		return proxifierPid;
	}
	
	public void setProxifierPid(String proxifierPid){
		this.proxifierPid = proxifierPid;
	}
	
	/**
	 * The tests see the proxy IP given to ChangeProxyCenterTask appear here after a later
	 * heartbeat.
	 */
	private String proxifierIP;
	
	@Override
	public String getProxifierIP(){
		return proxifierIP;
	}
	
	public void setProxifierIP(String proxifierIP){
		this.proxifierIP = proxifierIP;
	}
}
