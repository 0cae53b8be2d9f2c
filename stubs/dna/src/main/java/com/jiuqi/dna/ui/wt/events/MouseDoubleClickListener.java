/* Stand-in for the DNA platform's MouseDoubleClickListener. */
package com.jiuqi.dna.ui.wt.events;

public interface MouseDoubleClickListener {
	void doubleClick(MouseEvent event);
}
