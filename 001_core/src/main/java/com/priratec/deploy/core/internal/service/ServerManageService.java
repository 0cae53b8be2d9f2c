package com.priratec.deploy.core.internal.service;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.Filter;
import com.jiuqi.dna.core.resource.ResourceContext;
import com.jiuqi.dna.core.resource.ResourceInserter;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.AsyncInfo;
import com.jiuqi.dna.core.service.Publish;
import com.priratec.deploy.core.GeneralDeployMinaService;
import com.priratec.deploy.core.PersistentUtil;
import com.priratec.deploy.core.entity.ServerInfo;
import com.priratec.deploy.core.entity.SystemNodeInfo;
import com.priratec.deploy.core.internal.entity.ServerImpl;
import com.priratec.deploy.core.internal.task.DeliveryNodeInfoTask;
import com.priratec.deploy.core.internal.task.SyncServerFinishedEvent;
import com.priratec.deploy.core.internal.task.SyncServerInfoTask;
import com.priratec.deploy.core.task.AddServerTask;
import com.priratec.deploy.core.task.CloseVmsTask;
import com.priratec.deploy.core.task.DeleteServerTask;
import com.priratec.deploy.core.task.StartVmsTask;
import com.priratec.deploy.core.task.SyncIllegalStateServersTask;
import com.priratec.deploy.core.task.UpdateServerInfoTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerManageService extends ResourceService<ServerInfo, ServerImpl, ServerInfo>{
	
	@Publish
	protected class AddServerTaskHandler extends SimpleTaskMethodHandler<AddServerTask>{
		protected AddServerTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, AddServerTask task) throws Throwable{
			ServerImpl serverInfo = new ServerImpl();
			serverInfo.setAddress(task.getAddress());
			serverInfo.setName(task.getName());
			serverInfo.setProxy(task.getProxy());
			serverInfo.setHost(task.getHost());
			serverInfo.setRouter(task.getRouter());
			context.putResource(serverInfo);
		}
	}
	
	@Publish
	protected class UpdateServerInfoTaskHandler extends SimpleTaskMethodHandler<UpdateServerInfoTask>{
		protected UpdateServerInfoTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, UpdateServerInfoTask task) throws Throwable{
			ServerImpl serverInfo = context.modifyResource(task.getAddress());
			serverInfo.setName(task.getName());
			serverInfo.setProxy(task.getProxy());
			serverInfo.setRouter(task.getRouter());
			context.postModifiedResource(serverInfo);
		}
	}
	
	@Publish
	protected class DeleteServerTaskHandler extends SimpleTaskMethodHandler<DeleteServerTask>{
		protected DeleteServerTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, DeleteServerTask task) throws Throwable{
			for(SystemNodeInfo nodeInfo : context.getList(SystemNodeInfo.class)){
				if(nodeInfo.getAddress().equals(task.getAddress())){
					
				}
			}
			context.removeResource(task.getAddress());
		}
	}
	
	@Publish
	protected class StartVmsTaskHandler extends SimpleTaskMethodHandler<StartVmsTask>{
		protected StartVmsTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, StartVmsTask task) throws Throwable{
			List<ServerInfo> list = context.getList(ServerInfo.class, new Filter<ServerInfo>(){
				@Override
				public boolean accept(ServerInfo item){
					return task.getId().equals(item.getHost());
				}
			});
			JSONArray ary = new JSONArray();
			for(ServerInfo info : list){
				ary.put(info.getAddress());
			}
			JSONObject obj = new JSONObject();
			obj.put("vms", ary);
			GeneralDeployMinaService.getAgentService().sendMessage(task.getId(), "startVms", obj);
		}
	}
	
	@Publish
	protected class CloseVmsTaskHandler extends SimpleTaskMethodHandler<CloseVmsTask>{
		protected CloseVmsTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, CloseVmsTask task) throws Throwable{
			GeneralDeployMinaService.getAgentService().sendMessage(task.getId(), "closeVms", new JSONObject());
		}
	}
	
	@Publish
	protected class DeliveryNodeInfoTaskHandler extends SimpleTaskMethodHandler<DeliveryNodeInfoTask>{
		protected DeliveryNodeInfoTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, DeliveryNodeInfoTask task) throws Throwable{
			
		}
	}
	
	@Publish
	protected class SyncServerFinishedEventListener extends EventListener<SyncServerFinishedEvent>{
		protected SyncServerFinishedEventListener(){
			super(ServerManageService.this);
		}

		@Override
		protected void occur(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, SyncServerFinishedEvent event) throws Throwable{
			ServerImpl serverImpl = context.modifyResource(event.getAddress());
			if(event.getException() == null){
				serverImpl.setState(true);
				serverImpl.setIp(event.getIp());
				serverImpl.setMac(event.getMac());
				serverImpl.setInfo(event.getInfo());
				serverImpl.setVncState(event.getVncState());
				serverImpl.setProxifierIP(event.getProxifierIP());
				serverImpl.setProxifierPid(event.getProxifierPid());
			}else{
				serverImpl.setState(false);
				serverImpl.setIp("");
				serverImpl.setMac("");
				serverImpl.setVncState("");
				serverImpl.setProxifierIP("");
				serverImpl.setProxifierPid("");
				serverImpl.setInfo(event.getException().getMessage());
			}
			context.postModifiedResource(serverImpl);
		}
	}
	
	class FindServerByAddress extends OneKeyResourceProvider<String>{
		FindServerByAddress(){
			super(ServerManageService.this);
		}

	@Override
	protected String getKey1(ServerInfo keys){
		return keys.getAddress();
	}
	}
	
	protected ServerManageService(){
		super("ServerManageService");
	}
	
	private void save(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context) throws Throwable{
		JSONArray addressArray = new JSONArray();
		for(ServerInfo info : context.getList(ServerInfo.class)){
			JSONObject o = new JSONObject();
			o.put("address", info.getAddress());
			o.put("name", info.getName());
			addressArray.put(o);
		}
		PersistentUtil.save("servers.json", addressArray.toString(4));
	}

	@Override
	protected void initResources(Context context, ResourceInserter<ServerInfo, ServerImpl, ServerInfo> initializer) throws Throwable{
		super.initResources(context, initializer);
		
		context.asyncHandle(new SyncIllegalStateServersTask(), new AsyncInfo(3 * 60 * 1000));
	}
	
	private void syncServerInfo(Context context, ServerInfo info, long delay){
		context.asyncHandle(new SyncServerInfoTask(info.getAddress()), new AsyncInfo(delay));
	}

}
