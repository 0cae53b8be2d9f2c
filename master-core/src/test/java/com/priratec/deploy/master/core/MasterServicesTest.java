/*
 * Exercises the master's task handlers through a running application: machines and their server
 * entries, accounts and archives, cloud accounts, routers, exit IP groups and exit IPs, and
 * machine IPs. Each test seeds a slaves.json file, handles tasks through one Context and checks
 * what find and getList return. Several tests restart the application on the same dna.root to show
 * that the data persists.
 */
package com.priratec.deploy.master.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.spi.application.Application;
import com.jiuqi.dna.core.type.GUID;
import com.priratec.deploy.core.entity.ServerInfo;
import com.priratec.deploy.core.entity.SystemNodeInfo;
import com.priratec.deploy.core.task.AddSystemNodeTask;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MasterServicesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private Context context;

	/**
	 * Shuts down a running application first, so a second call in a test is a restart on the same
	 * folder; each call picks a fresh free port for the agent service.
	 */
	private void start() throws Throwable {
		if (app != null) {
			app.shutdown();
		}
		System.setProperty("dna.root", folder.getRoot().getPath());
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("deploy.agent.port", String.valueOf(s.getLocalPort()));
		}
		app = Application.start();
		context = app.newSession().newContext(false);
	}

	@Before
	public void setUp() throws Throwable {
		File work = new File(folder.getRoot(), "work");
		work.mkdirs();
		// Written before start so that loading sees it: m1 is a monitored machine with hardware
		// fields, and m0 has notMonitor set to true.
		Files.write(new File(work, "slaves.json").toPath(), ("[{\"id\":\"m1\",\"name\":\"一号\",\"hostName\":\"PC1\",\"hdsn\":\"HD1\","
				+ "\"vsn\":\"V1\",\"mac\":\"AA\",\"ip\":\"10.0.0.1\",\"ipInfo\":\"杭州\"},{\"id\":\"m0\",\"name\":\"零\",\"notMonitor\":true}]")
				.getBytes(StandardCharsets.UTF_8));
		start();
	}

	@After
	public void tearDown() {
		app.shutdown();
	}

	/**
	 * Builds a SlaveTask for the method codes used below: 0 adds, 1 modifies, 2 deletes, 3
	 * archives, 4 undoes the archive, and 5 and 6 set and clear the stop mark.
	 */
	private SlaveTask slaveTask(int method, String id, boolean notMonitor) {
		SlaveTask task = new SlaveTask();
		task.setTaskMethod(method);
		task.setId(id);
		task.setName(id + "机");
		task.setHostId("");
		task.setNotMonitor(notMonitor);
		return task;
	}

	@Test
	public void machinesKeepTheirServers() throws Throwable {
		// Only a monitored machine gets a server entry, which is why m0 has none.
		assertNotNull("a monitored machine of slaves.json is a server", context.find(ServerInfo.class, "m1"));
		assertNull(context.find(ServerInfo.class, "m0"));

		context.handle(slaveTask(0, "m2", false));
		assertEquals("m2机", context.find(ServerInfo.class, "m2").getName());
		context.handle(slaveTask(0, "m2", true));
		// The second add of m2 is ignored, so the list holds m1, m0 and m2.
		assertEquals("a duplicate is kept out", 3, context.getList(Slave.class).size());

		// Modifying notMonitor to true removes m2's server entry, and setting it back to false
		// restores the entry.
		context.handle(slaveTask(1, "m2", true));
		assertNull("not monitored any more", context.find(ServerInfo.class, "m2"));
		context.handle(slaveTask(1, "m2", false));
		assertNotNull(context.find(ServerInfo.class, "m2"));

		// Archiving also turns monitoring off and stamps archivedTime, so the server entry goes;
		// code 4 clears archived and brings the entry back.
		context.handle(slaveTask(3, "m2", false));
		Slave slave = context.find(Slave.class, "m2");
		assertTrue(slave.getArchived());
		assertTrue(slave.getNotMonitor());
		assertNotNull(slave.getArchivedTime());
		assertNull(context.find(ServerInfo.class, "m2"));
		context.handle(slaveTask(4, "m2", false));
		assertFalse(context.find(Slave.class, "m2").getArchived());
		assertNotNull(context.find(ServerInfo.class, "m2"));

		context.handle(slaveTask(5, "m2", false));
		assertTrue(context.find(Slave.class, "m2").getMarkStop());
		context.handle(slaveTask(6, "m2", false));
		assertFalse(context.find(Slave.class, "m2").getMarkStop());

		assertEquals(1, context.getList(Slave.class, "m2").size());
		// A system node is added under m2 before deletion, so the restart below can show that
		// deleting a machine removes its nodes too.
		context.handle(new AddSystemNodeTask("service", "m2", 8080));
		context.handle(slaveTask(2, "m2", false));
		assertNull(context.find(Slave.class, "m2"));
		assertNull(context.find(ServerInfo.class, "m2"));

		start();
		// After the restart only the two machines from slaves.json remain, because m2 was deleted.
		assertEquals(2, context.getList(Slave.class).size());
		assertEquals("PC1", context.find(Slave.class, "m1").getComputerName());
		assertNotNull(context.find(ServerInfo.class, "m1"));
		assertTrue("a deleted machine's nodes go with it", context.getList(SystemNodeInfo.class).isEmpty());
	}

	private AccountTask accountTask(int method, String account) {
		AccountTask task = new AccountTask();
		task.setTaskMethod(method);
		task.setBroker("中信");
		task.setAccount(account);
		task.setOwner("张三");
		return task;
	}

	@Test
	public void accountsAreActivatedThenArchivedWithTheMachinesHardware() throws Throwable {
		context.handle(accountTask(0, "A1"));
		AccountTask duplicate = accountTask(0, "A1");
		duplicate.setOwner("李四");
		// The duplicate ADD with a different owner is ignored: one account remains, with the first
		// owner.
		context.handle(duplicate);
		assertEquals(1, context.getList(Account.class).size());
		assertEquals("张三", context.find(Account.class, "中信", "A1").getOwner());

		// Code 3 with active set to true and a slaveId binds the account to m1.
		AccountTask active = accountTask(3, "A1");
		active.active(true);
		active.setSlaveId("m1");
		context.handle(active);
		assertTrue(context.find(Account.class, "中信", "A1").isActive());

		// Code 3 again, now with active left false, unbinds the account and writes one archive
		// that copies m1's seeded computer name, HD code, driver code and IP.
		context.handle(accountTask(3, "A1"));
		Account account = context.find(Account.class, "中信", "A1");
		assertFalse(account.isActive());
		assertNull(account.getSlaveId());
		List<AccountArchive> archives = context.getList(AccountArchive.class);
		assertEquals(1, archives.size());
		AccountArchive archive = archives.get(0);
		assertEquals("m1", archive.getSlaveId());
		assertEquals("PC1", archive.getComputerName());
		assertEquals("HD1", archive.getHDCode());
		assertEquals("V1", archive.getDriverCode());
		assertEquals("10.0.0.1", archive.getIP());
		assertEquals(32, archive.getId().length());

		start();
		assertEquals("A1", context.getList(AccountArchive.class).get(0).getAccount());
		// After the restart the account has no machine, and archiving it still adds a second
		// record.
		context.handle(accountTask(3, "A1"));
		assertEquals("an account bound to no machine is archived too", 2, context.getList(AccountArchive.class).size());
		context.handle(accountTask(2, "A1"));
		assertNull(context.find(Account.class, "中信", "A1"));
	}

	@Test
	public void accountArchivesAreAddedAndDeleted() throws Throwable {
		// The ADD sets no id; the stored record gets one, and the DELETE below uses it.
		AccountArchiveTask task = new AccountArchiveTask();
		task.setTaskMethod(task.ADD);
		task.setBroker("华泰");
		task.setAccount("B1");
		task.setSlaveId("m9");
		context.handle(task);
		String id = context.getList(AccountArchive.class).get(0).getId();
		assertEquals("B1", context.find(AccountArchive.class, id).getAccount());
		AccountArchiveTask delete = new AccountArchiveTask();
		delete.setTaskMethod(delete.DELETE);
		delete.setId(id);
		context.handle(delete);
		assertTrue(context.getList(AccountArchive.class).isEmpty());
	}

	@Test
	public void cloudAccountsAndRouters() throws Throwable {
		CloudAccountTask cloud = new CloudAccountTask();
		cloud.setTaskMethod(cloud.ADD);
		cloud.setId("c1");
		cloud.setName("阿里云");
		cloud.setBalance("100");
		context.handle(cloud);
		// The same task object is reused, so this second ADD with id c1 changes only the name, and
		// the stored name stays the first one.
		cloud.setName("腾讯云");
		context.handle(cloud);
		assertEquals("阿里云", context.find(CloudAccount.class, "c1").getName());
		// The task still carries the second name, so MODIFY stores that name as well; the check
		// after the restart shows it.
		cloud.setTaskMethod(cloud.MODIFY);
		cloud.setBalance("50");
		context.handle(cloud);
		assertEquals("50", context.find(CloudAccount.class, "c1").getBalance());

		RouterTask router = new RouterTask();
		router.setTaskMethod(router.ADD);
		router.setId("r1");
		router.setHostId("m1");
		router.setGate("192.168.1.1");
		router.setTotalFlow("10G");
		context.handle(router);
		// The router MODIFY changes both total flow and gate; the gate change is checked after the
		// restart.
		router.setTaskMethod(router.MODIFY);
		router.setTotalFlow("20G");
		router.setGate("192.168.1.2");
		context.handle(router);
		assertEquals("20G", context.find(Router.class, "r1").getTotalFlow());

		start();
		assertEquals("腾讯云", context.find(CloudAccount.class, "c1").getName());
		assertEquals("192.168.1.2", context.find(Router.class, "r1").getGate());
		cloud.setTaskMethod(cloud.DELETE);
		context.handle(cloud);
		router.setTaskMethod(router.DELETE);
		context.handle(router);
		assertNull(context.find(CloudAccount.class, "c1"));
		assertNull(context.find(Router.class, "r1"));
	}

	@Test
	public void exitIPsInSeededGroupsAreFoundAndStopped() throws Throwable {
		// Three top-level groups are seeded with the empty GUID string as paientid, including the
		// ids HZ and QT that are found by id and by name below.
		List<IPExitGroup> roots = context.getList(IPExitGroup.class, GUID.emptyID.toString());
		assertEquals(3, roots.size());
		assertEquals("IP盒子", context.find(IPExitGroup.class, "HZ").getName());
		ProxyIPBean byName = new ProxyIPBean();
		byName.setName("其他");
		assertEquals("QT", context.find(IPExitGroup.class, byName).getId());

		IPExitGroupTask group = new IPExitGroupTask();
		group.setTaskMethod(group.ADD);
		group.setId(GUID.randomID().toString());
		group.setName("杭州盒子");
		group.setPaientid("HZ");
		context.handle(group);
		assertEquals(1, context.getList(IPExitGroup.class, "HZ").size());

		IPExitTask ip = new IPExitTask();
		ip.setTaskMethod(0);
		ip.setId("ip1");
		ip.setIP("1.2.3.4");
		ip.setGroupid(group.getId());
		context.handle(ip);
		// Reusing the task with a new id and IP adds a second exit IP; ip3 then repeats ip2's IP
		// and is not added.
		ip.setId("ip2");
		ip.setIP("1.2.3.5");
		context.handle(ip);
		ip.setId("ip3");
		context.handle(ip);
		assertNull("an IP is added once", context.find(IPExit.class, "ip3"));
		ProxyIPBean bean = new ProxyIPBean();
		bean.setIp("1.2.3.5");
		assertEquals("ip2", context.find(IPExit.class, bean).getId());
		assertEquals(2, context.getList(IPExit.class, group.getId()).size());
		// The list for the text "3.5" holds one entry, because only ip2's IP contains that text.
		assertEquals(1, context.getList(IPExit.class, "3.5").size());

		IPExitTask stop = new IPExitTask();
		// Code 3 writes the stop flag carried by the task, so the same task with false later
		// clears it.
		stop.setTaskMethod(3);
		stop.setId("ip2");
		stop.setStopflag(true);
		context.handle(stop);
		assertTrue(context.find(IPExit.class, "ip2").isStopflag());

		start();
		// Four groups remain after the restart: the three seeded ones plus the one added here.
		assertEquals(4, context.getList(IPExitGroup.class).size());
		assertTrue(context.find(IPExit.class, "ip2").isStopflag());
		assertFalse(context.find(IPExit.class, "ip1").isStopflag());
		stop.setStopflag(false);
		context.handle(stop);
		assertFalse(context.find(IPExit.class, "ip2").isStopflag());
	}

	@Test
	public void slaveIPsAreFoundByIP() throws Throwable {
		SlaveIPTask task = new SlaveIPTask();
		task.setTaskMethod(0);
		task.setId("m1");
		task.setIp("5.6.7.8");
		context.handle(task);
		ProxyIPBean bean = new ProxyIPBean();
		// The spaces around the IP do not stop the lookup from finding m1.
		bean.setIp(" 5.6.7.8 ");
		assertEquals("m1", context.find(SlaveIP.class, bean).getId());
		assertEquals(1, context.getList(SlaveIP.class, bean).size());
		task.setTaskMethod(1);
		context.handle(task);
		assertTrue(context.find(SlaveIP.class, "m1").isSaveflag());

		start();
		assertTrue(context.find(SlaveIP.class, "m1").isSaveflag());
		// Code 2 deletes the entry, so the lookup by IP then finds nothing.
		task.setTaskMethod(2);
		context.handle(task);
		assertNull(context.find(SlaveIP.class, bean));
	}
}
