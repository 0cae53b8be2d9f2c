/* Stand-in for the DNA platform's ActionListener. */
package com.jiuqi.dna.ui.wt.events;

public interface ActionListener {
	void actionPerformed(ActionEvent event);
}
