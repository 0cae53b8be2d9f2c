/* Stand-in for the DNA platform's MessageListener. */
package com.jiuqi.dna.core.situation;

public interface MessageListener<T> {
	void onMessage(Situation context, T message, MessageTransmitter<T> transmitter);
}
