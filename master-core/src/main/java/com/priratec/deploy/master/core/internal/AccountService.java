/*
 * Maintains broker accounts in memory, keyed by broker and account, and mirrors them to
 * accounts.json. initResources seeds the store from the file, the published handler applies each
 * AccountTask, and save then rewrites the file from the full list. Deactivating an account through
 * ARCHIVE also records its former slave binding by dispatching an AccountArchiveTask through the
 * same context, which reaches AccountArchiveService's handler.
 */
package com.priratec.deploy.master.core.internal;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.resource.ResourceContext;
import com.jiuqi.dna.core.resource.ResourceInserter;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.Publish;
import com.priratec.deploy.core.PersistentUtil;
import com.priratec.deploy.master.core.Account;
import com.priratec.deploy.master.core.AccountArchiveTask;
import com.priratec.deploy.master.core.AccountTask;
import com.priratec.deploy.master.core.Slave;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountService
		extends
			ResourceService<Account, AccountImpl, Account> {

	@Publish
	protected class AccountTaskHandler
			extends
				SimpleTaskMethodHandler<AccountTask> {

		protected AccountTaskHandler() {
			super(AccountService.this);
		}

		@Override
		protected void handle(
				ResourceContext<Account, AccountImpl, Account> context,
				AccountTask task) throws Throwable {
			// ADD inserts only when no account exists for the broker and account pair, so a
			// repeated ADD is ignored rather than overwriting; a new account starts inactive with
			// slaveId left unset.
			if (task.getTaskMethod() == task.ADD) {
				Account account = context.find(Account.class,
						task.getBroker(), task.getAccount());
				if (account == null) {
					AccountImpl accountImpl = new AccountImpl();
					accountImpl.setAccount(task.getAccount());
					accountImpl.setArea(task.getArea());
					accountImpl.setBroker(task.getBroker());
					accountImpl.setOwner(task.getOwner());
					accountImpl.active(false);
					context.putResource(accountImpl);
				}
			} else if (task.getTaskMethod() == task.MODIFY) {
				// MODIFY changes only area and owner, with the edit bracketed by modifyResource
				// and postModifiedResource on the broker and account keys.
				AccountImpl accountImpl = context.modifyResource(
						task.getBroker(), task.getAccount());
				accountImpl.setArea(task.getArea());
				accountImpl.setOwner(task.getOwner());
				context.postModifiedResource(accountImpl);
			} else if (task.getTaskMethod() == task.DELETE) {
				context.removeResource(task.getBroker(), task.getAccount());
			} else if (task.getTaskMethod() == task.ARCHIVE) {
				// ARCHIVE sets the active flag from the task: true binds the account to the task's
				// slave, false archives the current binding and then unbinds it.
				AccountImpl accountImpl = context.modifyResource(task.getBroker(),
						task.getAccount());
				accountImpl.active(task.isActive());
				if (task.isActive()) {
					accountImpl.setSlaveId(task.getSlaveId());
				} else {
					// keep a record of the machine the account was bound to
					AccountArchiveTask archiveTask = new AccountArchiveTask();
					archiveTask.setTaskMethod(archiveTask.ADD);
					archiveTask.setAccount(accountImpl.getAccount());
					archiveTask.setBroker(accountImpl.getBroker());
					// The slave id is read here, before it is cleared below; it is both copied
					// into the archive and used to find the slave.
					archiveTask.setSlaveId(accountImpl.getSlaveId());
					Slave slave = context.find(Slave.class,
							accountImpl.getSlaveId());
					// The date is today's in year-month-day form from df; slave details are copied
					// only when the slave is found, otherwise those archive fields stay unset.
					archiveTask.setDate(df.format(new Date()));
					if (slave != null) {
						archiveTask.setComputerName(slave.getComputerName());
						archiveTask.setDriverCode(slave.getDriverCode());
						archiveTask.setHDCode(slave.getHDCode());
						archiveTask.setIP(slave.getIP());
						archiveTask.setIPInfo(slave.getIPInfo());
						archiveTask.setMac(slave.getMac());
					}
					// Handed to the context, which routes it to the handler registered for
					// AccountArchiveTask.
					context.handle(archiveTask);

					// Cleared only after the archive task is built and handled, since both steps
					// read the old slave id.
					accountImpl.setSlaveId(null);
				}
				context.postModifiedResource(accountImpl);
			}
			save(context);
		}
	}

	class FindAccount
			extends
				TwoKeyResourceProvider<String, String> {

		FindAccount() {
			super(AccountService.this);
		}

		@Override
		protected String getKey1(Account keysHolder) {
			return keysHolder.getBroker();
		}

		@Override
		protected String getKey2(Account keysHolder) {
			return keysHolder.getAccount();
		}

	}

	/**
	 * Shared formatter for archive dates: four-digit year, month and day joined by dashes.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	protected AccountService() {
		super("AccountService");
	}

	private void save(
			ResourceContext<Account, AccountImpl, Account> context)
			throws Throwable {

		JSONArray jsonArray = new JSONArray();

		// Writes each account's fields; the active flag goes under the key actived, which
		// initResources reads back.
		for (Account info : context.getList(Account.class)) {
			JSONObject obj = new JSONObject();
			obj.put("broker", info.getBroker());
			obj.put("account", info.getAccount());
			obj.put("owner", info.getOwner());
			obj.put("area", info.getArea());
			obj.put("actived", info.isActive());
			obj.put("slaveId", info.getSlaveId());
			jsonArray.put(obj);
		}
		PersistentUtil.save("accounts.json", jsonArray.toString(4));
	}

	@Override
	protected void initResources(
			Context context,
			ResourceInserter<Account, AccountImpl, Account> initializer)
			throws Throwable {
		super.initResources(context, initializer);

		// A null load result starts from an empty array, leaving no accounts.
		String json = PersistentUtil.load("accounts.json");
		JSONArray jsonArray = null;
		if (json == null) {
			jsonArray = new JSONArray();
		} else {
			jsonArray = new JSONArray(json);
		}
		for (int i = 0; i < jsonArray.length(); ++i) {
			AccountImpl account = new AccountImpl();
			JSONObject obj = (JSONObject) jsonArray.get(i);
			account.setOwner(obj.optString("owner"));
			account.setBroker(obj.optString("broker"));
			account.setArea(obj.optString("area"));
			account.setAccount(obj.optString("account"));
			// optBoolean yields false when actived is missing, so such accounts load as inactive;
			// a slaveId dropped as null on save comes back as optString's default, not null.
			account.active(obj.optBoolean("actived"));
			account.setSlaveId(obj.optString("slaveId"));
			initializer.putResource(account);
		}
	}
}
