/* Stand-in for the DNA platform's TemplateWindow: a window around a page created by name, to which its buttons send a ButtonMessage. */
package com.jiuqi.dna.ui.template.launch;

import com.jiuqi.dna.core.situation.SituationImpl;
import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.layouts.FillLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Control;
import com.jiuqi.dna.ui.wt.widgets.Page;

public class TemplateWindow extends StyledWindow {
	public static class ButtonMessage {
		public int buttonType;
		public boolean closeWindow = true;

		public ButtonMessage(int buttonType) {
			this.buttonType = buttonType;
		}
	}

	private final Page page;

	TemplateWindow(Control owner, String pageName, int style, int buttons, Object[] args) {
		super(null, owner, style, buttons);
		getContentArea().setLayout(new FillLayout());
		page = Composite.createPage(pageName, getContentArea(), args);
	}

	@Override
	protected int handleButtonPressed(int buttonType) {
		ButtonMessage message = new ButtonMessage(buttonType);
		((SituationImpl) page.getContext()).deliver(message);
		return message.closeWindow ? 64 : 0;
	}
}
