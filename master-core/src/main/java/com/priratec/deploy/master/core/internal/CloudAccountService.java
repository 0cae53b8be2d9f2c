/*
 * Keeps cloud accounts in memory keyed by id and mirrors them to cloudAccounts.json. initResources
 * seeds the store from the file, the published handler applies each CloudAccountTask, and save
 * then rewrites the file from the full list whatever method the task named.
 */
package com.priratec.deploy.master.core.internal;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.resource.ResourceContext;
import com.jiuqi.dna.core.resource.ResourceInserter;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.Publish;
import com.priratec.deploy.core.PersistentUtil;
import com.priratec.deploy.master.core.CloudAccount;
import com.priratec.deploy.master.core.CloudAccountTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudAccountService
		extends
			ResourceService<CloudAccount, CloudAccountImpl, CloudAccount> {

	@Publish
	protected class CloudAccountTaskHandler
			extends
				SimpleTaskMethodHandler<CloudAccountTask> {

		protected CloudAccountTaskHandler() {
			super(CloudAccountService.this);
		}

		@Override
		protected void handle(
				ResourceContext<CloudAccount, CloudAccountImpl, CloudAccount> context,
				CloudAccountTask task) throws Throwable {
			// ADD inserts only when no account has the task's id, so a repeated ADD keeps the
			// existing name and balance.
			if (task.getTaskMethod() == task.ADD) {
				CloudAccount account = context.find(CloudAccount.class,
						task.getId());
				if (account == null) {
					CloudAccountImpl accountImpl = new CloudAccountImpl();
					accountImpl.setId(task.getId());
					accountImpl.setName(task.getName());
					accountImpl.setBalance(task.getBalance());
					accountImpl.setBalanceDate(task.getBalanceDate());
					context.putResource(accountImpl);
				}
			} else if (task.getTaskMethod() == task.MODIFY) {
				// MODIFY replaces name, balance and balance date but never the id, bracketed by
				// modifyResource and postModifiedResource.
				CloudAccountImpl accountImpl = context.modifyResource(task
						.getId());
				accountImpl.setName(task.getName());
				accountImpl.setBalance(task.getBalance());
				accountImpl.setBalanceDate(task.getBalanceDate());
				context.postModifiedResource(accountImpl);
			} else if (task.getTaskMethod() == task.DELETE) {
				context.removeResource(task.getId());
			}
			// Runs for every task, including methods matching no branch, so the file is rewritten
			// even when nothing changed.
			save(context);
		}
	}

	/**
	 * Single-key provider: the id is the lookup key used by find, modifyResource and
	 * removeResource in the handler.
	 */
	class FindAccount
			extends
				OneKeyResourceProvider<String> {

		FindAccount() {
			super(CloudAccountService.this);
		}

		@Override
		protected String getKey1(CloudAccount keysHolder) {
			return keysHolder.getId();
		}

	}

	protected CloudAccountService() {
		super("CloudAccountService");
	}

	private void save(
			ResourceContext<CloudAccount, CloudAccountImpl, CloudAccount> context)
					throws Throwable {

		JSONArray jsonArray = new JSONArray();

		List<CloudAccount> list = context.getList(CloudAccount.class);
		for (CloudAccount info : list) {
			JSONObject obj = new JSONObject();
			obj.put("id", info.getId());
			obj.put("name", info.getName());
			obj.put("balance", info.getBalance());
			// Balance and balance date are stored as the strings held; a null value is dropped
			// from the object by put.
			obj.put("balanceDate", info.getBalanceDate());
			jsonArray.put(obj);
		}

		PersistentUtil.save("cloudAccounts.json", jsonArray.toString(4));
	}

	@Override
	protected void initResources(
			Context context,
			ResourceInserter<CloudAccount, CloudAccountImpl, CloudAccount> initializer)
			throws Throwable {
		super.initResources(context, initializer);

		// A null load result starts from an empty array, so the store begins empty.
		String json = PersistentUtil.load("cloudAccounts.json");
		JSONArray jsonArray = null;
		if (json == null) {
			jsonArray = new JSONArray();
		} else {
			jsonArray = new JSONArray(json);
		}
		for (int i = 0; i < jsonArray.length(); ++i) {
			CloudAccountImpl account = new CloudAccountImpl();
			// Non-object elements fail the cast; missing keys get optString's default rather than
			// an error.
			JSONObject obj = (JSONObject) jsonArray.get(i);
			account.setId(obj.optString("id"));
			account.setName(obj.optString("name"));
			account.setBalance(obj.optString("balance"));
			account.setBalanceDate(obj.optString("balanceDate"));
			initializer.putResource(account);
		}
	}
}
