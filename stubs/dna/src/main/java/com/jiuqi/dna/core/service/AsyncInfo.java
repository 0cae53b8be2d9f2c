/* Stand-in for the DNA platform's AsyncInfo: the delay in milliseconds before an asynchronous task runs. */
package com.jiuqi.dna.core.service;

public class AsyncInfo {
	private final long delay;

	public AsyncInfo(long delay) {
		this.delay = delay;
	}

	public long getDelay() {
		return delay;
	}
}
