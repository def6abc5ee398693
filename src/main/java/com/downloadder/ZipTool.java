/*
 * Unpacks every entry of a zip file under a destination folder, writing each one through an 8 KB
 * buffer.
 */
package com.downloadder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip archive.
 */
public class ZipTool {
	/** Unzips zipPath into destDir, the folders of the entries included. */
	public void execute(String zipPath, String destDir) throws IOException {
		File dest = new File(destDir);
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are relative paths, so an entry "a/b.txt" lands at destDir/a/b.txt.
				File file = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made for each file, since an archive may list a file without,
				// or before, its folder entry.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
