/*
 * Looks up each picture in two steps. loadImage checks the cache file synchronously and returns a
 * decoded Drawable. Otherwise it returns null and starts a thread that downloads into a temp file,
 * renames it into the cache, then posts the decode to the main thread for the listener. The
 * singleton holds only the application context, so it does not keep an Activity alive.
 */
package com.example.citytraffic.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.example.mylib.base.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads pictures by url through a disk cache in Constant.IMAGE_CACHE_DIR, one file
 * "<url.hashCode()>.png" per url holding the downloaded bytes.
 */
public class TrafficImageThreadLoader {
	private static TrafficImageThreadLoader mInstance;
	private Context mContext;
	/**
	 * Bound to the main looper, so listener callbacks may touch views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ImageLoadedListener {
		void imageLoaded(Drawable imageBitmap);
	}

	private TrafficImageThreadLoader(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized, so two threads calling at once still create a single instance; the application
	 * context of the first caller is the one kept.
	 */
	public static synchronized TrafficImageThreadLoader getOnDiskInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TrafficImageThreadLoader(context);
		}
		return mInstance;
	}

	/**
	 * Returns the cached picture at once. Otherwise returns null, downloads the url on a worker
	 * thread into the cache and hands the picture to the listener on the main thread; a failed
	 * download is only printed.
	 */
	public Drawable loadImage(final String url, final ImageLoadedListener listener) {
		final File file = new File(Constant.IMAGE_CACHE_DIR, url.hashCode() + ".png");
		if (file.exists()) {
			return decode(file);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					file.getParentFile().mkdirs();
					// Writing to a .tmp file first means the cache file appears only once it is
					// complete, so the exists check never decodes a half-finished download.
					File tmp = new File(file.getPath() + ".tmp");
					InputStream is = new URL(url).openStream();
					FileOutputStream fos = new FileOutputStream(tmp);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = is.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
					}
					fos.close();
					is.close();
					tmp.renameTo(file);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.imageLoaded(decode(file));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return null;
	}

	private Drawable decode(File file) {
		return new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeFile(file.getPath()));
	}
}
