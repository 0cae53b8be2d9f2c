/*
 * Keeps account archive records in memory through the resource framework and mirrors the whole set
 * to archives.json. initResources loads the file once to seed the store, the published handler
 * adds or removes a record per AccountArchiveTask, and after each handled task save rewrites the
 * file from the current list. FindAccountArchive makes records findable by their id, the same key
 * DELETE passes to removeResource.
 */
package com.priratec.deploy.master.core.internal;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.resource.ResourceContext;
import com.jiuqi.dna.core.resource.ResourceInserter;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.Publish;
import com.jiuqi.dna.core.type.GUID;
import com.priratec.deploy.core.PersistentUtil;
import com.priratec.deploy.master.core.AccountArchive;
import com.priratec.deploy.master.core.AccountArchiveTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountArchiveService
		extends
			ResourceService<AccountArchive, AccountArchiveImpl, AccountArchive> {

	/**
	 * Handles each AccountArchiveTask: ADD builds a new record from the task's fields under a
	 * fresh random GUID string, DELETE removes by task id, and any other method changes nothing,
	 * yet save still runs.
	 */
	@Publish
	protected class AddAccountArchiveTaskHandler
			extends
				SimpleTaskMethodHandler<AccountArchiveTask> {

		protected AddAccountArchiveTaskHandler() {
			super(AccountArchiveService.this);
		}

		@Override
		protected void handle(
				ResourceContext<AccountArchive, AccountArchiveImpl, AccountArchive> context,
				AccountArchiveTask task) throws Throwable {
			if (task.getTaskMethod() == task.ADD) {
				AccountArchiveImpl account = new AccountArchiveImpl();
				account.setBroker(task.getBroker());
				account.setAccount(task.getAccount());
				account.setSlaveId(task.getSlaveId());
				account.setComputerName(task.getComputerName());
				account.setDate(task.getDate());
				account.setDriverCode(task.getDriverCode());
				account.setHDCode(task.getHDCode());
				account.setIP(task.getIP());
				account.setIPInfo(task.getIPInfo());
				account.setMac(task.getMac());
				// The id comes from GUID.randomID rather than from the task, so adding the same
				// account twice yields two separate records.
				account.setId(GUID.randomID().toString());
				context.putResource(account);
			} else if (task.getTaskMethod() == task.DELETE) {
				context.removeResource(task.getId());
			}
			// Runs after either branch, so the file is rewritten from the in-memory list after
			// each handled task.
			save(context);
		}
	}

	protected AccountArchiveService() {
		super("AccountArchiveService");
	}

	class FindAccountArchive
			extends
				OneKeyResourceProvider<String> {

		FindAccountArchive() {
			super(AccountArchiveService.this);
		}

		/**
		 * The record id is the single lookup key, matching the id passed to removeResource for
		 * DELETE.
		 */
		@Override
		protected String getKey1(AccountArchive keysHolder) {
			return keysHolder.getId();
		}

	}

	private void save(
			ResourceContext<AccountArchive, AccountArchiveImpl, AccountArchive> context)
			throws Throwable {

		JSONArray jsonArray = new JSONArray();

		// Serializes every stored record; JSONObject.put drops a key whose value is null, so null
		// fields are absent from the file.
		for (AccountArchive info : context.getList(AccountArchive.class)) {
			JSONObject obj = new JSONObject();
			obj.put("id", info.getId());
			obj.put("broker", info.getBroker());
			obj.put("account", info.getAccount());
			obj.put("slaveId", info.getSlaveId());
			obj.put("computerName", info.getComputerName());
			obj.put("date", info.getDate());
			obj.put("driverCode", info.getDriverCode());
			obj.put("hdCode", info.getHDCode());
			obj.put("ip", info.getIP());
			obj.put("ipInfo", info.getIPInfo());
			obj.put("mac", info.getMac());
			jsonArray.put(obj);
		}
		// Overwrites archives.json with the full list, indented four spaces per level.
		PersistentUtil.save("archives.json", jsonArray.toString(4));
	}

	@Override
	protected void initResources(
			Context context,
			ResourceInserter<AccountArchive, AccountArchiveImpl, AccountArchive> initializer)
			throws Throwable {
		super.initResources(context, initializer);

		// A null load result starts from an empty array, so the store begins with no records.
		String json = PersistentUtil.load("archives.json");
		JSONArray jsonArray = null;
		if (json == null) {
			jsonArray = new JSONArray();
		} else {
			jsonArray = new JSONArray(json);
		}
		for (int i = 0; i < jsonArray.length(); ++i) {
			AccountArchiveImpl account = new AccountArchiveImpl();
			// Each element must be a JSON object or the cast throws; optString returns a default
			// instead of failing on a missing key, which covers fields dropped as null at save
			// time.
			JSONObject obj = (JSONObject) jsonArray.get(i);
			account.setId(obj.optString("id"));
			account.setBroker(obj.optString("broker"));
			account.setAccount(obj.optString("account"));
			account.setSlaveId(obj.optString("slaveId"));
			account.setComputerName(obj.optString("computerName"));
			account.setDate(obj.optString("date"));
			account.setDriverCode(obj.optString("driverCode"));
			account.setHDCode(obj.optString("hdCode"));
			account.setIP(obj.optString("ip"));
			account.setIPInfo(obj.optString("ipInfo"));
			account.setMac(obj.optString("mac"));
			initializer.putResource(account);
		}
	}
}
