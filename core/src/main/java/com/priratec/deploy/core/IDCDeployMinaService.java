/*
 * Handles clients that register by sending the plain text "clientId=<id>" instead of a JSON
 * heartbeat. Keeps its own session and lock maps and overrides the lookups that sendMessage,
 * testAll, getClientIP and sessionClosed use, so those work on the registrations made here.
 * Because messageReceived is replaced, heartbeat times and protocol attributes from the base class
 * are not recorded for these clients.
 */
package com.priratec.deploy.core;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

public class IDCDeployMinaService extends GeneralDeployMinaService {
	private Map<String, IoSession> sessions = new ConcurrentHashMap<String, IoSession>();
	private Map<String, Object> locks = new ConcurrentHashMap<String, Object>();
	public IDCDeployMinaService(int port) throws Throwable {
		super(port);
	}
	
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		if (message instanceof String) {
			String messageStr = (String) message;
			// Example: "clientId=node7" gives client id "node7", taken from index 9, the length of
			// the prefix. Any other text, heartbeats included, is ignored.
			if (messageStr.startsWith("clientId=")) {
				String clientId = messageStr.substring(9);
				String clientIP = ((InetSocketAddress )session.getRemoteAddress()).getAddress().getHostAddress();
				locks.putIfAbsent(clientId, new Object());
				sessions.put(clientId, session);
				session.setAttribute("clientId", clientId);
				session.setAttribute("clientIP", clientIP);
			}
		}
	}
	@Override
	public void sessionClosed(IoSession session) {
		String clientId = (String) session.getAttribute("clientId");
		// As in the base class, a session closing after its client has reconnected leaves the
		// newer registration in place.
		if (clientId != null && sessions.get(clientId) == session) {
			sessions.remove(clientId);
			locks.remove(clientId);
		}
	}
	
	@Override
	public String getClientIP(String clientId) {
		IoSession session = sessions.get(clientId);
		if (session != null) {
			return (String) session.getAttribute("clientIP");
		} else {
			return "";
		}
	}

	@Override
	public void testAll() {
		// Every call reuses one empty object; sendMessage only reads it.
		JSONObject data = new JSONObject();
		for (String clientId : sessions.keySet()) {
			sendMessage(clientId, "test", data);
		}
	}
	
	@Override
	protected Object findLock(String clientId, JSONObject requestData) {
		return locks.get(clientId);
	}
	
	@Override
	protected IoSession findSession(String clientId, JSONObject requestData) {
		return sessions.get(clientId);
	}
}
