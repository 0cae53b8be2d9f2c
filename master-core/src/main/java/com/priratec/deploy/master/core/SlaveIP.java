package com.priratec.deploy.master.core;

/**
 * isSaveflag is primitive, while createTime is a boxed Long that can be null.
 */
public interface SlaveIP {

	String getId();
	String getIp();
	boolean isSaveflag();
	Long getCreateTime();
}
