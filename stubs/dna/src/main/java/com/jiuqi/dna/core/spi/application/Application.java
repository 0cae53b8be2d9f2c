/*
 * Stand-in for the DNA platform's application: the host reads every part's META-INF/dna-plugin.properties,
 * creates the services by reflection, publishes their handlers, listeners and providers, runs every
 * initResources, then every init(Context), and answers tasks, events and lookups from them.
 */
package com.jiuqi.dna.core.spi.application;

import com.jiuqi.dna.core.Filter;
import com.jiuqi.dna.core.invoke.Event;
import com.jiuqi.dna.core.invoke.SimpleTask;
import com.jiuqi.dna.core.resource.ResourceInserter;
import com.jiuqi.dna.core.resource.ResourceKind;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.Publish;
import com.jiuqi.dna.core.service.Service;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Application {
	private static final Class<?>[] BASES = { ResourceService.SimpleTaskMethodHandler.class, ResourceService.EventListener.class,
			ResourceService.OneKeyResourceProvider.class, ResourceService.TwoKeyResourceProvider.class,
			ResourceService.OneKeyResultProvider.class, ResourceService.OneKeyResultListProvider.class,
			Service.EventListener.class, Service.OneKeyResultProvider.class, Service.OneKeyResultListProvider.class };

	/** A published inner class with its owner and the type arguments of its base. */
	private static class Entry {
		Object target;
		Service owner;
		Class<?> base;
		Class<?>[] types;
	}

	private final File root;
	private final File work;
	private final Session systemSession = new Session(this);
	private final List<Service> services = new ArrayList<Service>();
	private final List<Properties> descriptors = new ArrayList<Properties>();
	private final List<Entry> entries = new ArrayList<Entry>();
	private final Map<Class<?>, ResourceService<?, ?, ?>> facades = new HashMap<Class<?>, ResourceService<?, ?, ?>>();
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, r -> {
		Thread t = new Thread(r, "dna-async");
		t.setDaemon(true);
		return t;
	});

	private Application() {
		root = new File(System.getProperty("dna.root", System.getProperty("user.dir")));
		work = new File(System.getProperty("dna.work", new File(root, "work").getPath()));
		work.mkdirs();
	}

	/** Starts a new application from the descriptors on the class path and makes it the default one. */
	public static synchronized Application start() throws Throwable {
		Application app = new Application();
		AppUtil.defaultApp = app;
		Enumeration<URL> urls = Application.class.getClassLoader().getResources("META-INF/dna-plugin.properties");
		while (urls.hasMoreElements()) {
			Properties p = new Properties();
			try (InputStreamReader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
				p.load(reader);
			}
			app.descriptors.add(p);
			for (String name : p.getProperty("services", "").split(",")) {
				if (!name.trim().isEmpty()) {
					Constructor<?> c = Class.forName(name.trim()).getDeclaredConstructor();
					c.setAccessible(true);
					app.services.add((Service) c.newInstance());
				}
			}
		}
		for (Service s : app.services) {
			app.publish(s);
		}
		for (Service s : app.services) {
			if (s instanceof ResourceService) {
				final List<Object> store = app.store(app.systemSession, (ResourceService<?, ?, ?>) s);
				ResourceInserter<?, ?, ?> inserter = new ResourceInserter<Object, Object, Object>() {
					public void putResource(Object resource) {
						store.add(resource);
					}
				};
				call(s, ResourceService.class, "initResources", new ContextImpl(app.systemSession, (ResourceService<?, ?, ?>) s), inserter);
			}
		}
		for (Service s : app.services) {
			call(s, Service.class, "init", new ContextImpl(app.systemSession, s instanceof ResourceService ? (ResourceService<?, ?, ?>) s : null));
		}
		return app;
	}

	private void publish(Service s) throws Throwable {
		if (s instanceof ResourceService) {
			facades.put(typeArgs(s.getClass(), ResourceService.class)[0], (ResourceService<?, ?, ?>) s);
		}
		for (Class<?> inner : s.getClass().getDeclaredClasses()) {
			for (Class<?> base : BASES) {
				boolean keys = base == ResourceService.OneKeyResourceProvider.class || base == ResourceService.TwoKeyResourceProvider.class;
				if (base.isAssignableFrom(inner) && (keys || inner.isAnnotationPresent(Publish.class))) {
					Constructor<?> c = inner.getDeclaredConstructor(s.getClass());
					c.setAccessible(true);
					Entry e = new Entry();
					e.target = c.newInstance(s);
					e.owner = s;
					e.base = base;
					e.types = typeArgs(inner, base);
					entries.add(e);
				}
			}
		}
	}

	private static Class<?>[] typeArgs(Class<?> c, Class<?> base) {
		while (c.getSuperclass() != base) {
			c = c.getSuperclass();
		}
		Type t = c.getGenericSuperclass();
		Type[] args = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments() : new Type[0];
		Class<?>[] result = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			Type a = args[i] instanceof ParameterizedType ? ((ParameterizedType) args[i]).getRawType() : args[i];
			result[i] = a instanceof Class ? (Class<?>) a : Object.class;
		}
		return result;
	}

	static Object call(Object target, Class<?> base, String name, Object... args) {
		for (Method m : base.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				try {
					return m.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw sneaky(e.getCause());
				} catch (IllegalAccessException e) {
					throw sneaky(e);
				}
			}
		}
		throw new IllegalStateException(base.getName() + " has no " + name);
	}

	static RuntimeException sneaky(Throwable t) {
		Application.<RuntimeException> throwAs(t);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwAs(Throwable t) throws T {
		throw (T) t;
	}

	public File getDNARoot() {
		return root;
	}

	public File getDNAWork() {
		return work;
	}

	public Session getSystemSession() {
		return systemSession;
	}

	/** A new login session, as the host opens one for each console window. */
	public Session newSession() {
		return new Session(this);
	}

	public List<Properties> getDescriptors() {
		return descriptors;
	}

	public void shutdown() {
		executor.shutdownNow();
	}

	List<Object> store(Session session, ResourceService<?, ?, ?> service) {
		return service.getKind() == ResourceKind.SINGLETON_IN_LOGIN ? session.getStore(service) : service.getResources();
	}

	private ContextImpl contextOf(Session session, Entry e) {
		return new ContextImpl(session, e.owner instanceof ResourceService ? (ResourceService<?, ?, ?>) e.owner : null);
	}

	void handle(Session session, SimpleTask task) {
		Entry handler = null;
		for (Entry e : entries) {
			if (e.base == ResourceService.SimpleTaskMethodHandler.class && e.types[0].isInstance(task)
					&& (handler == null || e.types[0] == task.getClass())) {
				handler = e;
			}
		}
		if (handler == null) {
			throw new UnsupportedOperationException("没有处理 " + task.getClass().getName() + " 的服务");
		}
		call(handler.target, handler.base, "handle", contextOf(session, handler), task);
	}

	void schedule(final Session session, final SimpleTask task, long delay) {
		executor.schedule(() -> {
			try {
				handle(session, task);
			} catch (Throwable t) {
				System.err.println(task.getClass().getSimpleName() + ": " + t);
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	void dispatch(Session session, Event event) {
		for (Entry e : entries) {
			if ((e.base == ResourceService.EventListener.class || e.base == Service.EventListener.class) && e.types[0].isInstance(event)) {
				call(e.target, e.base, "occur", contextOf(session, e), event);
			}
		}
	}

	private ResourceService<?, ?, ?> serviceOf(Class<?> facade) {
		ResourceService<?, ?, ?> service = facades.get(facade);
		if (service == null) {
			throw new IllegalStateException("没有提供 " + facade.getName() + " 的服务");
		}
		return service;
	}

	/** The resource whose keys equal the given ones, by the service's provider of that many keys. */
	Object byKeys(Session session, ResourceService<?, ?, ?> service, Object... keys) {
		for (Entry e : entries) {
			if (e.owner == service && (keys.length == 1 ? e.base == ResourceService.OneKeyResourceProvider.class
					: e.base == ResourceService.TwoKeyResourceProvider.class)) {
				for (Object resource : store(session, service).toArray()) {
					if (keys[0].equals(call(e.target, e.base, "getKey1", resource))
							&& (keys.length == 1 || keys[1].equals(call(e.target, e.base, "getKey2", resource)))) {
						return resource;
					}
				}
				return null;
			}
		}
		throw new IllegalStateException(service.getTitle() + " 没有 " + keys.length + " 个键的资源提供器");
	}

	<T> T find(Session session, Class<T> facade, Object... keys) {
		if (keys.length == 0) {
			Object[] resources = store(session, serviceOf(facade)).toArray();
			return resources.length == 0 ? null : facade.cast(resources[0]);
		}
		if (keys.length == 1) {
			for (Entry e : entries) {
				if ((e.base == ResourceService.OneKeyResultProvider.class || e.base == Service.OneKeyResultProvider.class)
						&& e.types[0] == facade && e.types[1].isInstance(keys[0])) {
					return facade.cast(call(e.target, e.base, "provide", contextOf(session, e), keys[0]));
				}
			}
		}
		return facade.cast(byKeys(session, serviceOf(facade), keys));
	}

	<T> List<T> getList(Session session, Class<T> facade, Object key) {
		List<T> result = new ArrayList<T>();
		for (Entry e : entries) {
			if ((e.base == ResourceService.OneKeyResultListProvider.class || e.base == Service.OneKeyResultListProvider.class)
					&& e.types[0] == facade && e.types[1].isInstance(key)) {
				call(e.target, e.base, "provide", contextOf(session, e), key, result);
				return result;
			}
		}
		throw new IllegalStateException("没有按 " + key.getClass().getName() + " 提供 " + facade.getName() + " 列表的服务");
	}

	<T> List<T> getList(Session session, Class<T> facade, Filter<? super T> filter, Comparator<? super T> comparator) {
		List<T> result = new ArrayList<T>();
		for (Object resource : store(session, serviceOf(facade)).toArray()) {
			if (filter == null || filter.accept(facade.cast(resource))) {
				result.add(facade.cast(resource));
			}
		}
		if (comparator != null) {
			result.sort(comparator);
		}
		return result;
	}
}
