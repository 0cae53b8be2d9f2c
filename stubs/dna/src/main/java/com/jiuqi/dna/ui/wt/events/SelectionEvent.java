/* Stand-in for the DNA platform's SelectionEvent. */
package com.jiuqi.dna.ui.wt.events;

public class SelectionEvent {
}
