/* Stand-in for the DNA platform's TemplateLauncher. */
package com.jiuqi.dna.ui.template.launch;

import com.jiuqi.dna.ui.wt.widgets.Control;

public class TemplateLauncher {
	public static TemplateWindow openTemplateWindow(Control owner, String pageName, int style, int buttons, Object[] args) {
		return new TemplateWindow(owner, pageName, style, buttons, args);
	}
}
