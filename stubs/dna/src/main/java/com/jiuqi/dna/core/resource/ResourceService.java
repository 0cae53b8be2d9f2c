/* Stand-in for the DNA platform's ResourceService: a service holding resources of one facade, found by its resource providers' keys. */
package com.jiuqi.dna.core.resource;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.invoke.Event;
import com.jiuqi.dna.core.invoke.SimpleTask;
import com.jiuqi.dna.core.service.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ResourceService<TFacade, TImpl extends TFacade, TKeysHolder> extends Service {
	private final ResourceKind kind;
	private final List<Object> resources = Collections.synchronizedList(new ArrayList<Object>());

	protected ResourceService(String title) {
		this(title, null);
	}

	protected ResourceService(String title, ResourceKind kind) {
		super(title);
		this.kind = kind;
	}

	public ResourceKind getKind() {
		return kind;
	}

	/** The store of a global resource service; the host keeps login singletons per session. */
	public List<Object> getResources() {
		return resources;
	}

	protected void initResources(Context context, ResourceInserter<TFacade, TImpl, TKeysHolder> initializer) throws Throwable {
	}

	public abstract class SimpleTaskMethodHandler<TTask extends SimpleTask> {
		protected SimpleTaskMethodHandler(ResourceService<TFacade, TImpl, TKeysHolder> service) {
		}

		protected abstract void handle(ResourceContext<TFacade, TImpl, TKeysHolder> context, TTask task) throws Throwable;
	}

	public abstract class EventListener<TEvent extends Event> {
		protected EventListener(ResourceService<TFacade, TImpl, TKeysHolder> service) {
		}

		protected abstract void occur(ResourceContext<TFacade, TImpl, TKeysHolder> context, TEvent event) throws Throwable;
	}

	public abstract class OneKeyResourceProvider<TKey> {
		protected OneKeyResourceProvider(ResourceService<TFacade, TImpl, TKeysHolder> service) {
		}

		protected abstract TKey getKey1(TKeysHolder keysHolder);
	}

	public abstract class TwoKeyResourceProvider<TKey1, TKey2> {
		protected TwoKeyResourceProvider(ResourceService<TFacade, TImpl, TKeysHolder> service) {
		}

		protected abstract TKey1 getKey1(TKeysHolder keysHolder);

		protected abstract TKey2 getKey2(TKeysHolder keysHolder);
	}

	public abstract class OneKeyResultProvider<TResult, TKey> {
		protected OneKeyResultProvider(ResourceService<TFacade, TImpl, TKeysHolder> service) {
		}

		protected abstract TResult provide(ResourceContext<TFacade, TImpl, TKeysHolder> context, TKey key) throws Throwable;
	}

	public abstract class OneKeyResultListProvider<TResult, TKey> {
		protected OneKeyResultListProvider(ResourceService<TFacade, TImpl, TKeysHolder> service) {
		}

		protected abstract void provide(ResourceContext<TFacade, TImpl, TKeysHolder> context, TKey key, List<TResult> resultList) throws Throwable;
	}
}
