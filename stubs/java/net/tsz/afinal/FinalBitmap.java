// Stand-in for the afinal library's FinalBitmap: shows the loading image, fetches the picture of
// a url on a worker thread and shows it on the main thread, or the fail image when it can't be had.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The url each view shows last; a list row that was reused meanwhile keeps its newer picture.
	 */
	private final Map<ImageView, String> mUrls = new WeakHashMap<ImageView, String>();
	private int mLoadingImage;
	private int mLoadfailImage;

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void configLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void configLoadfailImage(int resId) {
		mLoadfailImage = resId;
	}

	public void display(final ImageView imageView, final String url) {
		imageView.setImageResource(mLoadingImage);
		mUrls.put(imageView, url);
		// Unlike afinal, there is no memory or disk cache, so every display call fetches the url
		// again on a new thread.
		new Thread() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mUrls.get(imageView) != url) {
							return;
						}
						if (result != null) {
							imageView.setImageBitmap(result);
						} else {
							imageView.setImageResource(mLoadfailImage);
						}
					}
				});
			}
		}.start();
	}
}
