/*
 * Converts nullable Booleans to and from stored text: null is written as an empty string, and
 * anything but true or false, in any letter case, reads back as null.
 */
package com.x7890.shortcutcreator.storage;

public class BooleanUtils {
	public static Boolean parseBoolean(String text) {
		if (text == null) return null;
		text = text.toLowerCase();
		if ("true".equals(text)) {
			return true;
		} else if ("false".equals(text)) {
			return false;
		} else {
			return null;
		}
	}

	public static String booleanToString(Boolean b) {
		if (b == null) {
			return "";
		} else {
			return b? "true": "false";
		}
	}
}
