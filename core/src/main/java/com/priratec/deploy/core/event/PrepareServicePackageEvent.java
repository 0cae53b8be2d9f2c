/*
 * Event carrying a server address, service type and port as inputs, plus packageMD5Info as an
 * output that PackageManageService's listener fills with the newest package's name and MD5.
 */
package com.priratec.deploy.core.event;

import com.jiuqi.dna.core.invoke.Event;

public class PrepareServicePackageEvent extends Event{
	
	public PrepareServicePackageEvent(String address, String type, int port){
		this.address = address;
		this.type = type;
		this.port = port;
	}
	
	private String address;
	
	public String getAddress(){
		return address;
	}
	
	private String type;

	public String getType(){
		return type;
	}
	
	private int port;
	
	public int getPort(){
		return port;
	}
	
	/**
	 * Stays null when no package exists for the event's type.
	 */
	private String packageMD5Info;
	
	public String getPackageMD5Info(){
		return packageMD5Info;
	}
	
	public void setPackageMD5Info(String packageMD5Info){
		this.packageMD5Info = packageMD5Info;
	}
	
}
