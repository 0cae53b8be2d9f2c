/*
 * Handles robot clients that register with a comma-separated line giving a client id and a robot
 * type, either query or trade. One client id can hold one session of each type, each with its own
 * lock, so query and trade requests to the same client run independently. A request picks its
 * session by the "robotType" field of its requestData, which both findSession and findLock read.
 */
package com.priratec.deploy.core;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

public class RobotDeployMinaService extends GeneralDeployMinaService {
	
	private Map<String, IoSession> tradeRobotSessions = new ConcurrentHashMap<String, IoSession>();
	private Map<String, IoSession> queryRobotSessions = new ConcurrentHashMap<String, IoSession>();
	
	private Map<String, Object> queryRobotLocks = new ConcurrentHashMap<String, Object>();
	private Map<String, Object> tradeRobotLocks =  new ConcurrentHashMap<String, Object>();
	
	public RobotDeployMinaService(int port) throws Throwable {
		super(port);
	}
	
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		if (message instanceof String) {
			String messageStr = (String) message;
			if (messageStr.startsWith("clientId=")) {
				// Example: "clientId=r1,a=b,robotType=trade" gives client id "r1" from the first
				// field and type "trade" from the third; the second field is not read. A line with
				// fewer than three fields throws.
				String[] args = StringUtils.split(messageStr, ',');
				String clientId = StringUtils.split(args[0], '=')[1];
				String robotType = StringUtils.split(args[2], '=')[1];
				String clientIP = ((InetSocketAddress )session.getRemoteAddress()).getAddress().getHostAddress();
				if (robotType.equals("query")) {
					queryRobotLocks.putIfAbsent(clientId, new Object());
					queryRobotSessions.put(clientId, session);
				} else if (robotType.equals("trade")) {
					tradeRobotLocks.putIfAbsent(clientId, new Object());
					tradeRobotSessions.put(clientId, session);
				} else {
					// An unknown type is rejected before any attribute is set, so sessionClosed
					// later ignores this session.
					throw new IllegalStateException("不正确的交易代理类型");
				}
				session.setAttribute("clientId", clientId);
				session.setAttribute("clientIP", clientIP);
				session.setAttribute("robotType", robotType);
			}
		}
	}

	@Override
	public void sessionClosed(IoSession session) {
		String clientId = (String) session.getAttribute("clientId");
		String robotType = (String) session.getAttribute("robotType");
		// robotType is set only for query or trade, so getSession cannot throw here. The entry is
		// removed only while it still points to this session.
		if (robotType != null && getSession(clientId, robotType) == session) {
			if ("query".equals(robotType)) {
				queryRobotSessions.remove(clientId);
				queryRobotLocks.remove(clientId);
			} else if ("trade".equals(robotType)){
				tradeRobotSessions.remove(clientId);
				tradeRobotLocks.remove(clientId);
			}
		}
	}

	@Override
	public String getClientIP(String clientId) {
		// Looks in the query map first, so a client with both sessions reports the query session's
		// IP.
		IoSession session = queryRobotSessions.get(clientId);
		if (session == null) {
			session = tradeRobotSessions.get(clientId);
		}
		if (session != null) {
			return (String) session.getAttribute("clientIP");
		} else {
			return "";
		}
	}

	@Override
	public void testAll() {
		JSONObject data = new JSONObject();
		// The same object is changed between the two loops. Each sendMessage serializes it before
		// returning, so every request carries the type current at that moment.
		data.put("robotType", "query");
		for (String clientId : queryRobotSessions.keySet()) {
			sendMessage(clientId, "test", data);
		}
		data.put("robotType", "trade");
		for (String clientId : tradeRobotSessions.keySet()) {
			sendMessage(clientId, "test", data);
		}
	}
	
	@Override
	public void resetSession(String clientId) {
		// Closes both the query and the trade session registered under this id.
		for (IoSession session : new IoSession[] { queryRobotSessions.get(clientId), tradeRobotSessions.get(clientId) }) {
			if (session != null) {
				session.closeNow();
			}
		}
	}
	
	@Override
	protected IoSession findSession(String clientId, JSONObject requestData) {
		// getString throws a JSONException if robotType is missing, so every request must set it.
		String robotType = requestData.getString("robotType");
		return getSession(clientId, robotType);
	}
	private IoSession getSession(String clientId, String robotType) {
		if (robotType.equals("query")) {
			return queryRobotSessions.get(clientId);
		} else if (robotType.equals("trade")) {
			return tradeRobotSessions.get(clientId);
		} else {
			// An unknown robotType throws the same exception message as a client that is not
			// online.
			throw new IllegalStateException("远程服务器未上线");
		}
	}
	@Override
	protected Object findLock(String clientId, JSONObject requestData) {
		String robotType = requestData.getString("robotType");
		if (robotType.equals("query")) {
			return queryRobotLocks.get(clientId);
		} else if (robotType.equals("trade")) {
			return tradeRobotLocks.get(clientId);
		} else {
			throw new IllegalStateException();
		}
	}
}
