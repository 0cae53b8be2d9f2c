/* Stand-in for the DNA platform's Filter. */
package com.jiuqi.dna.core;

public interface Filter<T> {
	boolean accept(T item);
}
