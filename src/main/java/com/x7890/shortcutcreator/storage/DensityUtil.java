/*
 * Holds one dp-to-pixel helper.
 */
package com.x7890.shortcutcreator.storage;

import android.content.Context;

public class DensityUtil {
	/**
	 * Converts dp to pixels at the display density of the context, rounded to the nearest pixel.
	 */
	public static int dpToPx(Context context, int dp) {
		// Example: 16 dp at density 2.75 is 44.0, which rounds to 44 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
