/*
 * Read-only view of one stored package file and its metadata.
 */
package com.priratec.deploy.core.entity;

import java.io.File;

public interface PackageInfo{
	
	String getName();
	
	long getTime();
	
	String getMd5();
	
	long getSize();
	
	File getFile();
}
