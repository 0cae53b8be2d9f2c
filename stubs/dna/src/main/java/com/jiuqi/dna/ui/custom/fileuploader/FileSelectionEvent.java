/* Stand-in for the DNA platform's FileSelectionEvent. */
package com.jiuqi.dna.ui.custom.fileuploader;

public class FileSelectionEvent {
}
