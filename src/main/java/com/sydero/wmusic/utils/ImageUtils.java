/*
 * Turns a view into a PNG file. loadBitmapFromView draws the view into a new ARGB_8888 bitmap of
 * its current size, and saveToInternalStorage writes that bitmap under getFilesDir.
 */
package com.sydero.wmusic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Snapshots of a view, kept as PNG files in the app's internal storage.
 */
public class ImageUtils {

	public static Bitmap loadBitmapFromView(View v) {
		// Needs a laid-out view: createBitmap throws for a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Writes the bitmap to a new PNG file and returns its path.
	 */
	public static String saveToInternalStorage(Bitmap bitmap, Context context) {
		try {
			// Each call makes a new, uniquely named file, so no earlier snapshot is overwritten.
			File file = File.createTempFile("melody", ".png", context.getFilesDir());
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
