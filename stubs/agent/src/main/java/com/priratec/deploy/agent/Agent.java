/*
 * Stand-in for the agent program on a managed machine: it connects to the console, sends heartbeats every few seconds
 * and answers the console's actions from its own state (VNC, VMs, proxy settings, service nodes with their pid,
 * start time, config and log, files uploaded into its folder) and from this machine (host name, MAC). Figures it
 * can't measure (disk serial, router flow) come from its settings. Settings are system properties: agent.host
 * (127.0.0.1), agent.port (9900), agent.clientId (the machine's id), agent.dir (agent-<clientId>),
 * agent.heartbeat (seconds, 3), agent.hdsn (disk serial as the machine reports it), agent.routerFlow.
 */
package com.priratec.deploy.agent;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONArray;
import org.json.JSONObject;

public class Agent extends IoHandlerAdapter {
	private final String clientId;
	private final InetSocketAddress console;
	private final File dir;
	private final NioSocketConnector connector = new NioSocketConnector();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private volatile IoSession session;
	private volatile boolean stopped;

	private String vncState = "关闭";
	private final JSONObject proxy = new JSONObject();
	private final List<String> startedVms = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, JSONObject> nodes = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	private int nextPid = 1000;

	public Agent(String clientId, String host, int port, File dir) {
		this.clientId = clientId;
		this.console = new InetSocketAddress(host, port);
		this.dir = dir;
		dir.mkdirs();
		PrefixedStringCodecFactory codec = new PrefixedStringCodecFactory(Charset.forName("UTF-8"));
		codec.setDecoderMaxDataLength(Integer.MAX_VALUE);
		codec.setEncoderMaxDataLength(Integer.MAX_VALUE);
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		connector.setHandler(this);
	}

	public static void main(String[] args) {
		String clientId = System.getProperty("agent.clientId");
		if (clientId == null) {
			System.err.println("agent.clientId is required");
			System.exit(2);
		}
		new Agent(clientId, System.getProperty("agent.host", "127.0.0.1"), Integer.getInteger("agent.port", 9900),
				new File(System.getProperty("agent.dir", "agent-" + clientId))).start(Integer.getInteger("agent.heartbeat", 3));
	}

	/** Connects, and heartbeats every given seconds, connecting again whenever the console dropped it. */
	public Agent start(int heartbeatSeconds) {
		timer.scheduleWithFixedDelay(() -> {
			try {
				if (session == null || !session.isConnected()) {
					session = connector.connect(console).awaitUninterruptibly().getSession();
				}
				heartbeat();
			} catch (RuntimeException e) {
				session = null;
			}
		}, 0, heartbeatSeconds, TimeUnit.SECONDS);
		return this;
	}

	public void stop() {
		stopped = true;
		timer.shutdownNow();
		if (session != null) {
			session.closeNow().awaitUninterruptibly();
		}
		connector.dispose();
	}

	public boolean isVmStarted(String vm) {
		return startedVms.contains(vm);
	}

	public JSONObject getProxy() {
		return proxy;
	}

	private void heartbeat() {
		JSONObject info = serverInfo();
		JSONArray list = new JSONArray();
		synchronized (nodes) {
			for (JSONObject node : nodes.values()) {
				list.put(node);
			}
		}
		info.put("nodes", list);
		JSONObject heartbeat = new JSONObject();
		heartbeat.put("heartBeat", "2");
		heartbeat.put("clientId", clientId);
		heartbeat.put("info", info);
		session.write(heartbeat.toString());
	}

	private JSONObject serverInfo() {
		JSONObject info = new JSONObject();
		info.put("mac", mac());
		info.put("info", hostName() + " " + System.getProperty("os.name"));
		info.put("vncState", vncState);
		info.put("proxifierPid", proxy.has("proxyIP") ? "proxifier" : "");
		info.put("proxifierIP", proxy.optString("proxyIP"));
		return info;
	}

	private static String hostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	private static String mac() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = ni.getHardwareAddress();
				if (!ni.isLoopback() && address != null && address.length == 6) {
					StringBuilder sb = new StringBuilder();
					for (byte b : address) {
						sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b & 0xFF));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			// no interface to read
		}
		return "";
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		JSONObject request = new JSONObject((String) message);
		JSONObject reply = new JSONObject();
		reply.put("requestCode", request.optString("requestCode"));
		try {
			reply.put("responseInfo", answer(request.optString("actionType"), request.optJSONObject("requestData")));
		} catch (Exception e) {
			reply.put("errorInfo", e.getMessage() == null ? e.toString() : e.getMessage());
		}
		session.write(reply.toString());
	}

	private JSONObject node(JSONObject data) {
		String key = data.optString("type") + ":" + data.optInt("port");
		synchronized (nodes) {
			JSONObject node = nodes.get(key);
			if (node == null) {
				node = new JSONObject();
				node.put("type", data.optString("type"));
				node.put("port", data.optInt("port"));
				node.put("config", "{}");
				node.put("log", "");
				nodes.put(key, node);
			}
			return node;
		}
	}

	private String answer(String action, JSONObject data) throws Exception {
		switch (action) {
		case "test":
			return "ok";
		case "syncServerInfo":
			return serverInfo().toString();
		case "runVNC":
			vncState = "开启";
			return "ok";
		case "closeVNC":
			vncState = "关闭";
			return "ok";
		case "notifyVNCConnect":
			if (!"开启".equals(vncState)) {
				throw new IllegalStateException("远程控制服务未开启");
			}
			return new JSONObject().put("vncPort", "5900").put("vncId", clientId + "-5900").toString();
		case "changeProxyCenter":
		case "directProxy":
			proxy.put("mode", action);
			proxy.put("username", data.optString("username"));
			proxy.put("proxyIP", data.optString("proxyIP"));
			return "ok";
		case "replaceProxyCenter":
			proxy.put("mode", action);
			proxy.put("content", data.optString("content"));
			return "ok";
		case "checkFile":
			return String.valueOf(new File(dir, new File(data.getString("fileName")).getName()).isFile());
		case "uploadFile":
			Files.write(new File(dir, new File(data.getString("fileName")).getName()).toPath(), Base64.getDecoder().decode(data.getString("content")));
			return "ok";
		case "startNode": {
			JSONObject node = node(data);
			if (!node.optString("processId").isEmpty()) {
				throw new IllegalStateException("节点已启动");
			}
			node.put("processId", String.valueOf(nextPid++));
			node.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			node.put("packageName", data.optString("packageInfo"));
			node.put("log", node.optString("log") + node.getString("startTime") + " 启动 " + data.optString("cmdLine")
					+ (data.optBoolean("debug") ? " (调试)" : "") + "\n");
			return node.toString();
		}
		case "stopNode": {
			JSONObject node = node(data);
			if (!node.optString("processId").equals(data.optString("pid"))) {
				throw new IllegalStateException("进程 " + data.optString("pid") + " 不存在");
			}
			node.remove("processId");
			node.remove("startTime");
			node.put("log", node.optString("log") + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " 停止\n");
			return "ok";
		}
		case "loadConfig":
			return node(data).getString("config");
		case "saveConfig":
			node(data).put("config", data.getString("config"));
			return "ok";
		case "getLog":
			return node(data).getString("log");
		case "startVms":
			for (Object vm : data.getJSONArray("vms")) {
				startedVms.add((String) vm);
			}
			return "ok";
		case "closeVms":
			startedVms.clear();
			return "ok";
		case "resetNetwork":
			return "ok";
		case "queryHDInfo":
			return new JSONObject().put("hostName", hostName()).put("mac", mac()).put("vsn", System.getProperty("agent.vsn", ""))
					.put("hdsn", System.getProperty("agent.hdsn", "")).toString();
		case "queryRouterInfo": {
			JSONObject flows = new JSONObject();
			for (Object gate : data.getJSONArray("gates")) {
				flows.put((String) gate, new JSONObject().put("used", System.getProperty("agent.routerFlow", "0")));
			}
			return flows.toString();
		}
		default:
			throw new UnsupportedOperationException("不支持的操作 " + action);
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		if (!stopped) {
			cause.printStackTrace();
		}
	}
}
