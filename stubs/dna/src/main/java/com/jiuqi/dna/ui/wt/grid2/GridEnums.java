/* Stand-in for the DNA platform's GridEnums. */
package com.jiuqi.dna.ui.wt.grid2;

public class GridEnums {
	public enum EditMode {
		READONLY
	}
}
