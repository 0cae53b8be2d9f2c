/* Stand-in for the DNA platform's Service: created by the host from the descriptors; its published inner classes answer lookups. */
package com.jiuqi.dna.core.service;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.invoke.Event;

import java.util.List;

public abstract class Service {
	private final String title;

	protected Service(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	protected void init(Context context) throws Throwable {
	}

	public abstract class EventListener<TEvent extends Event> {
		protected EventListener(Service service) {
		}

		protected abstract void occur(Context context, TEvent event) throws Throwable;
	}

	public abstract class OneKeyResultProvider<TResult, TKey> {
		protected OneKeyResultProvider(Service service) {
		}

		protected abstract TResult provide(Context context, TKey key) throws Throwable;
	}

	public abstract class OneKeyResultListProvider<TResult, TKey> {
		protected OneKeyResultListProvider(Service service) {
		}

		protected abstract void provide(Context context, TKey key, List<TResult> resultList) throws Throwable;
	}
}
