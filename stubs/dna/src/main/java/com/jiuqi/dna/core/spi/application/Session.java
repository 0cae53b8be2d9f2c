/* Stand-in for a DNA session: the system session, or one login; it holds the login's singleton resources. */
package com.jiuqi.dna.core.spi.application;

import com.jiuqi.dna.core.resource.ResourceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {
	final Application app;
	private final Map<ResourceService<?, ?, ?>, List<Object>> singletons = new HashMap<ResourceService<?, ?, ?>, List<Object>>();

	Session(Application app) {
		this.app = app;
	}

	synchronized List<Object> getStore(ResourceService<?, ?, ?> service) {
		List<Object> store = singletons.get(service);
		if (store == null) {
			store = Collections.synchronizedList(new ArrayList<Object>());
			singletons.put(service, store);
		}
		return store;
	}

	public ContextSPI newContext(boolean transaction) {
		return new ContextImpl(this, null);
	}
}
