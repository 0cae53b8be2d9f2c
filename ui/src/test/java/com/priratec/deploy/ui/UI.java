/*
 * Static helpers that start and stop the console and work its Swing windows from the test thread.
 * start() points the platform at a folder through system properties, picks a free port for agents
 * and opens the host's frame; stop() disposes every window and shuts the default application down.
 * Every read or change of Swing state goes through edt(), and waitFor() repeats a check on the
 * event thread until it gives something other than null or false. Lookups only see visible
 * components, so tab() selects a tab before its content can be searched, and dialogs are matched
 * by title or by the text of a label.
 */
package com.priratec.deploy.ui;

import static org.junit.Assert.fail;

import com.jiuqi.dna.core.spi.application.AppUtil;
import com.jiuqi.dna.ui.wt.Host;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the console's Swing windows as a user would. */
public class UI {
	/**
	 * Set anew by each start() call; tests read it to start an agent that the console can reach.
	 */
	public static int agentPort;

	/** Starts the console from its entry on the given folder, as the host does. */
	public static JFrame start(File root) throws Throwable {
		System.setProperty("dna.root", root.getPath());
		System.setProperty("dna.work", new File(root, "work").getPath());
		// Binding port 0 lets the system pick a free port, which is released again at once so the
		// console can use it.
		try (ServerSocket s = new ServerSocket(0)) {
			agentPort = s.getLocalPort();
		}
		System.setProperty("deploy.agent.port", String.valueOf(agentPort));
		return Host.open(new String[0]).getFrame();
	}

	public static void stop() throws Throwable {
		// Windows are disposed on the event thread before the application is shut down.
		edt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
		AppUtil.getDefaultApp().shutdown();
	}

	/**
	 * Runs the call on the event thread and waits for it; an exception thrown there is carried
	 * back in result[1] and rethrown on the calling thread. It must not be called from the event
	 * thread, where invokeAndWait throws an Error.
	 */
	public static <T> T edt(Callable<T> call) throws Throwable {
		Object[] result = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Throwable t) {
				result[1] = t;
			}
		});
		if (result[1] != null) {
			throw (Throwable) result[1];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Polls up to 100 times with 100 ms sleeps, about ten seconds, before failing with "never
	 * came: " and the name. Boolean.FALSE counts as not yet, so a check returning TRUE gives TRUE
	 * and any non-null object is returned as is.
	 */
	public static <T> T waitFor(String what, Supplier<T> check) throws Throwable {
		for (int i = 0; i < 100; i++) {
			T t = edt(() -> check.get());
			if (t != null && !Boolean.FALSE.equals(t)) {
				return t;
			}
			Thread.sleep(100);
		}
		fail("never came: " + what);
		return null;
	}

	/**
	 * Depth-first: a match comes before its own descendants, and a hidden component is skipped
	 * together with everything inside it, so the contents of unselected tabs are never found.
	 */
	public static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && child.isVisible()) {
				list.add(type.cast(child));
			}
			if (child instanceof Container && child.isVisible()) {
				list.addAll(all((Container) child, type));
			}
		}
		return list;
	}

	/** The visible dialog with this title, or that shows this text; null when none. */
	private static JDialog visible(String titleOrText) {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isVisible() && (titleOrText.equals(((JDialog) w).getTitle())
					|| all(w, JLabel.class).stream().anyMatch(l -> titleOrText.equals(l.getText())))) {
				return (JDialog) w;
			}
		}
		return null;
	}

	public static JDialog dialog(String titleOrText) throws Throwable {
		return waitFor(titleOrText, () -> visible(titleOrText));
	}

	public static boolean showing(String titleOrText) throws Throwable {
		return edt(() -> visible(titleOrText) != null);
	}

	/** Clicks the button, tool item or menu item with this text. */
	public static void click(Container c, String text) throws Throwable {
		// Button text is trimmed before comparing, menu item text is not; only enabled items
		// match, so this also waits for a button to become enabled. The first match in search
		// order wins.
		AbstractButton button = waitFor(text, () -> {
			for (AbstractButton b : all(c, AbstractButton.class)) {
				if (text.equals(b.getText().trim()) && b.isEnabled()) {
					return b;
				}
			}
			for (JMenuItem m : menuItems(c)) {
				if (text.equals(m.getText()) && m.isEnabled()) {
					return m;
				}
			}
			return null;
		});
		edt(() -> {
			button.doClick(0);
			return null;
		});
	}

	/**
	 * Popup menus set with setComponentPopupMenu are not children of the container, so they are
	 * reached through each visible component here.
	 */
	private static List<JMenuItem> menuItems(Container c) {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		for (JComponent o : all(c, JComponent.class)) {
			javax.swing.JPopupMenu p = o.getComponentPopupMenu();
			if (p != null) {
				items.addAll(all(p, JMenuItem.class));
			}
		}
		return items;
	}

	/** Confirms a message and waits till it is gone. */
	public static void answer(String text, String button) throws Throwable {
		JDialog d = dialog(text);
		click(d, button);
		waitFor("closed " + text, () -> !d.isVisible());
	}

	/**
	 * The index counts visible text fields, password fields and text areas in the order all()
	 * finds them.
	 */
	public static void type(Container c, int index, String text) throws Throwable {
		edt(() -> {
			all(c, JTextComponent.class).get(index).setText(text);
			return null;
		});
	}

	/**
	 * The first visible table in search order.
	 */
	public static JTable table(Container c) {
		return all(c, JTable.class).get(0);
	}

	/**
	 * Reads the model in model row order; String.valueOf turns a null cell into "null".
	 */
	public static List<String> column(JTable table, int column) {
		List<String> list = new ArrayList<String>();
		for (int r = 0; r < table.getRowCount(); r++) {
			list.add(String.valueOf(table.getModel().getValueAt(r, column)));
		}
		return list;
	}

	/** Selects the tab with this title and returns its content. */
	public static Container tab(Container c, String title) throws Throwable {
		return waitFor(title, () -> {
			for (JTabbedPane tabs : all(c, JTabbedPane.class)) {
				int i = tabs.indexOfTab(title);
				if (i >= 0) {
					tabs.setSelectedIndex(i);
					return (Container) tabs.getComponentAt(i);
				}
			}
			return null;
		});
	}

	/**
	 * The login dialog's field 0 takes the user and field 1 the password; this does not wait for
	 * the result.
	 */
	public static void login(String user, String password) throws Throwable {
		JDialog login = dialog("登录");
		type(login, 0, user);
		type(login, 1, password);
		click(login, "确定");
	}
}
