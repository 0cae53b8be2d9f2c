/* Stand-in for the DNA platform's Button: style 32 a check box, 128 a flat header button, otherwise a push button. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;

public class Button extends Control {
	public Button(Composite parent, int style) {
		super(parent, (style & 32) != 0 ? new JCheckBox() : new JButton());
		if ((style & 128) != 0) {
			((AbstractButton) component).setContentAreaFilled(false);
			((AbstractButton) component).setBorderPainted(false);
		}
	}

	public void setText(String text) {
		((AbstractButton) component).setText(text);
	}

	public String getText() {
		return ((AbstractButton) component).getText();
	}

	public void setSelection(boolean selected) {
		((AbstractButton) component).setSelected(selected);
	}

	public boolean getSelection() {
		return ((AbstractButton) component).isSelected();
	}

	public void addActionListener(final ActionListener listener) {
		((AbstractButton) component).addActionListener(e -> listener.actionPerformed(new ActionEvent(e.getModifiers())));
	}
}
