package com.priratec.deploy.master.core.internal;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.resource.ResourceContext;
import com.jiuqi.dna.core.resource.ResourceInserter;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.Publish;
import com.jiuqi.dna.core.type.GUID;
import com.priratec.deploy.core.PersistentUtil;
import com.priratec.deploy.master.core.IPExitGroup;
import com.priratec.deploy.master.core.IPExitGroupTask;
import com.priratec.deploy.master.core.ProxyIPBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Groups are keyed by id, and the parent id links them into a tree. Every add, edit or remove
 * rewrites ipgroups.json.
 */
public class IPExitGroupService extends ResourceService<IPExitGroup, IPExitGroupImpl, IPExitGroup> {

	@Publish
	protected class IPExitGroupHandle extends SimpleTaskMethodHandler<IPExitGroupTask> {
		protected IPExitGroupHandle() {
			super(IPExitGroupService.this);
		}
		@Override
		protected void handle(ResourceContext<IPExitGroup, IPExitGroupImpl, IPExitGroup> context, IPExitGroupTask task)
				throws Throwable {
			// Codes: 0 adds, 1 edits, 2 removes. Any other value is ignored and nothing is saved.
			switch(task.getTaskMethod()){
			case 0: // add
				IPExitGroupImpl info = new IPExitGroupImpl();
				info.setId(task.getId());
				info.setName(task.getName());
				info.setPaientid(task.getPaientid());
				context.putResource(info);
				save(context);
				break;
			case 1: // edit
				// Edit changes only the name. The parent stays as it was.
				info = context.modifyResource(task.getId());
				info.setName(task.getName());
				context.postModifiedResource(info);
				save(context);
				break;
			case 2: // remove
				context.removeResource(task.getId());
				save(context);
				break;
			}
		}
	}
	
	class FindIPExitGroups extends OneKeyResourceProvider<String> {
		FindIPExitGroups() {
			super(IPExitGroupService.this);
		}
		@Override
		protected String getKey1(IPExitGroup keysHolder) {
			return keysHolder.getId();
		}
	}
	
	@Publish
	protected class FindIPExitByParentId extends OneKeyResultListProvider<IPExitGroup, String>{
		protected FindIPExitByParentId() {
			super(IPExitGroupService.this);
		}

		@Override
		protected void provide(ResourceContext<IPExitGroup, IPExitGroupImpl, IPExitGroup> context, String key,
				List<IPExitGroup> resultList) throws Throwable {
			// Scans every group and keeps those whose parent id equals the key. The seeded
			// top-level groups have the empty GUID string as parent.
			for(IPExitGroup g:context.getList(IPExitGroup.class)) {
				if(g.getPaientid().equals(key))
					resultList.add(g);
			}
		}
	}
	
	@Publish
	protected class FindIPExitByName extends OneKeyResultProvider<IPExitGroup, ProxyIPBean>{
		protected FindIPExitByName() {
			super(IPExitGroupService.this);
		}

		@Override
		protected IPExitGroup provide(ResourceContext<IPExitGroup, IPExitGroupImpl, IPExitGroup> context, ProxyIPBean key)
				throws Throwable {
			// Returns the first group in list order whose name matches, or null. The bean's ip is
			// not used.
			for(IPExitGroup g:context.getList(IPExitGroup.class)) {
				if(g.getName().equals(key.getName()))
					return g;
			}
			return null;
		}
		
	}

	protected IPExitGroupService() {
		super("IPExitGroupService");
	}

	/**
	 * Seeds the default groups when the file is missing, cannot be parsed, or holds an empty
	 * array. Otherwise the stored groups loaded by initResources are kept.
	 */
	protected void init(Context context) throws Throwable {
		String json = PersistentUtil.load("ipgroups.json");
		JSONArray arr = null;
		try {
			arr = new JSONArray(json);
		}catch(Exception e) {
			arr = new JSONArray();
		}
		// seed the default groups when nothing has been stored yet
		if(arr.length() == 0) {
			Map<String,String> maps = new HashMap<>();
			maps.put("YZH","云账户");
			maps.put("HZ", "IP盒子");
			maps.put("QT", "其他");
			// HashMap order is unspecified, so the seed groups may be added, and saved, in any
			// order.
			for(Map.Entry<String, String> entry:maps.entrySet()) {
				IPExitGroupTask task = new IPExitGroupTask();
				task.setId(entry.getKey());
				task.setName(entry.getValue());
				task.setPaientid(GUID.emptyID.toString());
				task.setTaskMethod(task.ADD);
				// Each seed goes through this service's own task handler, so it is added and saved
				// like any other group.
				context.handle(task);
			}
			return;
		}
		
	}
	
	@Override
	protected void initResources(Context applicationContext,
			ResourceInserter<IPExitGroup, IPExitGroupImpl, IPExitGroup> initializer) throws Throwable {
		super.initResources(applicationContext, initializer);
		String json = PersistentUtil.load("ipgroups.json");
		JSONArray arr = null;
		try {
			arr = new JSONArray(json);
		}catch(Exception e) {
			arr = new JSONArray();
		}
		for(int i=0;i<arr.length();i++) {
			IPExitGroupImpl info = new IPExitGroupImpl();
			JSONObject o = arr.getJSONObject(i);
			info.setId(o.optString("id"));
			info.setName(o.optString("name"));
			// The key is "parentid", the same as in save, although the field is spelled paientid.
			info.setPaientid(o.optString("parentid"));
			initializer.putResource(info);
		}
	}
	
	private void save(ResourceContext<IPExitGroup, IPExitGroupImpl, IPExitGroup> context) throws Throwable {
		JSONArray json = new JSONArray();
		List<IPExitGroup> list = context.getList(IPExitGroup.class);
		for(IPExitGroup info:list) {
			JSONObject o = new JSONObject();
			o.put("id", info.getId());
			o.put("name", info.getName());
			o.put("parentid", info.getPaientid());
			json.put(o);
		}
		PersistentUtil.save("ipgroups.json", json.toString(4));
	}


}
