/* Stand-in for the DNA platform's MouseEvent: whether Alt and Shift were held. */
package com.jiuqi.dna.ui.wt.events;

public class MouseEvent {
	public final boolean ALT;
	public final boolean SHIFT;

	public MouseEvent(boolean alt, boolean shift) {
		ALT = alt;
		SHIFT = shift;
	}
}
