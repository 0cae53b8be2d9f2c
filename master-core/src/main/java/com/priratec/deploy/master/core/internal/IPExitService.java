/*
 * Keeps the IP exits as in-memory resources and mirrors them to ips.json. A published task handler
 * adds, edits, removes or stops exits according to the task's method code, and each branch that
 * changes the set rewrites the whole file through save. Exits can be looked up by id, by exact IP,
 * or as a list by group id or search text. initResources rebuilds the set from the same file at
 * start-up, so the JSON field names used by save and by initResources must stay in step.
 */
package com.priratec.deploy.master.core.internal;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.resource.ResourceContext;
import com.jiuqi.dna.core.resource.ResourceInserter;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.Publish;
import com.priratec.deploy.core.PersistentUtil;
import com.priratec.deploy.master.core.IPExit;
import com.priratec.deploy.master.core.IPExitTask;
import com.priratec.deploy.master.core.ProxyIPBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IPExitService extends ResourceService<IPExit, IPExitImpl, IPExit>{

	@Publish
	protected class IPExitHandle extends SimpleTaskMethodHandler<IPExitTask>{

		protected IPExitHandle() {
			super(IPExitService.this);
		}

		@Override
		protected void handle(ResourceContext<IPExit, IPExitImpl, IPExit> context, IPExitTask task) throws Throwable {
			// Method codes 0 to 3 are handled; any other code changes nothing and does not save.
			switch(task.getTaskMethod()){
			case 0: // add
				ProxyIPBean ipBean = new ProxyIPBean();
				ipBean.setIp(task.getIP());
				// The lookup key carries only the IP, so an add is skipped silently when an exit
				// with that IP already exists, whatever its id.
				IPExit g = context.find(IPExit.class, ipBean);
				if(g == null) {
					IPExitImpl info = new IPExitImpl();
					info.setId(task.getId());
					info.setIP(task.getIP());
					info.setArea(task.getArea());
					info.setOperator(task.getOperator());
					info.setMark(task.getMark());
					info.setGroupId(task.getGroupid());
					context.putResource(info);
					save(context);
				}
				break;
			case 1: // edit
				// Edit finds the exit by the task's id; the group id and stop flag keep their
				// current values.
				IPExitImpl info = context.modifyResource(task.getId());
				info.setId(task.getId());
				info.setIP(task.getIP());
				info.setArea(task.getArea());
				info.setOperator(task.getOperator());
				info.setMark(task.getMark());
				context.postModifiedResource(info);
				save(context);
				break;
			case 2: // remove
				context.removeResource(task.getId());
				save(context);
				break;
			case 3: // stop or restore
				// All cases share one switch scope, so this reuses the info variable declared in
				// the edit case. Only the stop flag is changed.
				info = context.modifyResource(task.getId());
				info.setStopflag(task.isStopflag());
				context.postModifiedResource(info);
				save(context);
				break;
			}
		}	
	}
	@Publish
	protected class FindIPExitByIP extends OneKeyResultProvider<IPExit, ProxyIPBean>{

		protected FindIPExitByIP() {
			super(IPExitService.this);
		}

		@Override
		protected IPExit provide(ResourceContext<IPExit, IPExitImpl, IPExit> context, ProxyIPBean key) throws Throwable {
			// A linear scan returns the first exit whose IP equals the key's IP, or null when none
			// matches.
			for(IPExit e:context.getList(IPExit.class)){
				if(e.getIP().equals(key.getIp()))
					return e;
			}
			return null;
		}
		
	}
	class FindIPExit extends OneKeyResourceProvider<String>{
		FindIPExit(){
			super(IPExitService.this);
		}

		@Override
		protected String getKey1(IPExit keysHolder) {
			return keysHolder.getId();
		}
	}
	
	/**
	 * 根据IP出口分组编号查询对应的IP出口列表
	 */
	@Publish
	protected class FindIPExitListByGroupId extends OneKeyResultListProvider<IPExit, String>{
		protected FindIPExitListByGroupId() {
			super(IPExitService.this);
		}
		@Override
		protected void provide(ResourceContext<IPExit, IPExitImpl, IPExit> context, String key, List<IPExit> resultList)
				throws Throwable {
			List<IPExit> list = context.getList(IPExit.class);
			for(IPExit e:list) {
				// A 32-character key is matched against group ids only. Any other key matches on
				// exact IP, group id or id, or on a substring of the IP or id. For example, the
				// key 10.0 returns every exit whose IP contains it, and an empty key returns all
				// exits.
				if(key.length() == 32) {
					if(e.getGroupId().equals(key))
						resultList.add(e);
				}else {
					if(e.getIP().equals(key) || e.getGroupId().equals(key) || e.getId().equals(key)
							|| e.getIP().contains(key) || e.getId().contains(key))
					resultList.add(e);
				}
			}
		}
		
	}

	protected IPExitService() {
		super("IPExitService");
	}
	
	/**
	 * Serialises every current exit, including its stop flag, and overwrites ips.json with the
	 * array indented by four spaces.
	 */
	private void save(ResourceContext<IPExit, IPExitImpl, IPExit> context) throws Throwable {
		JSONArray json = new JSONArray();
		List<IPExit> list = context.getList(IPExit.class);
		for(IPExit info:list) {
			JSONObject o = new JSONObject();
			o.put("id", info.getId());
			o.put("ip", info.getIP());
			o.put("area", info.getArea());
			o.put("operator", info.getOperator());
			o.put("mark", info.getMark());
			o.put("groupid", info.getGroupId());
			o.put("stopflag", info.isStopflag());
			json.put(o);
		}
		PersistentUtil.save("ips.json", json.toString(4));
	}

	@Override
	protected void initResources(Context applicationContext,
			ResourceInserter<IPExit, IPExitImpl, IPExit> initializer) throws Throwable {
		super.initResources(applicationContext, initializer);
		String json = PersistentUtil.load("ips.json");
		JSONArray arr = null;
		// If the stored text cannot be parsed, start-up continues with an empty set instead of
		// failing.
		try {
			arr = new JSONArray(json);
		}catch(Exception e) {
			arr = new JSONArray();
		}
		for(int i=0;i<arr.length();i++) {
			IPExitImpl info = new IPExitImpl();
			JSONObject o = arr.getJSONObject(i);
			// optString and optBoolean turn absent fields into empty strings and false, so a
			// record that is missing a field still loads.
			info.setId(o.optString("id"));
			info.setIP(o.optString("ip"));
			info.setArea(o.optString("area"));
			info.setOperator(o.optString("operator"));
			info.setMark(o.optString("mark"));
			info.setGroupId(o.optString("groupid"));
			info.setStopflag(o.optBoolean("stopflag"));
			initializer.putResource(info);
		}
	}

}
