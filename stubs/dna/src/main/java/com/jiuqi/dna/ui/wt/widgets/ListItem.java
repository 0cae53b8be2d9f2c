/* Stand-in for the DNA platform's ListItem: an entry of a combo list; a disabled one can't be chosen. */
package com.jiuqi.dna.ui.wt.widgets;

public class ListItem {
	private final String text;
	private boolean enabled = true;

	public ListItem(String text) {
		this.text = text;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString() {
		return text;
	}
}
