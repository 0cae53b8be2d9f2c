/*
 * Runs a MINA TCP server that exchanges length-prefixed UTF-8 JSON text with connected clients and
 * keeps one live session per client id. A filter sends heartbeat messages straight to
 * messageReceived, which records the client's session, address, protocol and last heartbeat time,
 * then hands the heartbeat's info to a background task. sendMessage writes a request tagged with a
 * random code while holding a per-client lock, then pulls replies with session.read() until one
 * carries the same code. Subclasses change how clients register and how a request finds its
 * session by overriding messageReceived, findSession and findLock.
 */
package com.priratec.deploy.core;

import com.jiuqi.dna.core.spi.application.AppUtil;
import com.jiuqi.dna.core.spi.application.ContextSPI;
import com.jiuqi.dna.core.type.GUID;
import com.priratec.deploy.core.internal.service.SystemNodeManageService;
import com.priratec.deploy.core.internal.task.AcceptHeartBeatInfoTask;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONObject;

public class GeneralDeployMinaService extends IoHandlerAdapter {
	/**
	 * Maps each client id to its most recent session. When a client reconnects, its new session
	 * replaces the old entry.
	 */
	private Map<String, IoSession> sessions = new ConcurrentHashMap<String, IoSession>();
	/**
	 * Holds one monitor per client id. sendMessage synchronizes on it so only one request per
	 * client waits on session.read() at a time, because a reply taken by one reader is not seen by
	 * another.
	 */
	private Map<String, Object> locks = new ConcurrentHashMap<String, Object>();
	public GeneralDeployMinaService(int port) throws Throwable {
		IoAcceptor acceptor = new NioSocketAcceptor();
		PrefixedStringCodecFactory codecFactory = new PrefixedStringCodecFactory(Charset.forName("UTF-8"));
		// Both limits are set to Integer.MAX_VALUE, so the codec never rejects a message because
		// of its length.
		codecFactory.setDecoderMaxDataLength(Integer.MAX_VALUE);
		codecFactory.setEncoderMaxDataLength(Integer.MAX_VALUE);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codecFactory));
		// heartbeats go straight to the handler, so that they are not queued for session.read()
		acceptor.getFilterChain().addLast("heartBeat", new IoFilterAdapter() {
			@Override
			public void messageReceived(NextFilter nextFilter, IoSession session, Object message) throws Exception {
				if (isHeartBeat(message)) {
					session.getHandler().messageReceived(session, message);
				} else {
					// A message that is not a heartbeat goes on down the chain, where the read
					// operation can queue it for session.read().
					nextFilter.messageReceived(session, message);
				}
			}
		});
		acceptor.setHandler(this);
		// Uses a 1 MiB read buffer per session.
		acceptor.getSessionConfig().setReadBufferSize(1024 * 1024);
		// replies are pulled synchronously via session.read() in sendMessage
		acceptor.getSessionConfig().setUseReadOperation(true);
		acceptor.bind(new InetSocketAddress(port));
	}
	/**
	 * A message that is not a String, or text that is not a JSON object, counts as not a heartbeat
	 * instead of throwing.
	 */
	private static boolean isHeartBeat(Object message) {
		try {
			return new JSONObject((String) message).has("heartBeat");
		} catch (Exception e) {
			return false;
		}
	}
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		
	}
	/**
	 * Acts only on JSON objects that have a heartBeat key. Other text is parsed and then dropped,
	 * and parse errors are printed.
	 */
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		if (message instanceof String) {
			String messageStr = (String) message;
			try {
				JSONObject data = new JSONObject(messageStr);
				if (data.has("heartBeat")) {
					String protocol = data.optString("heartBeat");
					String clientId = data.optString("clientId");
					String clientIP = ((InetSocketAddress )session.getRemoteAddress()).getAddress().getHostAddress();
					// These attributes are read later by getClientIP, getProtocalVersion and
					// sessionClosed.
					session.setAttribute("clientId", clientId);
					session.setAttribute("clientIP", clientIP);
					session.setAttribute("protocal", protocol);
					hbs.put(clientId, System.currentTimeMillis());
					// putIfAbsent keeps the existing monitor for a client that reconnects, so
					// callers already waiting on it and new callers share one lock.
					locks.putIfAbsent(clientId, new Object());
					sessions.put(clientId, session);
					// Creates a new context for each heartbeat and disposes of it in finally. Any
					// failure while building or submitting the task is ignored.
					ContextSPI cx = AppUtil.getDefaultApp().getSystemSession().newContext(false);
					try {
						AcceptHeartBeatInfoTask task = new AcceptHeartBeatInfoTask();
						task.setClientId(clientId);
						// When the heartbeat has no info object, the task receives "{}".
						task.setInfo(data.optJSONObject("info", new JSONObject()).toString());
						cx.asyncHandle(task);
					} catch (Throwable e1) {
						
					} finally {
						cx.dispose();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	@Override
	public void sessionClosed(IoSession session) {
		String clientId = (String) session.getAttribute("clientId");
		// Removes the entry only if the map still holds this session. If the client has already
		// reconnected, the newer session replaced the entry and must stay.
		if (clientId != null && sessions.get(clientId) == session) {
			sessions.remove(clientId);
			locks.remove(clientId);
		}
	}
	
	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		
	}
	
	/**
	 * Maps client id to System.currentTimeMillis() at its latest heartbeat. Entries stay after the
	 * session closes, and a client never heard from gives null. Field initializers run before the
	 * constructor binds the port, so this map exists before any message arrives.
	 */
	private Map<String, Long> hbs = new ConcurrentHashMap<String, Long>();
	public Long getLastHeatBeatTime(String machineCode) {
		return hbs.get(machineCode);
	}
	
	public boolean isProtocalDepredecated(String machineCode) {
		IoSession session = sessions.get(machineCode);
		// Returns true only when a session exists and its attribute holds the string "1".
		if (session != null && "1".equals(session.getAttribute("protocalDepredecated"))) {
			return true;
		}
		return false;
	}
	public String getProtocalVersion(String machineCode) {
		IoSession session = sessions.get(machineCode);
		if (session != null) {
			return (String) session.getAttribute("protocal");
		}
		return null;
	}
	
	/**
	 * Returns an empty string, not null, when the client has no session.
	 */
	public String getClientIP(String clientId) {
		IoSession session = sessions.get(clientId);
		if (session != null) {
			return (String) session.getAttribute("clientIP");
		} else {
			return "";
		}
	}
	
	/**
	 * Sends a test request to each registered client in turn. Each call blocks until a reply or a
	 * timeout, and the first failure ends the loop by throwing.
	 */
	public void testAll() {
		for (String clientId : sessions.keySet()) {
			sendMessage(clientId, "test", new JSONObject());
		}
	}
	
	protected IoSession findSession(String clientId, JSONObject requestData) {
		return sessions.get(clientId);
	}
	
	protected Object findLock(String clientId, JSONObject requestData) {
		return locks.get(clientId);
	}
	
	/**
	 * The request is {actionType, requestCode, requestData}. Replies with a different requestCode
	 * are dropped and the read is repeated; text that is not JSON parses as an empty object and is
	 * dropped the same way. A matching reply returns responseInfo, throws with errorInfo, or
	 * throws when it has neither. Each read waits up to 210 s (3 * 60 + 30) for restartAccount and
	 * 60 s otherwise. The wait restarts after every dropped message.
	 */
	public final String sendMessage(String clientId, String actionType, JSONObject requestData) {
		JSONObject requestObject = new JSONObject();
		String checkCode = String.valueOf(GUID.randomLong());
		requestObject.put("actionType", actionType);
		requestObject.put("requestCode", checkCode);
		requestObject.put("requestData", requestData);
		// Passes requestData to findSession and findLock so a subclass can choose the session from
		// the request's contents.
		IoSession session = findSession(clientId, requestData);
		if (session == null) {
			throw new IllegalStateException("远程服务器未上线");
		}
		Object lock = findLock(clientId, requestData);
		synchronized (lock) {
			// Waits for the write to finish before reading any reply.
			session.write(requestObject.toString()).awaitUninterruptibly();
			while (true) {
				ReadFuture readFuture = session.read();
				if (readFuture.awaitUninterruptibly("restartAccount".equals(actionType) ? 3 * 60 + 30 : 60, TimeUnit.SECONDS)) {
					String message = (String) readFuture.getMessage();
					JSONObject responseObject = new JSONObject();
					try {
						responseObject = new JSONObject(message);
					} catch (Throwable e) {
						
					}
					// skip replies that do not belong to this request
					if (!checkCode.equals(responseObject.optString("requestCode"))) {
						continue;
					}
					if (responseObject.has("errorInfo")) {
						throw new RuntimeException(responseObject.getString("errorInfo"));
					} else if (responseObject.has("responseInfo")) {
						return responseObject.getString("responseInfo");
					} else {
						throw new RuntimeException("远程服务器没有返回正确的数据");
					}
				} else {
					throw new IllegalStateException("等待结果超时");
				}
			}
		}
	}
	
	/**
	 * Closes the session at once; sessionClosed then removes its registration.
	 */
	public void resetSession(String clientId) {
		IoSession session = findSession(clientId, new JSONObject());
		if (session != null) {
			session.closeNow();
		}
	}
	
	/**
	 * Which instance is returned is decided by SystemNodeManageService.
	 */
	public static GeneralDeployMinaService getAgentService() {
		return SystemNodeManageService.getAgentService();
	}
}
