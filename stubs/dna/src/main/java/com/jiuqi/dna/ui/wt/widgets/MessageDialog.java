/* Stand-in for the DNA platform's MessageDialog: an alert or a confirm window that does not block; 256 is OK, 512 Cancel. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageDialog {
	private final JDialog dialog;
	private int returnCode = 512;
	private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();

	private MessageDialog(String message, boolean confirm) {
		dialog = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), confirm ? "确认" : "提示");
		JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
		dialog.add(label, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(button("确定", 256));
		if (confirm) {
			buttons.add(button("取消", 512));
		}
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				finish(512);
			}
		});
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}

	private JButton button(String text, final int code) {
		JButton button = new JButton(text);
		button.addActionListener(e -> finish(code));
		return button;
	}

	private void finish(int code) {
		returnCode = code;
		dialog.dispose();
		for (SelectionListener l : listeners) {
			l.widgetSelected(new SelectionEvent());
		}
	}

	public static void alert(String message) {
		new MessageDialog(message, false);
	}

	public static MessageDialog confirm(String message) {
		return new MessageDialog(message, true);
	}

	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	public int getReturnCode() {
		return returnCode;
	}
}
