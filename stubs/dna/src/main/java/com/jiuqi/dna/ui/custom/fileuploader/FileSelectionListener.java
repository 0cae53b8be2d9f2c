/* Stand-in for the DNA platform's FileSelectionListener. */
package com.jiuqi.dna.ui.custom.fileuploader;

public interface FileSelectionListener {
	void fileSelected(FileSelectionEvent event);
}
