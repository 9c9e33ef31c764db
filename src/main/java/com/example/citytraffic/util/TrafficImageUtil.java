/*
 * Helpers for picked images: getPath turns a Uri into a file path, and getCompressImage reads that
 * file at a bounded size.
 */
package com.example.citytraffic.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class TrafficImageUtil {

	/**
	 * The file behind a file:// Uri, or the DATA column of a content:// (MediaStore) Uri; null
	 * when the resolver knows no such row.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// An empty cursor leaves path null; the cursor is closed in either case.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Decodes the picture subsampled, then scales it to fit maxWidth x maxHeight, keeping its
	 * proportions. A smaller picture is returned as it is.
	 */
	public static Bitmap getCompressImage(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The first pass reads only the size, and the larger overshoot ratio becomes inSampleSize.
		// Example: 4000x3000 into 800x600 gives 5, which the decoder may round down to 4, giving
		// 1000x750; the second scale of 1.25 then yields exactly 800x600.
		float scale = Math.max(opts.outWidth / (float) maxWidth, opts.outHeight / (float) maxHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = Math.max(1, (int) scale);
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		scale = Math.max(bitmap.getWidth() / (float) maxWidth, bitmap.getHeight() / (float) maxHeight);
		if (scale > 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale),
					(int) (bitmap.getHeight() / scale), true);
		}
		return bitmap;
	}
}
