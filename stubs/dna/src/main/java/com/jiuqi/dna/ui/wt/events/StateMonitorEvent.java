/* Stand-in for the DNA platform's StateMonitorEvent. */
package com.jiuqi.dna.ui.wt.events;

public class StateMonitorEvent {
}
