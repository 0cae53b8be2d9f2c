/*
 * Integration tests that start the whole application in a temporary folder, register three servers
 * and run a real Agent for m1 on the agent port. They then drive tasks through a Context and check
 * both the server and node records and the agent's own side effects. Other cases talk to the MINA
 * services directly with a bare NIO client to check error messages, timeouts and the IDC and robot
 * handshakes. Polling with waitFor covers the asynchronous heartbeat path.
 */
package com.priratec.deploy.core;

import static com.priratec.deploy.core.CoreServicesTest.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.spi.application.Application;
import com.priratec.deploy.agent.Agent;
import com.priratec.deploy.core.entity.ServerInfo;
import com.priratec.deploy.core.entity.SystemNodeInfo;
import com.priratec.deploy.core.task.AddServerTask;
import com.priratec.deploy.core.task.AddSystemNodeTask;
import com.priratec.deploy.core.task.ChangeProxyCenterTask;
import com.priratec.deploy.core.task.CloseVNCTask;
import com.priratec.deploy.core.task.DeleteSystemNodeTask;
import com.priratec.deploy.core.task.LoadConfigSystemNodeTask;
import com.priratec.deploy.core.task.RunVNCTask;
import com.priratec.deploy.core.task.SaveConfigSystemNodeTask;
import com.priratec.deploy.core.task.StartSystemNodeTask;
import com.priratec.deploy.core.task.StartVmsTask;
import com.priratec.deploy.core.task.StopSystemNodeTask;
import com.priratec.deploy.core.task.SyncIllegalStateServersTask;
import com.priratec.deploy.core.task.SyncServerInfoOnceTask;
import com.priratec.deploy.core.task.SyncServiceLogTask;
import com.priratec.deploy.core.task.VNCNotifyConnectTask;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgentsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private Context context;
	private Agent agent;

	@Before
	public void setUp() throws Throwable {
		app = CoreServicesTest.start(folder.getRoot());
		context = app.getSystemSession().newContext(false);
		// vm1 gets host m1 so StartVmsTask for m1 has a VM to start; m2 has no agent and stays
		// offline.
		context.handle(new AddServerTask("m1", "一号机", "", "", ""));
		context.handle(new AddServerTask("m2", "二号机", "", "", ""));
		context.handle(new AddServerTask("vm1", "虚拟机", "", "m1", ""));
		// Uploads land in the agent's folder, which the node test reads back as
		// agent/abc123_app.zip.
		agent = new Agent("m1", "127.0.0.1", Integer.getInteger("deploy.agent.port"), folder.newFolder("agent")).start(1);
		// Waits for a heartbeat to mark m1 online so each test starts with a live session.
		waitFor("m1 online", () -> Boolean.TRUE.equals(server("m1").getState()));
	}

	@After
	public void tearDown() {
		agent.stop();
		app.shutdown();
	}

	static void waitFor(String what, Supplier<Boolean> check) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about ten seconds, then checks once more so a late
		// success passes and a failure names what was awaited.
		for (int i = 0; i < 100 && !check.get(); i++) {
			Thread.sleep(100);
		}
		assertTrue(what, check.get());
	}

	private ServerInfo server(String address) {
		return context.find(ServerInfo.class, address);
	}

	@Test
	public void heartbeatsAndSyncsSetTheServersState() throws Throwable {
		ServerInfo m1 = server("m1");
		assertEquals("127.0.0.1", m1.getIp());
		assertEquals("关闭", m1.getVncState());
		assertNotNull(m1.getMac());
		assertNotNull(GeneralDeployMinaService.getAgentService().getLastHeatBeatTime("m1"));
		assertEquals("2", GeneralDeployMinaService.getAgentService().getProtocalVersion("m1"));

		// The sync marks m2 offline since no agent runs for it, while m1's true state must
		// survive.
		context.handle(new SyncIllegalStateServersTask());
		waitFor("m2 synced", () -> Boolean.FALSE.equals(server("m2").getState()));
		assertTrue("m1 was left alone", server("m1").getState());
		assertEquals("远程服务器未上线", server("m2").getInfo());

		RunVNCTask run = new RunVNCTask("m1");
		run.asycState(true);
		context.handle(run);
		assertEquals("开启", server("m1").getVncState());
		VNCNotifyConnectTask notify = new VNCNotifyConnectTask("m1");
		context.handle(notify);
		// The VNC id joins the address and the port with a hyphen, m1-5900.
		assertEquals("m1-5900", notify.getVncId());
		assertEquals("5900", notify.getVncPort());
		context.handle(new CloseVNCTask("m1"));
		// Requests a fresh sync of m1 before checking that VNC shows as closed; after that, notify
		// is refused.
		context.handle(new SyncServerInfoOnceTask("m1"));
		assertEquals("关闭", server("m1").getVncState());
		assertRefused(context, new VNCNotifyConnectTask("m1"), "远程控制服务未开启");

		ChangeProxyCenterTask proxy = new ChangeProxyCenterTask();
		proxy.setAddress("m1");
		proxy.setUsername("u1");
		proxy.setProxyIP("9.9.9.9");
		context.handle(proxy);
		assertEquals("u1", agent.getProxy().getString("username"));
		// The IP reaches the server record only through a later heartbeat, hence the wait.
		waitFor("the heartbeat shows the proxy", () -> "9.9.9.9".equals(server("m1").getProxifierIP()));

		context.handle(new StartVmsTask("m1"));
		assertTrue(agent.isVmStarted("vm1"));
	}

	@Test
	public void nodesAreAddedConfiguredStartedAndStopped() throws Throwable {
		// A file named md5_name in packages/service becomes the service package, with md5 abc123
		// and name app.zip.
		File dir = new File(folder.getRoot(), "packages/service");
		dir.mkdirs();
		Files.write(new File(dir, "abc123_app.zip").toPath(), "包".getBytes(StandardCharsets.UTF_8));

		context.handle(new AddSystemNodeTask("service", "m1", 8080));
		assertRefused(context, new AddSystemNodeTask("service", "m1", 8080), "该服务器上已存在此端口的节点");
		SystemNodeInfo node = context.getList(SystemNodeInfo.class).get(0);
		assertEquals("一号机", node.getName());
		// Online because m1 has a live agent; there is no pid yet since nothing was started.
		assertTrue(node.getState());
		assertNull(node.getProcessId());

		// Saves a JSON config through the agent and loads it back to check that cmdLine survives
		// the round trip.
		context.handle(new SaveConfigSystemNodeTask("service", "m1", 8080, new JSONObject().put("cmdLine", "-Xmx1g").toString()));
		LoadConfigSystemNodeTask load = new LoadConfigSystemNodeTask("service", "m1", 8080);
		context.handle(load);
		assertEquals("-Xmx1g", new JSONObject(load.getConfigContent()).getString("cmdLine"));

		// Debug start: the agent folder lacks abc123_app.zip, so it is uploaded first, and the
		// node's package name holds JSON mapping app.zip to abc123.
		context.handle(new StartSystemNodeTask("service", "m1", 8080, true));
		assertNotNull(node.getProcessId());
		assertEquals("abc123", new JSONObject(node.getPackageName()).getString("app.zip"));
		File uploaded = new File(folder.getRoot(), "agent/abc123_app.zip");
		assertEquals("包", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
		String pid = node.getProcessId();
		// Lets heartbeats arrive; the heartbeat handler clears and refills the pid, so it must
		// come back equal.
		Thread.sleep(1500);
		assertEquals("the heartbeat keeps the pid", pid, node.getProcessId());

		SyncServiceLogTask log = new SyncServiceLogTask("m1", "service", "8080");
		context.handle(log);
		// The agent's log shows the command line from the saved config and the debug flag.
		assertTrue(log.getContent(), log.getContent().contains("启动 -Xmx1g (调试)"));

		context.handle(new StopSystemNodeTask("service", "m1", 8080, pid));
		assertNull(node.getProcessId());
		// Changes the uploaded bytes but not the name; the next start finds the file and must not
		// upload the package again.
		Files.write(uploaded.toPath(), "x".getBytes());
		context.handle(new StartSystemNodeTask("service", "m1", 8080, false));
		assertEquals("a package the agent has is not uploaded again", "x", new String(Files.readAllBytes(uploaded.toPath())));
		// The agent refuses a pid it does not know, and its message comes through unchanged.
		assertRefused(context, new StopSystemNodeTask("service", "m1", 8080, "1"), "进程 1 不存在");

		context.handle(new DeleteSystemNodeTask("service", "m1", 8080));
		assertTrue(context.getList(SystemNodeInfo.class).isEmpty());
	}

	/** A plain client that says hello and answers every request with its action, unless it is mute. */
	static IoSession client(int port, String hello, boolean mute) {
		// MINA's length-prefixed UTF-8 string codec frames each write as one message, the same
		// framing the services under test exchange.
		NioSocketConnector connector = new NioSocketConnector();
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new PrefixedStringCodecFactory(StandardCharsets.UTF_8)));
		connector.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				JSONObject request = new JSONObject((String) message);
				if (!mute) {
					// The reply echoes requestCode so the service can pair it with its request;
					// responseInfo is actionType plus requestData.robotType, e.g. test and query
					// give testquery.
					session.write(new JSONObject().put("requestCode", request.getString("requestCode"))
							.put("responseInfo", request.getString("actionType") + request.getJSONObject("requestData").optString("robotType")).toString());
				}
			}
		});
		IoSession session = connector.connect(new InetSocketAddress("127.0.0.1", port)).awaitUninterruptibly().getSession();
		// The hello goes out at once; the service learns the client id from it.
		session.write(hello);
		return session;
	}

	@Test
	public void sendMessageErrorsOfflineAndTimeOut() throws Throwable {
		GeneralDeployMinaService service = GeneralDeployMinaService.getAgentService();
		try {
			service.sendMessage("m1", "bogus", new JSONObject());
			fail();
		} catch (RuntimeException e) {
			assertEquals("不支持的操作 bogus", e.getMessage());
		}
		try {
			service.sendMessage("m9", "test", new JSONObject());
			fail();
		} catch (IllegalStateException e) {
			assertEquals("远程服务器未上线", e.getMessage());
		}
		// A mute client greets with heartbeat JSON under client id mute, so the service lists it
		// online but no reply ever comes.
		client(Integer.getInteger("deploy.agent.port"), new JSONObject().put("heartBeat", "1").put("clientId", "mute").put("info", new JSONObject()).toString(), true);
		waitFor("mute online", () -> !"".equals(service.getClientIP("mute")));
		// A 500 ms read must time out, showing the service consumes heartbeats instead of queuing
		// them where sendMessage would read them.
		assertFalse("a heartbeat is not queued for read", service.findSession("mute", null).read().awaitUninterruptibly(500));
		try {
			service.sendMessage("mute", "test", new JSONObject());
			fail();
		} catch (IllegalStateException e) {
			assertEquals("等待结果超时", e.getMessage());
		}
	}

	/**
	 * Binds port 0 so the OS picks a free port, then closes it and returns the number for a
	 * service to bind.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void idcAndRobotServicesReachTheirClients() throws Throwable {
		int port = freePort();
		IDCDeployMinaService idc = new IDCDeployMinaService(port);
		client(port, "clientId=idc1", false);
		waitFor("idc1", () -> "127.0.0.1".equals(idc.getClientIP("idc1")));
		assertEquals("test", idc.sendMessage("idc1", "test", new JSONObject()));
		// resetSession drops the client's session, after which getClientIP reports an empty
		// string.
		idc.resetSession("idc1");
		waitFor("idc1 reset", () -> "".equals(idc.getClientIP("idc1")));

		port = freePort();
		RobotDeployMinaService robots = new RobotDeployMinaService(port);
		client(port, "clientId=r1,version=1,robotType=query", false);
		client(port, "clientId=r2,version=1,robotType=other", false);
		waitFor("r1", () -> "127.0.0.1".equals(robots.getClientIP("r1")));
		assertEquals("testquery", robots.sendMessage("r1", "test", new JSONObject().put("robotType", "query")));
		// Gives the service time to refuse r2 before checking that it has no IP.
		Thread.sleep(300);
		assertEquals("a robot of an unknown type is refused", "", robots.getClientIP("r2"));
		try {
			// r1 is registered as a query robot, so asking for a trade robot finds no session and
			// reports it offline.
			robots.sendMessage("r1", "test", new JSONObject().put("robotType", "trade"));
			fail();
		} catch (IllegalStateException e) {
			assertEquals("远程服务器未上线", e.getMessage());
		}
		robots.resetSession("r1");
		waitFor("r1 reset", () -> "".equals(robots.getClientIP("r1")));
	}
}
