/* Stand-in for the DNA platform's UploadFinishedEvent. */
package com.jiuqi.dna.ui.custom.fileuploader;

import java.util.List;

public class UploadFinishedEvent {
	public List<FileReference> uploadFinishedFiles;

	UploadFinishedEvent(List<FileReference> files) {
		uploadFinishedFiles = files;
	}
}
