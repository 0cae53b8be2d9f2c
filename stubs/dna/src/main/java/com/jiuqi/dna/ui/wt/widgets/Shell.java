/* Stand-in for the DNA platform's Shell: the console's main window, holding one login session. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.core.situation.SituationImpl;
import com.jiuqi.dna.core.spi.application.Session;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class Shell extends Composite {
	private final JFrame frame;

	public Shell(Session session) {
		super(new JPanel(), new SituationImpl(session, null));
		frame = new JFrame();
		frame.setContentPane(component);
		frame.setSize(1280, 800);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				dispose();
			}
		});
		new Display(situation);
	}

	public JFrame getFrame() {
		return frame;
	}

	public void setTitle(String title) {
		frame.setTitle(title);
	}

	public void open() {
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
