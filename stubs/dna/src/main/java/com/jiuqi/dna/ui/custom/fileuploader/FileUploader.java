/* Stand-in for the DNA platform's FileUploader: a click on its text opens a file chooser; uploadAll hands the chosen files on. */
package com.jiuqi.dna.ui.custom.fileuploader;

import com.jiuqi.dna.ui.wt.widgets.Text;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class FileUploader {
	private final List<FileSelectionListener> selectionListeners = new ArrayList<FileSelectionListener>();
	private final List<UploadFinishedListener> finishedListeners = new ArrayList<UploadFinishedListener>();
	private FileReference[] selected = new FileReference[0];

	public FileUploader(final Text text) {
		text.getComponent().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showOpenDialog(text.getComponent()) == JFileChooser.APPROVE_OPTION) {
					selected = new FileReference[] { new FileReference(chooser.getSelectedFile()) };
					for (FileSelectionListener l : selectionListeners) {
						l.fileSelected(new FileSelectionEvent());
					}
				}
			}
		});
	}

	public void addFileSelectionListener(FileSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void addUploadFinishedListener(UploadFinishedListener listener) {
		finishedListeners.add(listener);
	}

	/** The browser's progress script has no place here. */
	public void addClientEventHandler(String event, String handler) {
	}

	public FileReference[] getSelectedFiles() {
		return selected;
	}

	public void uploadAll() {
		final List<FileReference> files = new ArrayList<FileReference>(Arrays.asList(selected));
		SwingUtilities.invokeLater(() -> {
			for (UploadFinishedListener l : finishedListeners) {
				l.uploadFinished(new UploadFinishedEvent(files));
			}
		});
	}
}
