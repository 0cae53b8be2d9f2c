package com.priratec.deploy.core.internal.service;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.resource.ResourceInserter;
import com.jiuqi.dna.core.resource.ResourceService;
import com.priratec.deploy.core.GeneralDeployMinaService;
import com.priratec.deploy.core.entity.SystemNodeInfo;
import com.priratec.deploy.core.internal.entity.SystemNodeImpl;

public class SystemNodeManageService extends ResourceService<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo>{
	
	private static GeneralDeployMinaService agentService;
	
	public static GeneralDeployMinaService getAgentService(){
		return agentService;
	}
	
	protected SystemNodeManageService(){
		super("SystemNodeManageService");
	}
	
	@Override
	protected void initResources(Context context, ResourceInserter<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo> initializer) throws Throwable{
		super.initResources(context, initializer);
		agentService = new GeneralDeployMinaService(Integer.getInteger("deploy.agent.port", 9900));
	}
}
