/* Stand-in for the DNA host: starts the application from the descriptors, opens a shell and hands it to the entry a descriptor names. */
package com.jiuqi.dna.ui.wt;

import com.jiuqi.dna.core.spi.application.Application;
import com.jiuqi.dna.ui.wt.widgets.Shell;

import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class Host {
	public static void main(String[] args) throws Throwable {
		open(args).getFrame().setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	public static Shell open(final String[] args) throws Throwable {
		final Application app = Application.start();
		String entry = null;
		for (Properties p : app.getDescriptors()) {
			entry = p.getProperty("entry", entry);
		}
		final UIEntry ui = (UIEntry) Class.forName(entry).getDeclaredConstructor().newInstance();
		final Shell[] shell = new Shell[1];
		SwingUtilities.invokeAndWait(() -> {
			shell[0] = new Shell(app.newSession());
			ui.createUI(args, shell[0]);
			shell[0].open();
		});
		return shell[0];
	}
}
