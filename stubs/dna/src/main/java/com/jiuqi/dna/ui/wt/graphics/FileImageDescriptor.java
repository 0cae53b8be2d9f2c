/* Stand-in for the DNA platform's FileImageDescriptor: an image file shipped on the class path by the part that is the bundle. */
package com.jiuqi.dna.ui.wt.graphics;

import java.net.URL;

import javax.swing.ImageIcon;

public class FileImageDescriptor extends ImageDescriptor {
	private FileImageDescriptor(URL url) {
		super(new ImageIcon(url));
	}

	public static ImageDescriptor createImageDescriptor(String bundleId, String path) {
		URL url = FileImageDescriptor.class.getClassLoader().getResource(path);
		if (url == null) {
			throw new IllegalArgumentException(bundleId + " 没有图片 " + path);
		}
		return new FileImageDescriptor(url);
	}
}
