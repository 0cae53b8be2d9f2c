/* Stand-in for the DNA platform's Context: the calls the console makes on a context. */
package com.jiuqi.dna.core;

import com.jiuqi.dna.core.invoke.Event;
import com.jiuqi.dna.core.invoke.SimpleTask;
import com.jiuqi.dna.core.service.AsyncInfo;

import java.util.Comparator;
import java.util.List;

public interface Context {
	void handle(SimpleTask task);

	void asyncHandle(SimpleTask task);

	void asyncHandle(SimpleTask task, AsyncInfo info);

	/** Hands the event to every listener of its class. */
	void dispatch(Event event);

	<T> T find(Class<T> facade);

	<T> T find(Class<T> facade, Object key);

	<T> T find(Class<T> facade, Object key1, Object key2);

	<T> List<T> getList(Class<T> facade);

	<T> List<T> getList(Class<T> facade, Object key);

	<T> List<T> getList(Class<T> facade, Filter<? super T> filter);

	<T> List<T> getList(Class<T> facade, Comparator<? super T> comparator);

	<T> List<T> getList(Class<T> facade, Filter<? super T> filter, Comparator<? super T> comparator);
}
