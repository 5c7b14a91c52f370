package com.x7890.shortcutcreator.storage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {
	public static String readAll(BufferedReader reader) throws IOException {
		StringBuilder builder = new StringBuilder();
		while (true) {
			// Reading stops as soon as ready() is false. That can happen before the end of the
			// stream, so input that has not arrived yet is not read.
			if (reader.ready()) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// Every line, including the last, gets a trailing newline.
				builder.append(line).append("\n");
			} else {
				break;
			}
		}
		reader.close();
		return builder.toString();
	}

	public static String readStream(InputStream inputStream) throws IOException {
		// No charset is given, so the platform default is used for decoding.
		InputStreamReader streamReader = new InputStreamReader(inputStream);
		BufferedReader reader = new BufferedReader(streamReader);
		String result = StreamUtils.readAll(reader);
		streamReader.close();
		return result;
	}
}
