package com.downloadder;

import java.io.File;

/**
 * Folders on the storage for downloads.
 */
public class FileUtils {
	/** Makes the folder dirName and its parents. */
	public void createSDDir(String dirName) {
		new File(dirName).mkdirs();
	}
}
