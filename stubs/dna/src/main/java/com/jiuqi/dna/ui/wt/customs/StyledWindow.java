/*
 * Stand-in for the DNA platform's StyledWindow: a dialog shown once its constructor has run, with a content area and
 * a button area (256 确定, 512 取消, 64 关闭); a button calls handleButtonPressed, and 64 returned closes the window.
 */
package com.jiuqi.dna.ui.wt.customs;

import com.jiuqi.dna.core.situation.Situation;
import com.jiuqi.dna.core.situation.SituationImpl;
import com.jiuqi.dna.ui.wt.widgets.Button;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Control;
import com.jiuqi.dna.ui.wt.widgets.Display;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class StyledWindow {
	private static final int[] BUTTONS = { 256, 512, 64 };
	private static final String[] BUTTON_TEXTS = { "确定", "取消", "关闭" };

	protected Composite buttonArea;
	private final JDialog dialog;
	private final Composite contentArea;
	private final SituationImpl situation;
	private int width;
	private int height;
	private boolean closed;

	public StyledWindow(String parentHandle, Control owner, int style, int buttons) {
		situation = new SituationImpl(owner != null ? owner.getContext() : Display.getCurrent().getSituation());
		dialog = new JDialog(owner != null ? SwingUtilities.getWindowAncestor(owner.getComponent()) : null);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		contentArea = new Composite(new JPanel(), situation);
		buttonArea = new Composite(new JPanel(new FlowLayout(FlowLayout.RIGHT)), situation);
		dialog.add(contentArea.getComponent(), BorderLayout.CENTER);
		dialog.add(buttonArea.getComponent(), BorderLayout.SOUTH);
		for (int i = 0; i < BUTTONS.length; i++) {
			if ((buttons & BUTTONS[i]) != 0) {
				final int code = BUTTONS[i];
				Button button = new Button(buttonArea, 8);
				button.setText(BUTTON_TEXTS[i]);
				button.addActionListener(e -> {
					if (handleButtonPressed(code) == 64) {
						close();
					}
				});
			}
		}
		SwingUtilities.invokeLater(() -> {
			if (!closed) {
				dialog.pack();
				dialog.setSize(Math.max(width, dialog.getWidth()), Math.max(height, dialog.getHeight()));
				dialog.setLocationRelativeTo(dialog.getOwner());
				dialog.setVisible(true);
			}
		});
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Composite getContentArea() {
		return contentArea;
	}

	public Situation getContext() {
		return situation;
	}

	protected int handleButtonPressed(int buttonType) {
		return 64;
	}

	public void close() {
		closed = true;
		dialog.dispose();
		contentArea.dispose();
		buttonArea.dispose();
	}
}
