/* Stand-in for the DNA platform's AppUtil: the running application, started by the host. */
package com.jiuqi.dna.core.spi.application;

public class AppUtil {
	static volatile Application defaultApp;

	public static Application getDefaultApp() {
		return defaultApp;
	}
}
