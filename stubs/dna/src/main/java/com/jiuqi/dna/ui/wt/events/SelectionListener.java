/* Stand-in for the DNA platform's SelectionListener. */
package com.jiuqi.dna.ui.wt.events;

public interface SelectionListener {
	void widgetSelected(SelectionEvent event);
}
