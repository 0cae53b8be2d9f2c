/*
 * Stand-in for the DNA platform's Text: style 4194304 a password field, 2 (with 512, 256) multi-line with scroll bars,
 * 64 wrapped, 8 read-only; a placeholder, a regular-expression filter, Enter as action, document listeners.
 */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.events.DocumentEvent;
import com.jiuqi.dna.ui.wt.events.DocumentListener;

import java.awt.Graphics;
import java.awt.Insets;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

public class Text extends Control {
	private final JTextComponent text;

	public Text(Composite parent) {
		this(parent, 0);
	}

	public Text(Composite parent, int style) {
		super(parent, create(style));
		text = component instanceof JScrollPane ? (JTextComponent) ((JScrollPane) component).getViewport().getView() : (JTextComponent) component;
		text.setEditable((style & 8) == 0);
		if (text instanceof JTextArea) {
			((JTextArea) text).setLineWrap((style & 64) != 0);
		}
	}

	private static JComponent create(int style) {
		if ((style & 4194304) != 0) {
			return new JPasswordField(15);
		}
		if ((style & 2) != 0) {
			return new JScrollPane(new JTextArea(6, 30));
		}
		return new JTextField(15) {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				String hint = (String) getClientProperty("description");
				if (hint != null && getText().isEmpty() && !hasFocus()) {
					Insets insets = getInsets();
					g.setColor(java.awt.Color.GRAY);
					g.drawString(hint, insets.left, getHeight() / 2 + g.getFontMetrics().getAscent() / 2 - 2);
				}
			}
		};
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String value) {
		text.setText(value == null ? "" : value);
	}

	public void setEditable(boolean editable) {
		text.setEditable(editable);
	}

	public void forceFocus() {
		text.requestFocusInWindow();
	}

	public void setDescription(String description) {
		text.putClientProperty("description", description);
		text.setToolTipText(description);
		text.repaint();
	}

	/** Only input that leaves the whole text matching the expression, or empty, is taken. */
	public void setRegExp(final String regExp) {
		((AbstractDocument) text.getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet attrs) throws BadLocationException {
				String now = fb.getDocument().getText(0, fb.getDocument().getLength());
				String next = now.substring(0, offset) + (s == null ? "" : s) + now.substring(offset + length);
				if (next.isEmpty() || next.matches(regExp)) {
					super.replace(fb, offset, length, s, attrs);
				}
			}

			@Override
			public void insertString(FilterBypass fb, int offset, String s, AttributeSet attrs) throws BadLocationException {
				replace(fb, offset, 0, s, attrs);
			}

			@Override
			public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
				replace(fb, offset, length, "", null);
			}
		});
	}

	public void addDocumentListener(final DocumentListener listener) {
		text.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				listener.documentUpdate(new DocumentEvent());
			}

			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				listener.documentUpdate(new DocumentEvent());
			}

			public void changedUpdate(javax.swing.event.DocumentEvent e) {
			}
		});
	}

	/** Enter in a single-line text. */
	public void addActionListener(final ActionListener listener) {
		if (text instanceof JTextField) {
			((JTextField) text).addActionListener(e -> listener.actionPerformed(new ActionEvent(e.getModifiers())));
		}
	}
}
