/* Stand-in for the DNA platform's ResourceContext: the context a resource service's handlers get, over its own store. */
package com.jiuqi.dna.core.resource;

import com.jiuqi.dna.core.Context;

public interface ResourceContext<TFacade, TImpl extends TFacade, TKeysHolder> extends Context {
	void putResource(TImpl resource);

	TImpl modifyResource(String key);

	TImpl modifyResource(String key1, String key2);

	void postModifiedResource(TImpl resource);

	void removeResource(String key);

	void removeResource(String key1, String key2);

	/** Removes the session's singleton. */
	void removeResource();
}
