/* Stand-in for the DNA platform's Page: a composite with a situation of its own. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.core.situation.SituationImpl;

public class Page extends Composite {
	public Page(Composite parent) {
		super(parent);
		situation = new SituationImpl(parent.getContext());
	}

	public String getParentWindowHandle() {
		return null;
	}
}
