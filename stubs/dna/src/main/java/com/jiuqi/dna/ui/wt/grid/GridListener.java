/* Stand-in for the DNA platform's GridListener. */
package com.jiuqi.dna.ui.wt.grid;

public interface GridListener {
	void currentCellChanged(GridEvent e);
}
