/*
 * Tests the core services in a started application rooted in a temporary folder: login, logout and
 * password change, server records, package listing, PersistentUtil backups, and InvokeTools over
 * HTTP and HTTPS. Its static start and assertRefused helpers are shared with AgentsTest.
 */
package com.priratec.deploy.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.invoke.SimpleTask;
import com.jiuqi.dna.core.spi.application.Application;
import com.jiuqi.dna.core.type.GUID;
import com.priratec.deploy.core.entity.LoginInfo;
import com.priratec.deploy.core.entity.PackageInfo;
import com.priratec.deploy.core.entity.ServerInfo;
import com.priratec.deploy.core.task.AddServerTask;
import com.priratec.deploy.core.task.LoginTask;
import com.priratec.deploy.core.task.LogoutTask;
import com.priratec.deploy.core.task.ModifyPasswordTask;
import com.priratec.deploy.core.task.UpdateServerInfoTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

public class CoreServicesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;

	static Application start(File root) throws Throwable {
		System.setProperty("dna.root", root.getPath());
		System.setProperty("dna.work", new File(root, "work").getPath());
		// Picks a free port for deploy.agent.port, which SystemNodeManageService reads when it
		// initialises; the socket is closed first so the agent service can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("deploy.agent.port", String.valueOf(s.getLocalPort()));
		}
		return Application.start();
	}

	/**
	 * Passes only if handling throws a RuntimeException with exactly this message; if the task is
	 * accepted, the failure names the task class.
	 */
	static void assertRefused(Context context, SimpleTask task, String message) {
		try {
			context.handle(task);
			fail("accepted " + task.getClass().getSimpleName());
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Before
	public void setUp() throws Throwable {
		app = start(folder.getRoot());
	}

	@After
	public void tearDown() {
		app.shutdown();
	}

	/**
	 * A fresh user store lets admin log in with an empty password; after the change only the new
	 * password works and the empty one is refused.
	 */
	@Test
	public void logInChangePasswordAndLogOut() throws Throwable {
		Context context = app.newSession().newContext(false);
		assertRefused(context, new LoginTask("", ""), "用户名不能为空");
		assertRefused(context, new LoginTask("admin", "x"), "用户名密码不正确");
		assertRefused(context, new ModifyPasswordTask("", "a", "a"), "用户没有登录");
		context.handle(new LoginTask("admin", ""));
		assertEquals("admin", context.find(LoginInfo.class).getUserName());
		// A login belongs to one session, so a new session sees none.
		assertNull("a login belongs to its own session", app.newSession().newContext(false).find(LoginInfo.class));

		assertRefused(context, new ModifyPasswordTask("", "a", "b"), "新密码和确认新密码不正确");
		assertRefused(context, new ModifyPasswordTask("x", "a", "a"), "原密码不正确");
		context.handle(new ModifyPasswordTask("", "secret", "secret"));
		String users = new String(Files.readAllBytes(new File(folder.getRoot(), "work/users.json").toPath()), StandardCharsets.UTF_8);
		// The stored value is the GUID.MD5Of text of the new password, not the password itself.
		assertEquals(GUID.MD5Of("secret").toString(), new JSONObject(users).getString("admin"));

		context.handle(new LogoutTask());
		assertNull(context.find(LoginInfo.class));
		assertRefused(context, new LoginTask("admin", ""), "用户名密码不正确");
		context.handle(new LoginTask("admin", "secret"));
		assertNotNull(context.find(LoginInfo.class));
		// The current password is now the new one, so the empty one fails the check.
		assertRefused(context, new ModifyPasswordTask("", "b", "b"), "原密码不正确");
	}

	@Test
	public void serversAreAddedUpdatedAndFoundByAddress() {
		Context context = app.getSystemSession().newContext(false);
		context.handle(new AddServerTask("m1", "一号机", "p1", "h1", "r1"));
		// UpdateServerInfoTask takes no host, so h1 from the add survives.
		context.handle(new UpdateServerInfoTask("m1", "新名", "p2", "r2"));
		ServerInfo server = context.find(ServerInfo.class, "m1");
		assertEquals("新名", server.getName());
		assertEquals("p2", server.getProxy());
		assertEquals("h1", server.getHost());
		assertNull(context.find(ServerInfo.class, "m2"));
	}

	@Test
	public void packagesAreListedNewestFirst() throws Throwable {
		File dir = new File(folder.getRoot(), "packages/service");
		dir.mkdirs();
		long now = System.currentTimeMillis();
		// Names follow md5_name; the times make the order new, mid, old, which differs from name
		// order.
		String[] names = { "aa11_old.zip", "bb22_new.zip", "cc33_mid.zip" };
		long[] times = { now - 20000, now, now - 10000 };
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			// Sizes are 1, 2 and 3 bytes, so bb22_new.zip has size 2.
			Files.write(f.toPath(), new byte[i + 1]);
			f.setLastModified(times[i]);
		}
		Context context = app.getSystemSession().newContext(false);
		List<PackageInfo> list = context.getList(PackageInfo.class, "service");
		assertEquals(3, list.size());
		assertEquals("new.zip", list.get(0).getName());
		assertEquals("bb22", list.get(0).getMd5());
		assertEquals(2, list.get(0).getSize());
		assertEquals("mid.zip", list.get(1).getName());
		assertEquals("old.zip", list.get(2).getName());
		// find returns the newest package of the type.
		assertEquals("new.zip", context.find(PackageInfo.class, "service").getName());
		// An unknown type gives an empty list and a null find.
		assertTrue(context.getList(PackageInfo.class, "other").isEmpty());
		assertNull(context.find(PackageInfo.class, "other"));
	}

	@Test
	public void persistentUtilKeepsTheFormerFile() throws Throwable {
		assertNull(PersistentUtil.load("x.json"));
		assertEquals(0L, PersistentUtil.getLastModify("x.json"));
		PersistentUtil.save("x.json", "第一");
		assertFalse(PersistentUtil.getConfigFile("x.json.bak").exists());
		PersistentUtil.save("x.json", "2");
		assertEquals("2", PersistentUtil.load("x.json"));
		assertEquals("第一", new String(Files.readAllBytes(PersistentUtil.getConfigFile("x.json.bak").toPath()), StandardCharsets.UTF_8));
		assertTrue(PersistentUtil.getLastModify("x.json") > 0);
	}

	@Test
	public void invokeToolsGetsAndPosts() throws Throwable {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler echoes the method, query, Content-Type and body separated by spaces, so each
		// assertion sees exactly what InvokeTools sent.
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(body, StandardCharsets.UTF_8);
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
			// A GET sends no body and no Content-Type, hence null and a trailing space.
			assertEquals("GET a=1 null ", InvokeTools.httpGetInvoke(url + "?a=1"));
			// Form posts are URL-encoded as UTF-8, turning 中 into %E4%B8%AD.
			assertTrue(InvokeTools.httpPostInvoke(url, "a=1&b=中").startsWith("POST null application/x-www-form-urlencoded; charset=UTF-8 a=1&b=%E4%B8%AD"));
			// A field without '=' gets an empty value, so b is sent as b=.
			assertTrue(InvokeTools.httpPostInvoke(url, "a=&b").endsWith(" a=&b="));
			// With an explicit content type the body goes out unencoded.
			assertTrue(InvokeTools.httpPostInvoke(url, "{\"k\":1}", "application/json").matches("POST null application/json.* \\{\"k\":1\\}"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void invokeToolsRefusesAnUntrustedHttpsServer() throws Throwable {
		File keystore = new File(folder.getRoot(), "self.jks");
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "self",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-storepass", "secret", "-keypass", "secret", "-keystore", keystore.getPath())
				.redirectErrorStream(true).start();
		// Drains the tool's output so a full pipe cannot block it before waitFor.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "secret".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// The server needs only key managers; null trust managers and a null random source take
		// the defaults.
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.start();
		try {
			String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
			try {
				InvokeTools.httpGetInvoke(url);
				fail("a self-signed certificate is refused");
			} catch (SSLHandshakeException e) {
			}
		} finally {
			server.stop(0);
		}
	}
}
