/* Stand-in for the DNA platform's UploadFinishedListener. */
package com.jiuqi.dna.ui.custom.fileuploader;

public interface UploadFinishedListener {
	void uploadFinished(UploadFinishedEvent event);
}
