/* Stand-in for the DNA platform's ContextSPI: a context opened by code outside a service, disposed when done. */
package com.jiuqi.dna.core.spi.application;

import com.jiuqi.dna.core.Context;

public interface ContextSPI extends Context {
	void dispose();
}
