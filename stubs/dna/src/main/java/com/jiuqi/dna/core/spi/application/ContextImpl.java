/* Stand-in for the DNA platform's contexts: one session's view of the application, and a service's own store inside its handlers. */
package com.jiuqi.dna.core.spi.application;

import com.jiuqi.dna.core.Filter;
import com.jiuqi.dna.core.invoke.Event;
import com.jiuqi.dna.core.invoke.SimpleTask;
import com.jiuqi.dna.core.resource.ResourceContext;
import com.jiuqi.dna.core.resource.ResourceService;
import com.jiuqi.dna.core.service.AsyncInfo;

import java.util.Comparator;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ContextImpl implements ResourceContext, ContextSPI {
	private final Session session;
	private final ResourceService<?, ?, ?> service;

	public ContextImpl(Session session, ResourceService<?, ?, ?> service) {
		this.session = session;
		this.service = service;
	}

	public Session getSession() {
		return session;
	}

	private List<Object> store() {
		return session.app.store(session, service);
	}

	public void handle(SimpleTask task) {
		session.app.handle(session, task);
	}

	public void asyncHandle(SimpleTask task) {
		asyncHandle(task, new AsyncInfo(0));
	}

	public void asyncHandle(SimpleTask task, AsyncInfo info) {
		session.app.schedule(session, task, info.getDelay());
	}

	public void dispatch(Event event) {
		session.app.dispatch(session, event);
	}

	public <T> T find(Class<T> facade) {
		return session.app.find(session, facade);
	}

	public <T> T find(Class<T> facade, Object key) {
		return session.app.find(session, facade, key);
	}

	public <T> T find(Class<T> facade, Object key1, Object key2) {
		return session.app.find(session, facade, key1, key2);
	}

	public <T> List<T> getList(Class<T> facade) {
		return session.app.getList(session, facade, null, null);
	}

	public <T> List<T> getList(Class<T> facade, Object key) {
		return session.app.getList(session, facade, key);
	}

	public <T> List<T> getList(Class<T> facade, Filter<? super T> filter) {
		return session.app.getList(session, facade, filter, null);
	}

	public <T> List<T> getList(Class<T> facade, Comparator<? super T> comparator) {
		return session.app.getList(session, facade, null, comparator);
	}

	public <T> List<T> getList(Class<T> facade, Filter<? super T> filter, Comparator<? super T> comparator) {
		return session.app.getList(session, facade, filter, comparator);
	}

	public void putResource(Object resource) {
		store().add(resource);
	}

	public Object modifyResource(String key) {
		return session.app.byKeys(session, service, key);
	}

	public Object modifyResource(String key1, String key2) {
		return session.app.byKeys(session, service, key1, key2);
	}

	public void postModifiedResource(Object resource) {
		// resources are modified in place
	}

	public void removeResource(String key) {
		store().remove(modifyResource(key));
	}

	public void removeResource(String key1, String key2) {
		store().remove(modifyResource(key1, key2));
	}

	public void removeResource() {
		store().clear();
	}

	public void dispose() {
	}
}
