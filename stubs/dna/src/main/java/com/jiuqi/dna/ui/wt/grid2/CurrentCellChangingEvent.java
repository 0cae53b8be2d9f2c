/* Stand-in for the DNA platform's CurrentCellChangingEvent. */
package com.jiuqi.dna.ui.wt.grid2;

public class CurrentCellChangingEvent {
	public boolean doIt = true;
	public final GridCell targetCell;

	CurrentCellChangingEvent(GridCell targetCell) {
		this.targetCell = targetCell;
	}
}
