/* Stand-in for the DNA platform's Display: the shell's situation, state-monitor timers (Swing timers), syncExec and openUrl. */
package com.jiuqi.dna.ui.wt.widgets;

import com.jiuqi.dna.core.situation.Situation;
import com.jiuqi.dna.ui.wt.events.StateMonitorEvent;
import com.jiuqi.dna.ui.wt.events.StateMonitorListener;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Display {
	private static Display current;
	private final Situation situation;
	private final List<StateMonitorListener> listeners = new ArrayList<StateMonitorListener>();

	Display(Situation situation) {
		this.situation = situation;
		current = this;
	}

	public static Display getCurrent() {
		return current;
	}

	public Situation getSituation() {
		return situation;
	}

	/** A timer that tells every state monitor listener every given number of seconds. */
	public Object createStateMonitorTimer(int seconds) {
		Timer timer = new Timer(seconds * 1000, e -> {
			for (StateMonitorListener l : new ArrayList<StateMonitorListener>(listeners)) {
				l.stateMonitorCheck(new StateMonitorEvent());
			}
		});
		timer.start();
		return timer;
	}

	public void removeStateMonitorTimer(Object timer) {
		((Timer) timer).stop();
	}

	public void addStateMonitorListener(StateMonitorListener listener) {
		listeners.add(listener);
	}

	public void removeStateMonitorListener(StateMonitorListener listener) {
		listeners.remove(listener);
	}

	public void syncExec(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void openUrl(String url, Object features) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			// no browser: print it below
		}
		System.out.println("openUrl: " + url);
	}
}
