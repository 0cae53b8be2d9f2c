/*
 * Keeps the managed servers as framework resources keyed by address and forwards commands to each
 * server's agent through GeneralDeployMinaService, whose sendMessage takes a target, an action
 * name and a JSON payload and returns a string reply. Server state comes from sync: it asks the
 * agent for syncServerInfo and dispatches a SyncServerFinishedEvent, which the listener turns into
 * stored fields, either fresh values on success or blanked fields plus the error message on
 * failure. initResources starts a self-requeuing SyncIllegalStateServersTask that re-syncs every
 * server not marked healthy. Several handlers write results back onto the task object for the
 * caller to read.
 */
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
import com.priratec.deploy.core.task.ChangeProxyCenterTask;
import com.priratec.deploy.core.task.CheckAgentFileTask;
import com.priratec.deploy.core.task.CloseVNCTask;
import com.priratec.deploy.core.task.CloseVmsTask;
import com.priratec.deploy.core.task.DeleteServerTask;
import com.priratec.deploy.core.task.DeleteSystemNodeTask;
import com.priratec.deploy.core.task.DirectProxyTask;
import com.priratec.deploy.core.task.ReplaceProxyCenterTask;
import com.priratec.deploy.core.task.ResetServerTask;
import com.priratec.deploy.core.task.RunVNCTask;
import com.priratec.deploy.core.task.StartVmsTask;
import com.priratec.deploy.core.task.SyncIllegalStateServersTask;
import com.priratec.deploy.core.task.SyncServerInfoOnceTask;
import com.priratec.deploy.core.task.UpdateServerInfoTask;
import com.priratec.deploy.core.task.UploadFileTask;
import com.priratec.deploy.core.task.VNCNotifyConnectTask;

import java.nio.file.Files;
import java.util.Base64;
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
			// Only identity and routing fields are set; state, IP, MAC, VNC and proxifier fields
			// are not set here and are filled by a later sync.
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
			// The address is the key and cannot change here, and host is left as it was; only
			// name, proxy and router are replaced before postModifiedResource commits them.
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
			// Each system node on this server is deleted first through a synchronous
			// DeleteSystemNodeTask, and only then the server itself, so the nodes are gone before
			// their server.
			for(SystemNodeInfo nodeInfo : context.getList(SystemNodeInfo.class)){
				if(nodeInfo.getAddress().equals(task.getAddress())){
					context.handle(new DeleteSystemNodeTask(nodeInfo.getType(), nodeInfo.getAddress(), nodeInfo.getPort()));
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
			// The task id names the host machine: every server whose host equals it is collected,
			// e.g. servers a1 and a2 with host h and a3 with host x give {"vms":["a1","a2"]}.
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
			// The message goes to the host id, not to any of the listed server addresses.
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
			// Unlike startVms, no server list is sent; the payload is empty.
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
			// Fetches the stored server by the event's address; a null exception marks a sync that
			// got a reply.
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
				// Every agent-reported field is blanked instead of kept, so no value from an
				// earlier successful sync remains beside state false, and info carries the error
				// message in its place.
				serverImpl.setState(false);
				serverImpl.setIp("");
				serverImpl.setMac("");
				serverImpl.setVncState("");
				serverImpl.setProxifierIP("");
				serverImpl.setProxifierPid("");
				serverImpl.setInfo(event.getException().getMessage());
			}
			// Both branches commit, so a failed sync is still recorded as state false.
			context.postModifiedResource(serverImpl);
		}
	}
	
	@Publish
	protected class SyncServerInfoOnceTaskHandler extends SimpleTaskMethodHandler<SyncServerInfoOnceTask>{
		protected SyncServerInfoOnceTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, SyncServerInfoOnceTask task) throws Throwable{
			// Runs the query now, inside this handler, rather than queuing it as syncServerInfo
			// does.
			sync(context, task.getAddress());
		}
	}
	
	@Publish
	protected class SyncServerInfoTaskHandler extends SimpleTaskMethodHandler<SyncServerInfoTask>{
		protected SyncServerInfoTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, SyncServerInfoTask task) throws Throwable{
			// Same work as the once-task; this task type is the one syncServerInfo queues.
			sync(context, task.getAddress());
		}
	}
	
	@Publish
	protected class SyncIllegalStateServersTaskHandler extends SimpleTaskMethodHandler<SyncIllegalStateServersTask>{
		protected SyncIllegalStateServersTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, SyncIllegalStateServersTask task) throws Throwable{
			for(ServerInfo info : context.getList(ServerInfo.class)){
				// Boolean.TRUE.equals treats both false and null as needing a sync.
				if(!Boolean.TRUE.equals(info.getState())){
					// Each sync is queued with delay 0 rather than called inline, so this loop
					// only schedules work.
					syncServerInfo(context, info, 0);
				}
			}
			// Re-queues itself with delay 3 * 60 * 1000 = 180000, so the check keeps repeating
			// after the first run started by initResources.
			context.asyncHandle(new SyncIllegalStateServersTask(), new AsyncInfo(3 * 60 * 1000));
		}
	}
	
	@Publish
	protected class ResetServerTaskHandler extends SimpleTaskMethodHandler<ResetServerTask>{
		protected ResetServerTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, ResetServerTask task) throws Throwable{
			// Only the agent connection for the address is reset; the stored server resource is
			// not touched.
			GeneralDeployMinaService.getAgentService().resetSession(task.getAddress());
		}
	}
	
	@Publish
	protected class RunVNCTaskHandler extends SimpleTaskMethodHandler<RunVNCTask>{
		protected RunVNCTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, RunVNCTask task) throws Throwable{
			GeneralDeployMinaService.getAgentService().sendMessage(task.getAddress(), "runVNC", new JSONObject());
			// When requested, the server is re-synced right after the command so the stored
			// vncState is re-read from the agent.
			if(task.needAsycState()){
				sync(context, task.getAddress());
			}
		}
	}
	
	@Publish
	protected class CloseVNCTaskHandler extends SimpleTaskMethodHandler<CloseVNCTask>{
		protected CloseVNCTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, CloseVNCTask task) throws Throwable{
			GeneralDeployMinaService.getAgentService().sendMessage(task.getAddress(), "closeVNC", new JSONObject());
			// Same optional re-sync as runVNC.
			if(task.needAsycState()){
				sync(context, task.getAddress());
			}
		}
	}
	
	@Publish
	protected class VNCNotifyConnectTaskHandler extends SimpleTaskMethodHandler<VNCNotifyConnectTask>{
		protected VNCNotifyConnectTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, VNCNotifyConnectTask task) throws Throwable{
			// The reply is parsed as JSON; optString gives an empty string for a missing key, so
			// the task's vncPort and vncId are set to strings, never null, for the caller to read.
			JSONObject result = new JSONObject(GeneralDeployMinaService.getAgentService().sendMessage(task.getAddress(), "notifyVNCConnect", new JSONObject()));
			task.setVncPort(result.optString("vncPort"));
			task.setVncId(result.optString("vncId"));
		}
	}
	
	@Publish
	protected class ChangeProxyCenterTaskHandler extends SimpleTaskMethodHandler<ChangeProxyCenterTask>{
		protected ChangeProxyCenterTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, ChangeProxyCenterTask task) throws Throwable{
			// Same payload shape as directProxy; only the action name differs.
			sendProxy(task.getAddress(), "changeProxyCenter", task.getUsername(), task.getProxyIP());
		}
	}
	
	@Publish
	protected class DirectProxyTaskHandler extends SimpleTaskMethodHandler<DirectProxyTask>{
		protected DirectProxyTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, DirectProxyTask task) throws Throwable{
			sendProxy(task.getAddress(), "directProxy", task.getUsername(), task.getProxyIP());
		}
	}
	
	@Publish
	protected class ReplaceProxyCenterTaskHandler extends SimpleTaskMethodHandler<ReplaceProxyCenterTask>{
		protected ReplaceProxyCenterTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, ReplaceProxyCenterTask task) throws Throwable{
			JSONObject obj = new JSONObject();
			// The content is passed through unchanged under the key content.
			obj.put("content", task.getContent());
			GeneralDeployMinaService.getAgentService().sendMessage(task.getAddress(), "replaceProxyCenter", obj);
		}
	}
	
	@Publish
	protected class CheckAgentFileTaskHandler extends SimpleTaskMethodHandler<CheckAgentFileTask>{
		protected CheckAgentFileTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, CheckAgentFileTask task) throws Throwable{
			JSONObject obj = new JSONObject();
			obj.put("fileName", task.getFileName());
			// parseBoolean yields true only for the reply "true" in any letter case; any other
			// reply, including null, gives false.
			task.setExist(Boolean.parseBoolean(GeneralDeployMinaService.getAgentService().sendMessage(task.getAddress(), "checkFile", obj)));
		}
	}
	
	@Publish
	protected class UploadFileTaskHandler extends SimpleTaskMethodHandler<UploadFileTask>{
		protected UploadFileTaskHandler(){
			super(ServerManageService.this);
		}

		@Override
		protected void handle(ResourceContext<ServerInfo, ServerImpl, ServerInfo> context, UploadFileTask task) throws Throwable{
			JSONObject obj = new JSONObject();
			obj.put("fileName", task.getFileName());
			// The whole file is read into memory and Base64-encoded into the JSON payload, which
			// grows it by about four thirds, e.g. 300 KB of file becomes about 400 KB of text.
			obj.put("content", Base64.getEncoder().encodeToString(Files.readAllBytes(task.getFile().toPath())));
			GeneralDeployMinaService.getAgentService().sendMessage(task.getAddress(), "uploadFile", obj);
		}
	}
	
	/**
	 * Supplies each server's address as its single lookup key, the same string the handlers pass
	 * to modifyResource and removeResource.
	 */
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
	
	/**
	 * Persists only address and name per server as a JSON array indented by 4, e.g.
	 * [{"address":"a1","name":"n1"}]; agent-reported state is not saved.
	 */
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
		// Base setup runs first; then the first periodic check is queued with delay 180000, after
		// which its handler keeps re-queuing itself.
		super.initResources(context, initializer);
		
		context.asyncHandle(new SyncIllegalStateServersTask(), new AsyncInfo(3 * 60 * 1000));
	}
	
	/**
	 * Queues a SyncServerInfoTask for one server instead of syncing in the caller; delay goes
	 * straight into AsyncInfo.
	 */
	private void syncServerInfo(Context context, ServerInfo info, long delay){
		context.asyncHandle(new SyncServerInfoTask(info.getAddress()), new AsyncInfo(delay));
	}
	
	/**
	 * 向代理查询服务器信息，失败时服务器转为心跳异常
	 */
	private static void sync(Context context, String address){
		GeneralDeployMinaService agentService = GeneralDeployMinaService.getAgentService();
		try{
			// Both outcomes end in a dispatched SyncServerFinishedEvent: a parsed reply becomes
			// the success event, while any Throwable from getClientIP, sendMessage or JSON parsing
			// becomes the failure event instead of propagating.
			context.dispatch(syncedEvent(address, agentService.getClientIP(address), new JSONObject(agentService.sendMessage(address, "syncServerInfo", new JSONObject()))));
		}catch(Throwable e){
			context.dispatch(new SyncServerFinishedEvent(address, e));
		}
	}
	
	private static void sendProxy(String address, String actionType, String username, String proxyIP){
		// Builds {"username":..., "proxyIP":...} and sends it under the given action name;
		// changeProxyCenter and directProxy both use it.
		JSONObject obj = new JSONObject();
		obj.put("username", username);
		obj.put("proxyIP", proxyIP);
		GeneralDeployMinaService.getAgentService().sendMessage(address, actionType, obj);
	}
	
	static SyncServerFinishedEvent syncedEvent(String address, String ip, JSONObject info){
		// Keys missing from the reply become empty strings through optString, and the IP comes
		// from getClientIP rather than from the reply; the constructor order is address, ip, mac,
		// info, vncState, proxifierPid, proxifierIP.
		return new SyncServerFinishedEvent(address, ip, info.optString("mac"), info.optString("info"), info.optString("vncState"),
				info.optString("proxifierPid"), info.optString("proxifierIP"));
	}

}
