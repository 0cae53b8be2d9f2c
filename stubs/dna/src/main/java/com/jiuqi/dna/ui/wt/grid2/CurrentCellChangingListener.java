/* Stand-in for the DNA platform's CurrentCellChangingListener. */
package com.jiuqi.dna.ui.wt.grid2;

public interface CurrentCellChangingListener {
	void currentCellChanging(CurrentCellChangingEvent event);
}
