/*
 * A static helper that writes a Bitmap to disk as a JPEG file.
 */
package com.example.citytraffic.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

public class TrafficFileUtil {

	/**
	 * Writes the bitmap as JPEG over path. A failure is only printed.
	 */
	public static void saveImageFile(Bitmap bitmap, String path) {
		try {
			FileOutputStream fos = new FileOutputStream(path);
			// Quality is 80 of 100; any existing file at path is replaced.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
