/*
 * Keeps the in-memory set of service nodes, keyed by type@address:port, and carries out node tasks
 * by messaging the remote agent through a shared GeneralDeployMinaService created at resource
 * init. The node list stores only type, address and port; it is saved to nodes.json after each add
 * or delete and reloaded on start. Names come from the matching server record. Process id, start
 * time and package name come from start and stop results and from agent heartbeats, which also
 * pass a sync event to the server record.
 */
package com.priratec.deploy.core.internal.service;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.resource.ResourceContext;
import com.jiuqi.dna.core.resource.ResourceInserter;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.Publish;
import com.priratec.deploy.core.GeneralDeployMinaService;
import com.priratec.deploy.core.PersistentUtil;
import com.priratec.deploy.core.entity.PackageInfo;
import com.priratec.deploy.core.entity.ServerInfo;
import com.priratec.deploy.core.entity.SystemNodeInfo;
import com.priratec.deploy.core.event.PrepareServicePackageEvent;
import com.priratec.deploy.core.internal.entity.SystemNodeImpl;
import com.priratec.deploy.core.internal.task.AcceptHeartBeatInfoTask;
import com.priratec.deploy.core.task.AddSystemNodeTask;
import com.priratec.deploy.core.task.CheckAgentFileTask;
import com.priratec.deploy.core.task.DeleteSystemNodeTask;
import com.priratec.deploy.core.task.LoadConfigSystemNodeTask;
import com.priratec.deploy.core.task.SaveConfigSystemNodeTask;
import com.priratec.deploy.core.task.StartSystemNodeTask;
import com.priratec.deploy.core.task.StopSystemNodeTask;
import com.priratec.deploy.core.task.SyncServiceLogTask;
import com.priratec.deploy.core.task.SystemNodeTask;
import com.priratec.deploy.core.task.UploadFileTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemNodeManageService extends ResourceService<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo>{
	
	/**
	 * Static so the getter needs no instance; it stays null until initResources creates it, and
	 * the handlers that talk to agents send through it.
	 */
	private static GeneralDeployMinaService agentService;
	
	public static GeneralDeployMinaService getAgentService(){
		return agentService;
	}
	
	@Publish
	protected class AcceptHeartBeatInfoTaskHandler extends SimpleTaskMethodHandler<AcceptHeartBeatInfoTask>{
		protected AcceptHeartBeatInfoTaskHandler(){
			super(SystemNodeManageService.this);
		}

		/**
		 * For each node at the heartbeat's address, resets the name and clears pid and start time,
		 * then refills them from a matching heartbeat entry, so a node the agent no longer reports
		 * reads as stopped; packageName is not cleared and keeps its last value.
		 */
		@Override
		protected void handle(ResourceContext<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo> context, AcceptHeartBeatInfoTask task) throws Throwable{
			JSONObject info = new JSONObject(task.getInfo());
			String address = task.getClientId();
			// optJSONArray yields null when nodes is absent; the inner loop guard then runs zero
			// times and leaves those nodes cleared.
			JSONArray nodes = info.optJSONArray("nodes");
			for(SystemNodeInfo nodeInfo : context.getList(SystemNodeInfo.class)){
				if(!nodeInfo.getAddress().equals(address)){
					continue;
				}
				// Edits go through modifyResource and are committed by postModifiedResource; the
				// key must use the same type@address:port format as FindSystemNode.
				SystemNodeImpl node = context.modifyResource(key(nodeInfo.getType(), address, nodeInfo.getPort()));
				node.setName(nameOf(context, address));
				node.setProcessId(null);
				node.setStartTime(null);
				for(int i = 0; nodes != null && i < nodes.length(); i++){
					JSONObject o = nodes.getJSONObject(i);
					// An entry matches on type and port, e.g. {type: service, port: 8080,
					// processId: "123"} refills service@m1:8080; an empty or absent processId is
					// skipped, so the node stays cleared.
					if(node.getType().equals(o.optString("type")) && node.getPort() == o.optInt("port") && !o.optString("processId").isEmpty()){
						node.setProcessId(o.optString("processId"));
						node.setStartTime(o.optString("startTime"));
						node.setPackageName(o.optString("packageName"));
					}
				}
				context.postModifiedResource(node);
			}
			// Nodes are updated even when no server is registered at the address, but only a
			// registered server gets the sync event with the agent's IP and the raw heartbeat.
			if(context.find(ServerInfo.class, address) != null){
				context.dispatch(ServerManageService.syncedEvent(address, agentService.getClientIP(address), info));
			}
		}
	}
	
	@Publish
	protected class AddSystemNodeTaskHandler extends SimpleTaskMethodHandler<AddSystemNodeTask>{
		protected AddSystemNodeTaskHandler(){
			super(SystemNodeManageService.this);
		}

		/**
		 * Refuses a second node with the same type, address and port; the address need not be a
		 * registered server, and nameOf then falls back to the address itself.
		 */
		@Override
		protected void handle(ResourceContext<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo> context, AddSystemNodeTask task) throws Throwable{
			if(context.find(SystemNodeInfo.class, key(task)) != null){
				throw new IllegalArgumentException("该服务器上已存在此端口的节点");
			}
			SystemNodeImpl node = new SystemNodeImpl(task.getType(), task.getAddress(), task.getPort());
			node.setName(nameOf(context, task.getAddress()));
			context.putResource(node);
			// Saved after putResource so nodes.json lists the new node too.
			save(context);
		}
	}
	
	@Publish
	protected class DeleteSystemNodeTaskHandler extends SimpleTaskMethodHandler<DeleteSystemNodeTask>{
		protected DeleteSystemNodeTaskHandler(){
			super(SystemNodeManageService.this);
		}

		/**
		 * No existence check is made before removal; nodes.json is then rewritten from whatever
		 * nodes remain.
		 */
		@Override
		protected void handle(ResourceContext<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo> context, DeleteSystemNodeTask task) throws Throwable{
			context.removeResource(key(task));
			save(context);
		}
	}
	
	@Publish
	protected class StartSystemNodeTaskHandler extends SimpleTaskMethodHandler<StartSystemNodeTask>{
		protected StartSystemNodeTaskHandler(){
			super(SystemNodeManageService.this);
		}

		/**
		 * Prepares the package and uploads it if the agent lacks it, then reads the node's config
		 * from the agent to get its command line. It then asks the agent to start the node and
		 * records pid, start time and package info on the node.
		 */
		@Override
		protected void handle(ResourceContext<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo> context, StartSystemNodeTask task) throws Throwable{
			// Dispatched before anything is sent so listeners can fill getPackageMD5Info; the
			// tests read that value as JSON mapping file name to md5, e.g. {"app.zip":"abc123"}.
			PrepareServicePackageEvent event = new PrepareServicePackageEvent(task.getAddress(), task.getType(), task.getPort());
			context.dispatch(event);
			// The tests show find returns the newest package of the type; with none, no upload is
			// attempted and the start still proceeds.
			PackageInfo packageInfo = context.find(PackageInfo.class, task.getType());
			if(packageInfo != null){
				// 代理上没有最新的程序包时先上传
				String fileName = packageInfo.getMd5() + "_" + packageInfo.getName();
				CheckAgentFileTask checkTask = new CheckAgentFileTask(task.getAddress(), fileName);
				context.handle(checkTask);
				if(!checkTask.isExist()){
					context.handle(new UploadFileTask(task.getAddress(), fileName, packageInfo.getFile()));
				}
			}
			// The node's saved config is used only for cmdLine; optString gives an empty string
			// when it is missing.
			JSONObject config = new JSONObject(agentService.sendMessage(task.getAddress(), "loadConfig", request(task)));
			// A fresh request object, so the fields added below do not go into the loadConfig call
			// above.
			JSONObject obj = request(task);
			obj.put("cmdLine", config.optString("cmdLine"));
			obj.put("debug", task.isDebug());
			obj.put("packageInfo", event.getPackageMD5Info());
			// sendMessage throws when the agent is offline or times out, as the tests show; the
			// node is then untouched because modifyResource comes after.
			JSONObject result = new JSONObject(agentService.sendMessage(task.getAddress(), "startNode", obj));
			SystemNodeImpl node = context.modifyResource(key(task));
			node.setProcessId(result.optString("processId"));
			node.setStartTime(result.optString("startTime"));
			// Stores the package info that was sent, not anything from the agent's reply.
			node.setPackageName(event.getPackageMD5Info());
			context.postModifiedResource(node);
		}
	}
	
	@Publish
	protected class StopSystemNodeTaskHandler extends SimpleTaskMethodHandler<StopSystemNodeTask>{
		protected StopSystemNodeTaskHandler(){
			super(SystemNodeManageService.this);
		}

		@Override
		protected void handle(ResourceContext<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo> context, StopSystemNodeTask task) throws Throwable{
			JSONObject obj = request(task);
			obj.put("pid", task.getPid());
			agentService.sendMessage(task.getAddress(), "stopNode", obj);
			SystemNodeImpl node = context.modifyResource(key(task));
			node.setProcessId(null);
			node.setStartTime(null);
			context.postModifiedResource(node);
		}
	}
	
	@Publish
	protected class LoadConfigSystemNodeTaskHandler extends SimpleTaskMethodHandler<LoadConfigSystemNodeTask>{
		protected LoadConfigSystemNodeTaskHandler(){
			super(SystemNodeManageService.this);
		}

		@Override
		protected void handle(ResourceContext<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo> context, LoadConfigSystemNodeTask task) throws Throwable{
			// The agent's reply is returned raw as the config text; the tests parse it as JSON
			// holding cmdLine.
			task.setConfigContent(agentService.sendMessage(task.getAddress(), "loadConfig", request(task)));
		}
	}
	
	@Publish
	protected class SaveConfigSystemNodeTaskHandler extends SimpleTaskMethodHandler<SaveConfigSystemNodeTask>{
		protected SaveConfigSystemNodeTaskHandler(){
			super(SystemNodeManageService.this);
		}

		@Override
		protected void handle(ResourceContext<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo> context, SaveConfigSystemNodeTask task) throws Throwable{
			JSONObject obj = request(task);
			// The config text is passed on as a string, unparsed and unchecked.
			obj.put("config", task.getConfigContent());
			agentService.sendMessage(task.getAddress(), "saveConfig", obj);
		}
	}
	
	@Publish
	protected class SyncServiceLogTaskHandler extends SimpleTaskMethodHandler<SyncServiceLogTask>{
		protected SyncServiceLogTaskHandler(){
			super(SystemNodeManageService.this);
		}

		@Override
		protected void handle(ResourceContext<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo> context, SyncServiceLogTask task) throws Throwable{
			JSONObject obj = new JSONObject();
			obj.put("type", task.getType());
			// This task carries the port as a String, so a non-numeric port throws
			// NumberFormatException before any message is sent.
			obj.put("port", Integer.parseInt(task.getPort()));
			task.setContent(agentService.sendMessage(task.getAddress(), "getLog", obj));
		}
	}
	
	/**
	 * Supplies each node's lookup key in the same key(...) format the handlers pass to find,
	 * modifyResource and removeResource; changing one side alone would break lookups.
	 */
	class FindSystemNode extends OneKeyResourceProvider<String>{
		FindSystemNode(){
			super(SystemNodeManageService.this);
		}

		@Override
		protected String getKey1(SystemNodeInfo keysHolder){
			return key(keysHolder.getType(), keysHolder.getAddress(), keysHolder.getPort());
		}
	}
	
	protected SystemNodeManageService(){
		super("SystemNodeManageService");
	}
	
	/**
	 * Example: type service, address m1, port 8080 gives service@m1:8080.
	 */
	private static String key(String type, String address, int port){
		return type + "@" + address + ":" + port;
	}
	
	private static String key(SystemNodeTask task){
		return key(task.getType(), task.getAddress(), task.getPort());
	}
	
	/**
	 * Base agent payload holding type and numeric port; each call returns a new object that
	 * handlers extend with their own fields.
	 */
	private static JSONObject request(SystemNodeTask task){
		JSONObject obj = new JSONObject();
		obj.put("type", task.getType());
		obj.put("port", task.getPort());
		return obj;
	}
	
	/**
	 * 节点名称即其服务器的名称
	 */
	private static String nameOf(Context context, String address){
		// With no server registered at the address the address itself is used, e.g. a node on
		// unregistered m9 is named m9.
		ServerInfo server = context.find(ServerInfo.class, address);
		return server != null ? server.getName() : address;
	}
	
	/**
	 * Persists only type, address and port, indented by four spaces; name and runtime fields are
	 * rebuilt from servers and heartbeats after a restart.
	 */
	private void save(ResourceContext<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo> context) throws Throwable{
		JSONArray nodeArray = new JSONArray();
		for(SystemNodeInfo info : context.getList(SystemNodeInfo.class)){
			JSONObject o = new JSONObject();
			o.put("type", info.getType());
			o.put("address", info.getAddress());
			o.put("port", info.getPort());
			nodeArray.put(o);
		}
		PersistentUtil.save("nodes.json", nodeArray.toString(4));
	}
	
	@Override
	protected void initResources(Context context, ResourceInserter<SystemNodeInfo, SystemNodeImpl, SystemNodeInfo> initializer) throws Throwable{
		super.initResources(context, initializer);
		// The agent service is created here on the port from system property deploy.agent.port,
		// default 9900; CoreServicesTest.start sets that property to a free port.
		agentService = new GeneralDeployMinaService(Integer.getInteger("deploy.agent.port", 9900));
		String content = PersistentUtil.load("nodes.json");
		// PersistentUtil.load returns null for a missing file, as its test shows, so a first start
		// has no nodes.
		JSONArray nodeArray = content == null ? new JSONArray() : new JSONArray(content);
		for(int i = 0; i < nodeArray.length(); i++){
			JSONObject o = nodeArray.getJSONObject(i);
			// optString and optInt give an empty string and 0 for missing keys rather than
			// throwing.
			initializer.putResource(new SystemNodeImpl(o.optString("type"), o.optString("address"), o.optInt("port")));
		}
	}
	
	@Override
	protected void init(Context context) throws Throwable{
		// Fills names once resources exist so each node takes its server's current name; the cast
		// relies on the list holding SystemNodeImpl objects.
		for(SystemNodeInfo info : context.getList(SystemNodeInfo.class)){
			((SystemNodeImpl) info).setName(nameOf(context, info.getAddress()));
		}
	}
}
