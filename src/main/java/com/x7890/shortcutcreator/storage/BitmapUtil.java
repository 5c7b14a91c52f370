/*
 * Converts icons between drawables, bitmaps and PNG bytes for storage, and gives a grey fallback
 * icon.
 */
package com.x7890.shortcutcreator.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
	/**
	 * A BitmapDrawable gives its own bitmap; any other drawable, such as an adaptive icon, is drawn
	 * at its intrinsic size (at least one pixel each way).
	 */
	public static Bitmap fromDrawable(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, and createBitmap rejects a size of zero
		// or less, hence the floor of 1.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// draw paints into the drawable's bounds, so they must be set to the bitmap's size first.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A plain grey square for entries whose activity can't be found.
	 */
	public static Bitmap defaultIcon() {
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GRAY);
		return bitmap;
	}

	public static byte[] encode(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value, so pixels come back exactly; StorageTest
		// reads back a red pixel from a 3 by 2 icon.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Null for a null or empty blob, so that resolve fills the icon.
	 */
	public static Bitmap decode(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		// decodeByteArray returns null for bytes it can't decode.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
