/* Stand-in for the DNA platform's Label. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.ui.wt.graphics.Font;

import javax.swing.JLabel;

public class Label extends Control {
	public Label(Composite parent) {
		super(parent, new JLabel());
	}

	public void setText(String text) {
		((JLabel) component).setText(text);
	}

	public String getText() {
		return ((JLabel) component).getText();
	}

	public void setFont(Font font) {
		component.setFont(font.toAWT());
	}
}
