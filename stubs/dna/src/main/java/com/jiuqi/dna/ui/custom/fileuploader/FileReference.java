/* Stand-in for the DNA platform's FileReference: a file the user chose. */
package com.jiuqi.dna.ui.custom.fileuploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileReference {
	private final File file;

	FileReference(File file) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}
}
