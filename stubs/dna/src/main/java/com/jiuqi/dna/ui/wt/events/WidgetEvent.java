/* Stand-in for the DNA platform's WidgetEvent. */
package com.jiuqi.dna.ui.wt.events;

public class WidgetEvent {
}
