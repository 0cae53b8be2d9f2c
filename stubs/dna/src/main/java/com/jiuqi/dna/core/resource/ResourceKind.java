/* Stand-in for the DNA platform's ResourceKind: SINGLETON_IN_LOGIN resources belong to one login session. */
package com.jiuqi.dna.core.resource;

public enum ResourceKind {
	SINGLETON_IN_LOGIN
}
