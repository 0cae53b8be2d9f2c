/* Stand-in for the DNA platform's MessageTransmitter. */
package com.jiuqi.dna.core.situation;

public interface MessageTransmitter<T> {
}
