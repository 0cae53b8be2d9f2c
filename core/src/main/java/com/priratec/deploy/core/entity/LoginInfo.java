/*
 * Read-only view of a login, exposing only its user name.
 */
package com.priratec.deploy.core.entity;

public interface LoginInfo{
	String getUserName();
}
