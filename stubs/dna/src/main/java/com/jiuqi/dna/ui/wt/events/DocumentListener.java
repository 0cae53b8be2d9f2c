/* Stand-in for the DNA platform's DocumentListener. */
package com.jiuqi.dna.ui.wt.events;

public interface DocumentListener {
	void documentUpdate(DocumentEvent event);
}
