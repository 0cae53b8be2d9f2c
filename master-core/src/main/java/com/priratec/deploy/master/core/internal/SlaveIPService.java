/*
 * Keeps a cached set of slave IP records, loaded from slaveip.json at startup and rewritten in
 * full to that file after every change. One handler applies SlaveIPTask create, delete and
 * mark-saved changes, and calls save after each. Two providers look records up by a trimmed IP
 * match, and FindSlaveIP keys records by id.
 */
package com.priratec.deploy.master.core.internal;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.resource.ResourceContext;
import com.jiuqi.dna.core.resource.ResourceInserter;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.Publish;
import com.priratec.deploy.core.PersistentUtil;
import com.priratec.deploy.master.core.ProxyIPBean;
import com.priratec.deploy.master.core.SlaveIP;
import com.priratec.deploy.master.core.SlaveIPTask;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlaveIPService extends ResourceService<SlaveIP, SlaveIPImpl, SlaveIP> {

	protected SlaveIPService() {
		super("SlaveIPService");
	}

	@Override
	protected void initResources(Context context, ResourceInserter<SlaveIP, SlaveIPImpl, SlaveIP> initializer)
			throws Throwable {
		super.initResources(context, initializer);
		// If the content doesn't parse as a JSON array, the catch below starts with an empty
		// array, so startup goes on with no records instead of failing.
		String content = PersistentUtil.load("slaveip.json");
		JSONArray ipexitArray = null;
		try {
			ipexitArray = new JSONArray(content);
		} catch (Exception e) {
			ipexitArray = new JSONArray();
		}
		for (int i = 0; i < ipexitArray.length(); i++) {
			SlaveIPImpl impl = new SlaveIPImpl();
			JSONObject data = ipexitArray.getJSONObject(i);
			// For missing keys, optString, optBoolean and optLong give "", false and 0, so partial
			// entries still load.
			impl.setId(data.optString("id"));
			impl.setIp(data.optString("ip"));
			impl.setSaveflag(data.optBoolean("saveflag"));
			impl.setCreateTime(data.optLong("createTime"));
			initializer.putResource(impl);
		}
	}

	@Publish
	protected class SlaveIPHandle extends SimpleTaskMethodHandler<SlaveIPTask> {

		protected SlaveIPHandle() {
			super(SlaveIPService.this);
		}

		@Override
		protected void handle(ResourceContext<SlaveIP, SlaveIPImpl, SlaveIP> context, SlaveIPTask task)
				throws Throwable {

			// task methods: 0 = create, 2 = delete, 1 = mark as saved
			if(task.getTaskMethod() == 0){
				SlaveIPImpl impl = new SlaveIPImpl();
				impl.setId(task.getId());
				impl.setIp(task.getIp());
				// Stored as epoch milliseconds, the same form that optLong reads back at startup.
				impl.setCreateTime(new Date().getTime());
				context.putResource(impl);
				save(context);
			}else if (task.getTaskMethod() == 2) {
				context.removeResource(task.getId());
				save(context);
			} else if (task.getTaskMethod() == 1) {
				// The record must already exist under this id. The modify/postModified pair
				// publishes the changed copy before save reads the list.
				SlaveIPImpl impl = context.modifyResource(task.getId());
				impl.setSaveflag(true);
				context.postModifiedResource(impl);
				save(context);
			} 
		}
	}

	/**
	 * Serializes every cached record, not just the changed one, and overwrites slaveip.json. The
	 * keys here must match those read in initResources.
	 */
	private void save(ResourceContext<SlaveIP, SlaveIPImpl, SlaveIP> context) throws Throwable {
		JSONArray ipexitArray = new JSONArray();
		List<SlaveIP> list = context.getList(SlaveIP.class);
		for (SlaveIP info : list) {
			JSONObject o = new JSONObject();
			o.put("id", info.getId());
			o.put("ip", info.getIp());
			o.put("saveflag", info.isSaveflag());
			o.put("createTime", info.getCreateTime());
			ipexitArray.put(o);
		}
		PersistentUtil.save("slaveip.json", ipexitArray.toString(4));
	}

	@Publish
	protected class FindSlaveIDByIP
			extends OneKeyResultProvider<SlaveIP, ProxyIPBean> {

		protected FindSlaveIDByIP() {
			super(SlaveIPService.this);
		}

		@Override
		protected SlaveIP provide(ResourceContext<SlaveIP, SlaveIPImpl, SlaveIP> context, ProxyIPBean key)
				throws Throwable {
			List<SlaveIP> list = context.getList(SlaveIP.class);
			for (SlaveIP ip : list) {
				if (ip.getIp().trim().equals(key.getIp().trim())) {
					return ip;
				}
			}
			return null;
		}
	}

	@Publish
	protected class SlaveListByIP
			extends OneKeyResultListProvider<SlaveIP, ProxyIPBean> {

		protected SlaveListByIP() {
			super(SlaveIPService.this);
		}

		/**
		 * Uses the same trimmed comparison but collects every match, so all records with a
		 * duplicated IP appear.
		 */
		@Override
		protected void provide(ResourceContext<SlaveIP, SlaveIPImpl, SlaveIP> context, ProxyIPBean key,
				List<SlaveIP> resultList) throws Throwable {
			List<SlaveIP> list = context.getList(SlaveIP.class);
			for (SlaveIP ip : list) {
				if (ip.getIp().trim().equals(key.getIp().trim())) {
					resultList.add(ip);
				}
			}

		}
	}

	/**
	 * Keys each record by its id, the value the handler passes to removeResource and
	 * modifyResource.
	 */
	class FindSlaveIP extends
			OneKeyResourceProvider<String> {

		@Override
		protected String getKey1(SlaveIP keysHolder) {
			return keysHolder.getId();
		}
		FindSlaveIP(){
			super(SlaveIPService.this);
		}
	}
}
