/*
 * Starts the application and a real agent for machine m1, registers m1 and m2 as machines, then
 * checks the results of hardware and router flow queries. The queries fill the stored records from
 * the agent for m1 and record a fixed message for m2, which has no agent. System properties set
 * before Application.start give the agent its port and the values it reports.
 */
package com.priratec.deploy.master.core;

import static org.junit.Assert.assertEquals;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.spi.application.Application;
import com.priratec.deploy.agent.Agent;
import com.priratec.deploy.core.GeneralDeployMinaService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MasterAgentsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private Context context;
	private Agent agent;

	@Before
	public void setUp() throws Throwable {
		System.setProperty("dna.root", folder.getRoot().getPath());
		int port;
		// Binding port 0 makes the OS choose a free port; the socket is closed at once so the
		// application and the agent can use that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("deploy.agent.port", String.valueOf(port));
		System.setProperty("agent.hdsn", "4457312D33323534");
		System.setProperty("agent.routerFlow", "1.5");
		app = Application.start();
		context = app.newSession().newContext(false);
		agent = new Agent("m1", "127.0.0.1", port, folder.newFolder("agent")).start(1);
		// Waits up to 50 times 100 ms, about 5 seconds, for the agent service to report a
		// non-empty client IP for m1, so the queries below do not run before the agent has
		// connected.
		for (int i = 0; i < 50 && "".equals(GeneralDeployMinaService.getAgentService().getClientIP("m1")); i++) {
			Thread.sleep(100);
		}
		for (String id : new String[] { "m1", "m2" }) {
			SlaveTask task = new SlaveTask();
			task.setTaskMethod(task.ADD);
			task.setId(id);
			task.setName(id);
			context.handle(task);
		}
	}

	@After
	public void tearDown() {
		agent.stop();
		app.shutdown();
	}

	private QueryHDInfoTask queryHDInfo(String id) {
		QueryHDInfoTask task = new QueryHDInfoTask();
		task.setSlaveId(id);
		// The query time passed here, 123, is what getHDInfoQueryTime returns afterwards.
		task.setHDInfoQueryTime(123L);
		context.handle(task);
		return task;
	}

	@Test
	public void hardwareQueryFillsTheMachine() throws Throwable {
		queryHDInfo("m1");
		Slave slave = context.find(Slave.class, "m1");
		assertEquals(InetAddress.getLocalHost().getHostName(), slave.getComputerName());
		assertEquals("4457312D33323534", slave.getHDCode());
		assertEquals("the serial decoded", "WD-12345", slave.getQueryException());
		assertEquals("127.0.0.1", slave.getIP());
		assertEquals(Long.valueOf(123), slave.getHDInfoQueryTime());

		queryHDInfo("m2");
		assertEquals("远程服务器未上线", context.find(Slave.class, "m2").getQueryException());
	}

	private void queryFlow(String slaveId, String gate, String routerId) {
		// The router is added first, so the flow query has a record to write its result into.
		RouterTask router = new RouterTask();
		router.setTaskMethod(router.ADD);
		router.setId(routerId);
		router.setHostId(slaveId);
		router.setGate(gate);
		context.handle(router);
		QueryFlowTask task = new QueryFlowTask();
		task.setSlaveId(slaveId);
		task.setGates(new String[] { gate });
		Map<String, String> routers = new HashMap<String, String>();
		routers.put(gate, routerId);
		task.setRouters(routers);
		task.setTime(456L);
		context.handle(task);
	}

	@Test
	public void routerFlowIsQueriedFromTheAgent() {
		queryFlow("m1", "192.168.1.1", "r1");
		assertEquals("1.5", context.find(Router.class, "r1").getUsedFlow());
		assertEquals(Long.valueOf(456), context.find(Router.class, "r1").getFlowQueryTime());
		queryFlow("m2", "192.168.2.1", "r2");
		assertEquals("远程服务器未上线", context.find(Router.class, "r2").getUsedFlow());
	}
}
