/*
 * Reads a whole text stream into one String, using the platform default charset.
 */
package com.x7890.shortcutcreator.storage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {
	public static String readAll(BufferedReader reader) throws IOException {
		StringBuilder builder = new StringBuilder();
		try {
			// Reads to the end of the stream, waiting for input that has not arrived yet.
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// Every line, the last one included, gets "\n" appended, so "a\r\nb" comes back as
				// "a\nb\n" and empty input returns an empty string.
				builder.append(line).append("\n");
			}
		} finally {
			reader.close();
		}
		return builder.toString();
	}

	public static String readStream(InputStream inputStream) throws IOException {
		InputStreamReader streamReader = new InputStreamReader(inputStream);
		BufferedReader reader = new BufferedReader(streamReader);
		String result = StreamUtils.readAll(reader);
		streamReader.close();
		return result;
	}
}
