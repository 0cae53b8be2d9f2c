/*
 * Mutable carrier for the logged-in user's name; LoginInfo exposes only the getter.
 */
package com.priratec.deploy.core.internal.entity;

import com.priratec.deploy.core.entity.LoginInfo;

public class LoginImpl implements LoginInfo{
	
	private String userName;
	
	@Override
	public String getUserName(){
		return userName;
	}
	
	public void setUserName(String userName){
		this.userName = userName;
	}
}
