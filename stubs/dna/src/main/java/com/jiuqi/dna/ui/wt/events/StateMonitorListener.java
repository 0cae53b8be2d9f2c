/* Stand-in for the DNA platform's StateMonitorListener. */
package com.jiuqi.dna.ui.wt.events;

public interface StateMonitorListener {
	void stateMonitorCheck(StateMonitorEvent event);
}
