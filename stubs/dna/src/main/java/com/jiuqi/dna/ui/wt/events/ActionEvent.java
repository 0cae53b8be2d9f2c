/* Stand-in for the DNA platform's ActionEvent: whether Alt and Shift were held. */
package com.jiuqi.dna.ui.wt.events;

public class ActionEvent {
	public final boolean ALT;
	public final boolean SHIFT;

	/** From the modifiers of a Swing action event. */
	public ActionEvent(int modifiers) {
		ALT = (modifiers & java.awt.event.ActionEvent.ALT_MASK) != 0;
		SHIFT = (modifiers & java.awt.event.ActionEvent.SHIFT_MASK) != 0;
	}
}
