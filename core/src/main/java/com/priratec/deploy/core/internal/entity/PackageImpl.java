/*
 * Mutable record of one package file, holding its display name, modification time, MD5 text, byte
 * size and the File itself, filled through setters and read via PackageInfo.
 */
package com.priratec.deploy.core.internal.entity;

import com.priratec.deploy.core.entity.PackageInfo;
import java.io.File;

public class PackageImpl implements PackageInfo{
	
	private String name;
	
	@Override
	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	private long time;
	
	@Override
	public long getTime(){
		return time;
	}
	
	public void setTime(long time){
		this.time = time;
	}
	
	/**
	 * The tests show this is the part of the file name before the underscore, e.g. bb22_new.zip
	 * yields md5 bb22 and name new.zip; the start handler rebuilds md5_name to name the agent's
	 * copy.
	 */
	private String md5;
	
	@Override
	public String getMd5(){
		return md5;
	}
	
	public void setMd5(String md5){
		this.md5 = md5;
	}
	
	private long size;
	
	@Override
	public long getSize(){
		return size;
	}
	
	public void setSize(long size){
		this.size = size;
	}
	
	private File file;
	
	@Override
	public File getFile(){
		return file;
	}
	
	public void setFile(File file){
		this.file = file;
	}
}
