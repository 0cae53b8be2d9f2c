/* Stand-in for the DNA platform's Situation: the context of one page or window, whose messages bubble up to its owners. */
package com.jiuqi.dna.core.situation;

import com.jiuqi.dna.core.Context;

public interface Situation extends Context {
	<T> void regMessageListener(Class<T> messageClass, MessageListener<T> listener);

	void bubbleMessage(Object message);
}
