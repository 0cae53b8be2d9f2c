/* Stand-in for the DNA platform's situations: one per page and window, with its owner's as parent; its listeners die with it. */
package com.jiuqi.dna.core.situation;

import com.jiuqi.dna.core.spi.application.ContextImpl;
import com.jiuqi.dna.core.spi.application.Session;

import java.util.ArrayList;
import java.util.List;

public class SituationImpl extends ContextImpl implements Situation {
	private final SituationImpl parent;
	private final List<Object[]> listeners = new ArrayList<Object[]>();

	public SituationImpl(Session session, SituationImpl parent) {
		super(session, null);
		this.parent = parent;
	}

	public SituationImpl(Situation parent) {
		this(((SituationImpl) parent).getSession(), (SituationImpl) parent);
	}

	public <T> void regMessageListener(Class<T> messageClass, MessageListener<T> listener) {
		listeners.add(new Object[] { messageClass, listener });
	}

	public void bubbleMessage(Object message) {
		for (SituationImpl s = this; s != null; s = s.parent) {
			s.deliver(message);
		}
	}

	/** Hands the message to this situation's own listeners of its class. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void deliver(Object message) {
		for (Object[] l : new ArrayList<Object[]>(listeners)) {
			if (((Class<?>) l[0]).isInstance(message)) {
				((MessageListener) l[1]).onMessage(this, message, null);
			}
		}
	}

	@Override
	public void dispose() {
		listeners.clear();
	}
}
