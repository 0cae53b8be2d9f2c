/*
 * Reads and writes whole text files, by name, in the application's DNA work directory. Each save
 * first keeps a single .bak copy of the previous content.
 */
package com.priratec.deploy.core;

import com.jiuqi.dna.core.spi.application.AppUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

public class PersistentUtil {
	public static final File getConfigFile(String fileName) {
		return new File(AppUtil.getDefaultApp().getDNAWork().getAbsolutePath() + File.separator + fileName);
	}
	public static void save(String fileName, String content) throws Throwable {
		// A null content is stored as an empty file.
		if (content == null) {
			content = "";
		}
		File src = getConfigFile(fileName);
		File target = getConfigFile(fileName + ".bak");
		// Files.copy without options fails when the target already exists, so the old backup is
		// deleted first.
		if (target.exists()) {
			target.delete();
		}
		copy(src, target);
		// Mode "rw" creates the file if it is missing. setLength(0) discards the old bytes, so
		// shorter content leaves no stale tail.
		RandomAccessFile raf = new RandomAccessFile(src, "rw");
		raf.setLength(0L);
		raf.write(content.getBytes("UTF-8"));
		raf.close();
	}
	private static void copy(File src, File target) throws Exception {
		if (src.exists()) {
			Files.copy(src.toPath(), target.toPath());
		}
	}
	
	/**
	 * Returns null when the file does not exist. Reads the whole file into one array, so its
	 * length must fit in an int.
	 */
	public static String load(String fileName) throws Throwable {
		File file = getConfigFile(fileName);
		if (file.exists()) {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			byte[] content = new byte[(int) file.length()];
			raf.readFully(content);
			raf.close();
			return new String(content, "UTF-8");
		} else {
			return null;
		}
	}
	
	/**
	 * Returns 0 when the file does not exist.
	 */
	public static long getLastModify(String fileName) throws Throwable {
		File file = getConfigFile(fileName);
		if (file.exists()) {
			return file.lastModified();
		} else {
			return 0L;
		}
	}
}
