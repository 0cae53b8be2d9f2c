/*
 * Keeps the routers as in-memory resources keyed by id and mirrors their configuration to
 * routers.json. One published handler adds, edits or removes a router according to the task's
 * method code and then rewrites the file. Another handler asks a slave agent for the used flow of
 * a set of gates and stores the answer, or the error, on the matching routers. initResources
 * reloads the file at start-up, so it and save must agree on field names.
 */
package com.priratec.deploy.master.core.internal;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.resource.ResourceContext;
import com.jiuqi.dna.core.resource.ResourceInserter;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.Publish;
import com.priratec.deploy.core.GeneralDeployMinaService;
import com.priratec.deploy.core.PersistentUtil;
import com.priratec.deploy.master.core.QueryFlowTask;
import com.priratec.deploy.master.core.Router;
import com.priratec.deploy.master.core.RouterTask;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouterService extends ResourceService<Router, RouterImpl, Router> {

	@Publish
	protected class RouterTaskHandler extends SimpleTaskMethodHandler<RouterTask>{
		protected RouterTaskHandler() {
			super(RouterService.this);
		}

		@Override
		protected void handle(ResourceContext<Router, RouterImpl, Router> context, RouterTask task) throws Throwable {
			switch(task.getTaskMethod()){
			case 0: // add
				// An add whose id already exists is ignored, but the file is still rewritten
				// below.
				Router r = context.find(Router.class, task.getId());
				if(r == null) {
					RouterImpl router = new RouterImpl();
					router.setCardArea(task.getCardArea());
					router.setCardCode(task.getCardCode());
					router.setCardStyle(task.getCardStyle());
					router.setEndDate(task.getEndDate());
					router.setGate(task.getGate());
					router.setHostId(task.getHostId());
					router.setId(task.getId());
					router.setTotalFlow(task.getTotalFlow());
					context.putResource(router);
				}
				break;
			case 1: // edit
				RouterImpl router = context.modifyResource(task.getId());
				router.setCardArea(task.getCardArea());
				router.setCardCode(task.getCardCode());
				router.setCardStyle(task.getCardStyle());
				router.setEndDate(task.getEndDate());
				router.setHostId(task.getHostId());
				router.setTotalFlow(task.getTotalFlow());
				router.setGate(task.getGate());
				context.postModifiedResource(router);
				break;
			case 2: // remove
				context.removeResource(task.getId());
				break;
			}
			// This runs after every task, so the file is rewritten even for an unknown method
			// code.
			save(context);
		}	
	}
	
	@Publish
	protected class QueryFlowTaskHandler extends SimpleTaskMethodHandler<QueryFlowTask>{
		protected QueryFlowTaskHandler() {
			super(RouterService.this);
		}

		@Override
		protected void handle(ResourceContext<Router, RouterImpl, Router> context, QueryFlowTask task) throws Throwable {
			String[] gates = task.getGates();
			// Nothing is sent unless there is at least one gate and a slave id.
			if(gates==null || gates.length==0 || task.getSlaveId()==null) return;
			try {
				JSONObject o = new JSONObject();
				JSONArray ary = new JSONArray();
				for(String gate:gates) {
					ary.put(gate);
				}
				o.put("gates", ary);
				// the reply maps each gate to an object holding its "used" flow
				String result = GeneralDeployMinaService.getAgentService().sendMessage(task.getSlaveId(), "queryRouterInfo", o);
				JSONObject info = new JSONObject(result);
				Map<String, String> routers = task.getRouters();
				for(String gate:gates) {
					// The task's routers map gives the router id for each gate. The reply entry is
					// then read by the router's stored gate, not by the loop variable.
					String routerId = routers.get(gate);
					RouterImpl router = context.modifyResource(routerId);
					JSONObject tmp = info.optJSONObject(router.getGate());
					// A gate that is missing from the reply, or has no used value, keeps its
					// previous values. For example, the reply {"g1":{"used":"120"}} sets used flow
					// 120 and the task time on the router whose gate is g1.
					if(tmp == null || !tmp.has("used")) continue;
					router.setUsedFlow(tmp.getString("used"));
					router.setFlowQueryTime(task.getTime());
					context.postModifiedResource(router);
				}
			}catch(Exception e) {
				// Any failure in sending, parsing or updating puts the exception message in the
				// used flow of every requested router, with the task time, so callers see the
				// error in place of a figure.
				Map<String, String> routers = task.getRouters();
				for(String gate:gates) {
					String routerId = routers.get(gate);
					RouterImpl router = context.modifyResource(routerId);
					router.setUsedFlow(e.getMessage());
					router.setFlowQueryTime(task.getTime());
					context.postModifiedResource(router);
				}
			}
		}
	}
	
	class FindRouter extends OneKeyResourceProvider<String>{
		FindRouter(){
			super(RouterService.this);
		}
		
		@Override
		protected String getKey1(Router keysHolder) {
			return keysHolder.getId();
		}
	}
	
	protected RouterService() {
		super("RouterService");
	}
	
	/**
	 * Only the configuration fields are written; used flow and query time are not stored, so they
	 * are absent after a reload.
	 */
	private void save(ResourceContext<Router, RouterImpl, Router> context) throws Throwable {
		JSONArray routerArray = new JSONArray();
		List<Router> list = context.getList(Router.class);
		for(Router router:list) {
			JSONObject obj = new JSONObject();
			obj.put("hostId",router.getHostId());
			obj.put("id",router.getId());
			obj.put("gate", router.getGate());
			obj.put("totalFlow", router.getTotalFlow());
			obj.put("cardArea", router.getCardArea());
			obj.put("cardCode",router.getCardCode());
			obj.put("cardStyle", router.getCardStyle());
			obj.put("endDate", router.getEndDate());
			routerArray.put(obj);
		}
		PersistentUtil.save("routers.json", routerArray.toString(4));
	}

	@Override
	protected void initResources(Context applicationContext, ResourceInserter<Router, RouterImpl, Router> initializer)
			throws Throwable {
		super.initResources(applicationContext, initializer);
		String content = PersistentUtil.load("routers.json");
		JSONArray routerArray = null;
		// When nothing is stored, start-up continues with an empty set. Stored text that is not a
		// JSON array is not caught here and fails start-up.
		if(content == null){
			routerArray = new JSONArray();
		}else{
			routerArray = new JSONArray(content);
		}
		for(int i=0;i<routerArray.length();i++) {
			JSONObject router = routerArray.getJSONObject(i);
			RouterImpl info = new RouterImpl();
			info.setHostId(router.optString("hostId"));
			info.setGate(router.optString("gate"));
			info.setId(router.optString("id"));
			info.setCardArea(router.optString("cardArea"));
			info.setCardCode(router.optString("cardCode"));
			info.setCardStyle(router.optString("cardStyle"));
			info.setEndDate(router.optString("endDate"));
			info.setTotalFlow(router.optString("totalFlow"));
			initializer.putResource(info);
		}
	}
}
