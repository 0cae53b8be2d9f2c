/* Stand-in for the DNA platform's ResourceInserter: fills a resource service's store when it starts. */
package com.jiuqi.dna.core.resource;

public interface ResourceInserter<TFacade, TImpl extends TFacade, TKeysHolder> {
	void putResource(TImpl resource);
}
