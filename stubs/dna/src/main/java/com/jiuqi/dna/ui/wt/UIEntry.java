/* Stand-in for the DNA platform's UIEntry: the console's entry, named by a descriptor's entry=, builds the shell. */
package com.jiuqi.dna.ui.wt;

import com.jiuqi.dna.ui.wt.widgets.Shell;

public interface UIEntry {
	void createUI(String[] args, Shell shell);
}
