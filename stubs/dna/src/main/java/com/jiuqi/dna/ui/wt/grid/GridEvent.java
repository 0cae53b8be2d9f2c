/* Stand-in for the DNA platform's GridEvent. */
package com.jiuqi.dna.ui.wt.grid;

public class GridEvent {
}
