/* Stand-in for the DNA platform's Event: dispatched to every listener of its class. */
package com.jiuqi.dna.core.invoke;

public class Event {
}
