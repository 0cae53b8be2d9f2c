/* Stand-in for the DNA platform's DatePicker: a date typed in its text format, which the field checks. */
package com.jiuqi.dna.ui.custom.combo;

import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Control;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DatePicker extends Control {
	private final JTextField field;
	private String format = "yyyy-MM-dd";

	public DatePicker(Composite parent) {
		super(parent, new JTextField(10));
		field = (JTextField) getComponent();
		field.setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				try {
					SimpleDateFormat df = new SimpleDateFormat(format);
					df.setLenient(false);
					return field.getText().isEmpty() || df.parse(field.getText()) != null;
				} catch (ParseException e) {
					return false;
				}
			}
		});
	}

	public void setTextFormat(String format) {
		this.format = format;
		field.setToolTipText(format);
	}

	public String getText() {
		return field.getText();
	}

	public void setText(String text) {
		field.setText(text == null ? "" : text);
	}
}
