/*
 * Copies bytes from a stream or a file path into a file, creating or overwriting the target.
 */
package com.x7890.shortcutcreator.storage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	public static void copyStream(InputStream src, String target) throws IOException {
		// The nested finally blocks close the output and then the input even when a read or write
		// throws; the source is closed even if the target cannot be opened.
		try {
			OutputStream dst = new FileOutputStream(target);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = src.read(buf, 0, buf.length)) > 0) {
					dst.write(buf, 0, len);
				}
				dst.flush();
			} finally {
				dst.close();
			}
		} finally {
			src.close();
		}
	}

	public static void copyFile(String src, String target) throws IOException {
		copyStream(new FileInputStream(src), target);
	}
}
