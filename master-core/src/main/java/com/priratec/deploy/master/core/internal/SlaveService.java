/*
 * Holds the cached list of slave machines, loaded from slaves.json at startup and written back
 * whole by save after each change. SlaveTaskHandler applies add, modify, delete, archive, reuse
 * and stop/start-mark tasks. It keeps the separate ServerInfo monitoring entries in step by
 * issuing AddServerTask, UpdateServerInfoTask or DeleteServerTask according to the notMonitor
 * flag. QueryHDInfoTaskHandler and ResetNetworkTaskHandler message the slave's agent through
 * GeneralDeployMinaService, and the first fills in the hardware, IP and location fields. FindSlave
 * keys entries by id, and FindSlaveListByName searches by name or id.
 */
package com.priratec.deploy.master.core.internal;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.resource.ResourceContext;
import com.jiuqi.dna.core.resource.ResourceInserter;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.Publish;
import com.jiuqi.util.StringUtils;
import com.priratec.deploy.core.GeneralDeployMinaService;
import com.priratec.deploy.core.InvokeTools;
import com.priratec.deploy.core.PersistentUtil;
import com.priratec.deploy.core.entity.ServerInfo;
import com.priratec.deploy.core.task.AddServerTask;
import com.priratec.deploy.core.task.DeleteServerTask;
import com.priratec.deploy.core.task.UpdateServerInfoTask;
import com.priratec.deploy.master.core.QueryHDInfoTask;
import com.priratec.deploy.master.core.ResetNetworkTask;
import com.priratec.deploy.master.core.Slave;
import com.priratec.deploy.master.core.SlaveTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlaveService extends ResourceService<Slave, SlaveImpl, Slave> {

	/**
	 * Formats archivedTime as local date and time to the second. This single instance is used by
	 * every ARCHIVE task handled by this service.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void initResources(Context context, ResourceInserter<Slave, SlaveImpl, Slave> initializer)
			throws Throwable {
		super.initResources(context, initializer);
		// Unparseable content falls back to an empty array, so startup goes on with no slaves.
		String content = PersistentUtil.load("slaves.json");
		JSONArray slaveArray = null;
		try {
			slaveArray = new JSONArray(content);
		} catch (Exception e) {
			slaveArray = new JSONArray();
		}
		for (int i = 0; i < slaveArray.length(); i++) {
			SlaveImpl slave = new SlaveImpl();
			JSONObject data = slaveArray.getJSONObject(i);
			// A missing notMonitor reads as false, so an entry without the flag is registered for
			// monitoring below.
			boolean notMonitor = data.optBoolean("notMonitor");
			if (!notMonitor) {
				String router = "";
				// optString returns "" rather than null for a missing key, so a missing style or
				// id adds nothing. With style "A" and id "7" the router string is "A7".
				if (data.optString("routerStyle") != null) {
					router += data.optString("routerStyle");
				}
				if (data.optString("routerId") != null) {
					router += data.optString("routerId");
				}
				AddServerTask addServerTask = new AddServerTask(data.optString("id"), data.optString("name"),
						data.optString("proxyId"), data.optString("hostId"), router);
				// Monitored slaves are re-registered as servers on every startup, before the slave
				// itself is put in the cache.
				context.handle(addServerTask);
			}
			slave.setCloundProvider(data.optString("cloundProvider"));
			slave.setHostId(data.optString("hostId"));
			slave.setId(data.optString("id"));
			slave.setName(data.optString("name"));
			slave.setRouterId(data.optString("routerId"));
			slave.setRouteStyle(data.optString("routerStyle"));
			slave.setVm(data.optBoolean("isVM"));
			slave.setComputerName(data.optString("hostName"));
			slave.setDriverCode(data.optString("vsn"));
			slave.setHDCode(data.optString("hdsn"));
			slave.setMac(data.optString("mac"));
			slave.setIP(data.optString("ip"));
			slave.setIPInfo(data.optString("ipInfo"));
			slave.setProxyId(data.optString("proxyId"));
			slave.setNotMonitor(notMonitor);
			slave.setCloudAccount(data.optString("cloudAccount"));
			slave.setLocation(data.optString("location"));
			slave.setBrokerAccount(data.optString("brokerAccount"));
			slave.setArchived(data.optBoolean("archived"));
			slave.setArchivedTime(data.optString("archivedTime"));
			slave.setEndDate(data.optString("endDate"));
			slave.setIsProxy(data.optBoolean("isProxy"));
			slave.setMarkStop(data.optBoolean("markStop"));
			initializer.putResource(slave);
		}
	}

	protected SlaveService() {
		super("SlaveService");
	}

	@Publish
	protected class SlaveTaskHandler extends SimpleTaskMethodHandler<SlaveTask> {

		protected SlaveTaskHandler() {
			super(SlaveService.this);
		}

		@Override
		protected void handle(ResourceContext<Slave, SlaveImpl, Slave> context, SlaveTask task) throws Throwable {

			// ADD does nothing if a slave with this id already exists, so a repeated add neither
			// overwrites fields nor saves.
			if (task.getTaskMethod() == task.ADD) {
				Slave existSlave = context.find(Slave.class, task.getId());
				if (existSlave == null) {
					// Boolean.TRUE.equals treats a null flag as false, meaning the slave is
					// monitored.
					boolean notMonitor = Boolean.TRUE.equals(task.getNotMonitor());
					if (!notMonitor) {
						String router = "";
						if (task.getRouteStyle() != null) {
							router += task.getRouteStyle();
						}
						if (task.getRouterId() != null) {
							router += task.getRouterId();
						}
						// A server entry is added only when none exists for this id, so an
						// existing ServerInfo is kept as it is.
						ServerInfo server = context.find(ServerInfo.class, task.getId());
						if (server == null) {
							AddServerTask addServerTask = new AddServerTask(task.getId(), task.getName(),
									task.getProxyId(), task.getHostId(), router);
							context.handle(addServerTask);
						}
					}
					// Hardware fields such as hostName, the serial codes, mac and ip aren't set
					// here; QueryHDInfoTaskHandler fills them later.
					SlaveImpl slave = new SlaveImpl();
					slave.setCloundProvider(task.getCloundProvider());
					slave.setHostId(task.getHostId());
					slave.setId(task.getId());
					slave.setName(task.getName());
					slave.setRouterId(task.getRouterId());
					slave.setRouteStyle(task.getRouteStyle());
					slave.setVm(task.isVm());
					slave.setProxyId(task.getProxyId());
					slave.setNotMonitor(notMonitor);
					slave.setCloudAccount(task.getCloudAccount());
					slave.setLocation(task.getLocation());
					slave.setBrokerAccount(task.getBrokerAccount());
					slave.setEndDate(task.getEndDate());
					slave.setIsProxy(task.isProxy());
					context.putResource(slave);
					save(context);
				}
			} else if (task.getTaskMethod() == task.MODIFY) {
				// MODIFY reconciles monitoring. An existing server entry is deleted when
				// notMonitor is true and updated otherwise. With no entry, one is added only when
				// notMonitor is false.
				boolean notMonitor = task.getNotMonitor();
				ServerInfo server = context.find(ServerInfo.class, task.getId());
				if (server != null) {
					if (notMonitor) {
						DeleteServerTask deleteServerTask = new DeleteServerTask(task.getId());
						context.handle(deleteServerTask);
					} else {
						UpdateServerInfoTask updateServerInfoTask = new UpdateServerInfoTask(task.getId(),
								task.getName(), task.getProxyId(), task.getRouterId());
						context.handle(updateServerInfoTask);
					}
				} else {
					if (!notMonitor) {
						String router = "";
						if (task.getRouteStyle() != null) {
							router += task.getRouteStyle();
						}
						if (task.getRouterId() != null) {
							router += task.getRouterId();
						}
						AddServerTask addServerTask = new AddServerTask(task.getId(), task.getName(), task.getProxyId(),
								task.getHostId(), router);
						context.handle(addServerTask);
					}
				}
				// Only the fields set below change; id, hostId, isVM and the hardware fields keep
				// their stored values.
				SlaveImpl slave = context.modifyResource(task.getId());
				slave.setCloudAccount(task.getCloudAccount());
				slave.setCloundProvider(task.getCloundProvider());
				slave.setName(task.getName());
				slave.setRouterId(task.getRouterId());
				slave.setRouteStyle(task.getRouteStyle());
				slave.setProxyId(task.getProxyId());
				slave.setNotMonitor(task.getNotMonitor());
				slave.setLocation(task.getLocation());
				slave.setBrokerAccount(task.getBrokerAccount());
				slave.setEndDate(task.getEndDate());
				slave.setIsProxy(task.isProxy());
				context.postModifiedResource(slave);
				save(context);
			} else if (task.getTaskMethod() == task.DELETE) {
				// The server entry is deleted before the slave is removed, and then the shortened
				// list is saved.
				DeleteServerTask deleteServerTask = new DeleteServerTask(task.getId());
				context.handle(deleteServerTask);
				context.removeResource(task.getId());
				save(context);
			} else if (task.getTaskMethod() == task.ARCHIVE) {
				// Archiving stops monitoring by deleting the server entry if one is present. It
				// then sets notMonitor and archived and stamps archivedTime with the current time.
				ServerInfo server = context.find(ServerInfo.class, task.getId());
				if (server != null) {
					DeleteServerTask deleteServerTask = new DeleteServerTask(task.getId());
					context.handle(deleteServerTask);
				}
				SlaveImpl slave = context.modifyResource(task.getId());
				slave.setNotMonitor(true);
				slave.setArchived(true);
				slave.setArchivedTime(df.format(new Date()));
				context.postModifiedResource(slave);
				save(context);
			} else if (task.getTaskMethod() == task.REUSE) {
				// REUSE builds the router string from the stored slave, not from the task. It
				// always issues AddServerTask, then clears the archive state.
				SlaveImpl slave = context.modifyResource(task.getId());
				String router = "";
				if (slave.getRouteStyle() != null) {
					router += slave.getRouteStyle();
				}
				if (slave.getRouterId() != null) {
					router += slave.getRouterId();
				}
				AddServerTask addServerTask = new AddServerTask(task.getId(), slave.getName(), slave.getProxyId(),
						slave.getHostId(), router);
				context.handle(addServerTask);
				slave.setNotMonitor(false);
				slave.setArchived(false);
				slave.setArchivedTime(null);
				context.postModifiedResource(slave);
				save(context);
			} else if (task.getTaskMethod() == task.MARKSTOP) {
				// MARKSTOP and MARKSTART only toggle markStop and leave the monitoring
				// registration as it is.
				SlaveImpl slave = context.modifyResource(task.getId());
				slave.setMarkStop(true);
				context.postModifiedResource(slave);
				save(context);
			} else if (task.getTaskMethod() == task.MARKSTART) {
				SlaveImpl slave = context.modifyResource(task.getId());
				slave.setMarkStop(false);
				context.postModifiedResource(slave);
				save(context);
			}
		}

	}

	/**
	 * Writes every cached slave to slaves.json with four-space indentation. The keys must match
	 * those read in initResources, for example isVM, routerStyle and the hdsn/vsn pair.
	 */
	private void save(ResourceContext<Slave, SlaveImpl, Slave> context) throws Throwable {
		JSONArray slaveArray = new JSONArray();
		List<Slave> list = context.getList(Slave.class);
		for (Slave info : list) {
			JSONObject o = new JSONObject();
			o.put("id", info.getId());
			o.put("hostId", info.getHostId());
			o.put("name", info.getName());
			o.put("isVM", info.isVm());
			o.put("routerId", info.getRouterId());
			o.put("routerStyle", info.getRouteStyle());
			o.put("cloundProvider", info.getCloundProvider());
			o.put("hostName", info.getComputerName());
			o.put("hdsn", info.getHDCode());
			o.put("vsn", info.getDriverCode());
			o.put("mac", info.getMac());
			o.put("ip", info.getIP());
			o.put("ipInfo", info.getIPInfo());
			o.put("proxyId", info.getProxyId());
			o.put("notMonitor", info.getNotMonitor());
			o.put("cloudAccount", info.getCloudAccount());
			o.put("location", info.getLocation());
			o.put("brokerAccount", info.getBrokerAccount());
			o.put("archived", info.getArchived());
			o.put("archivedTime", info.getArchivedTime());
			o.put("endDate", info.getEndDate());
			o.put("isProxy", info.isProxy());
			o.put("markStop", info.getMarkStop());
			slaveArray.put(o);
		}
		PersistentUtil.save("slaves.json", slaveArray.toString(4));
	}

	/**
	 * Keys each slave by its id, the value the handlers pass to context.find, modifyResource and
	 * removeResource.
	 */
	class FindSlave extends OneKeyResourceProvider<String> {

		@Override
		protected String getKey1(Slave keysHolder) {
			return keysHolder.getId();
		}

		FindSlave() {
			super(SlaveService.this);
		}
	}

	@Publish
	protected class QueryHDInfoTaskHandler
			extends SimpleTaskMethodHandler<QueryHDInfoTask> {

		protected QueryHDInfoTaskHandler() {
			super(SlaveService.this);
		}

		@Override
		protected void handle(ResourceContext<Slave, SlaveImpl, Slave> context, QueryHDInfoTask task)
				throws Throwable {
			// Asks the agent for hardware details. Any failure in the call, the parsing or the hex
			// decoding jumps to the catch, which records only the query time and the exception
			// message.
			try {
				String result = GeneralDeployMinaService.getAgentService().sendMessage(task.getSlaveId(),
						"queryHDInfo", new JSONObject());
				JSONObject info = new JSONObject(result);
				SlaveImpl slave = context.modifyResource(task.getSlaveId());
				slave.setComputerName(info.optString("hostName"));
				slave.setDriverCode(info.optString("vsn"));
				slave.setHDCode(info.optString("hdsn"));
				slave.setMac(info.optString("mac"));
				// The IP comes from the agent connection rather than from the reply, and getIpInfo
				// then turns it into location text.
				String ip = GeneralDeployMinaService.getAgentService().getClientIP(task.getSlaveId());
				slave.setIP(ip);
				slave.setIPInfo(getIpInfo(ip));
				slave.setHDInfoQueryTime(task.getHDInfoQueryTime());
				// On success the decoded hdsn from transHDSN is stored in the query-exception
				// field.
				slave.setQueryException(transHDSN(info.optString("hdsn")));
				context.postModifiedResource(slave);
			} catch (Exception e) {
				SlaveImpl slave = context.modifyResource(task.getSlaveId());
				slave.setHDInfoQueryTime(task.getHDInfoQueryTime());
				slave.setQueryException(e.getMessage());
				context.postModifiedResource(slave);
			}
			// save runs on both the success path and the failure path.
			save(context);
		}
	}
	
	@Publish
	protected class ResetNetworkTaskHandler
			extends SimpleTaskMethodHandler<ResetNetworkTask> {

		protected ResetNetworkTaskHandler() {
			super(SlaveService.this);
		}

		@Override
		protected void handle(ResourceContext<Slave, SlaveImpl, Slave> context, ResetNetworkTask task)
				throws Throwable {
			// The agent's reply is ignored. On failure the message is kept on the slave in the
			// cache only, because this handler doesn't call save.
			try {
				JSONObject o = new JSONObject();
				o.put("vm", task.getVmName());
				GeneralDeployMinaService.getAgentService().sendMessage(task.getSlaveId(), "resetNetwork",
						o);
			} catch (Exception e) {
				SlaveImpl slave = context.modifyResource(task.getSlaveId());
				slave.setQueryException(e.getMessage());
				context.postModifiedResource(slave);
			}

		}
	}
	@Publish
	protected class FindSlaveListByName
			extends OneKeyResultListProvider<Slave, String> {

		protected FindSlaveListByName() {
			super(SlaveService.this);
		}

		@Override
		protected void provide(ResourceContext<Slave, SlaveImpl, Slave> context, String key, List<Slave> resultList)
				throws Throwable {
			List<Slave> list = context.getList(Slave.class);
			for (Slave slave : list) {
				// An exact match or a substring match on name or id both add the slave, so either
				// branch gives the same result. An empty key matches every slave.
				if (slave.getName().equals(key) || slave.getId().equals(key)) {
					resultList.add(slave);
				} else if (slave.getName().contains(key) || slave.getId().contains(key)) {
					resultList.add(slave);
				}
			}

		}
	}

	/**
	 * Reads s as hex, two digits per character, then swaps each adjacent pair of characters:
	 * "41424344" gives "ABCD", which becomes "BADC". A trailing odd digit is dropped, and a
	 * non-hex pair throws NumberFormatException.
	 */
	private static String transHDSN(String s) {
		StringBuilder sn = new StringBuilder();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			sb.append(s.charAt(i));
			if (i % 2 != 0) {
				sn.append((char) Integer.parseInt(sb.toString().trim(), 16));
				sb.deleteCharAt(0);
				sb.deleteCharAt(0);
			}
		}
		// The bound i + 1 < length leaves the last character in place when the decoded length is
		// odd.
		for (int i = 0; i + 1 < sn.length(); i += 2) {
			char a = sn.charAt(i);
			char b = sn.charAt(i + 1);
			sn.setCharAt(i, b);
			sn.setCharAt(i + 1, a);
		}
		return sn.toString();

	}

	/**
	 * Looks up the city and ISP for ip through an HTTP service. A reply with code 1 is retried by
	 * running curl with stderr discarded. Any error is swallowed and leaves the last parsed
	 * object, which starts out empty.
	 */
	private String getIpInfo(String ip) {
		JSONObject ipInfo = new JSONObject();
		String url = "http://ip.taobao.com/service/getIpInfo.php?ip=" + ip;
		try {
			ipInfo = new JSONObject(InvokeTools.httpGetInvoke(url));
			if (ipInfo.optInt("code") == 1) {
				String line = null;
				Process p = new ProcessBuilder("curl", url).redirectError(ProcessBuilder.Redirect.DISCARD).start();
				BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
				StringBuffer stringBuffer = new StringBuffer();
				while ((line = reader.readLine()) != null) {
					stringBuffer.append(line);
				}
				reader.close();
				p.waitFor();
				ipInfo = new JSONObject(stringBuffer.toString());
			}
		} catch (Throwable e) {

		}
		// Only code 0 with a data object yields text: city "X" with isp "Y" gives "X，Y", and the
		// city alone when isp is empty. Anything else gives "", including the empty object, which
		// has no data key.
		if (ipInfo.optInt("code") == 0 && ipInfo.has("data")) {
			JSONObject data = ipInfo.getJSONObject("data");
			return data.optString("city")
					+ (StringUtils.isNotEmpty(data.optString("isp")) ? "，" + data.optString("isp") : "");
		} else {
			return "";
		}
	}

}
