/* Stand-in for the DNA platform's WidgetAdapter: told when its widget is disposed. */
package com.jiuqi.dna.ui.wt.events;

public class WidgetAdapter {
	public void widgetDisposed(WidgetEvent event) {
	}
}
