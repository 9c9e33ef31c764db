/*
 * Backs an image pager with a list of url strings. getView reuses rows through a ViewHolder and
 * asks the shared on-disk TrafficImageThreadLoader for each picture. A cached picture is shown at
 * once; otherwise the row shows its progress view until the loader's main-thread callback sets the
 * image.
 */
package com.example.citytraffic.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.citytraffic.R;
import com.example.citytraffic.util.TrafficImageThreadLoader;

import java.util.List;

/**
 * 公示图片浏览适配器: one page of the MatrixGallery per url. Pictures go through the loader's disk
 * cache, where the save button finds them.
 */
public class TrafficDiclosureImageDetailAdapter extends BaseAdapter {

	private List<String> mUrls;

	private LayoutInflater mLayoutInflater;

	private TrafficImageThreadLoader mImageLoader;

	private static class ViewHolder {
		private ImageView image;
		private View progress;
	}

	public TrafficDiclosureImageDetailAdapter(Context context, List<String> mUrls) {
		this.mUrls = mUrls;
		mLayoutInflater = LayoutInflater.from(context);
		// The loader is a process-wide singleton, so every page shares one cache directory.
		mImageLoader = TrafficImageThreadLoader.getOnDiskInstance(context);
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object getItem(int mPosition) {
		return mUrls.get(mPosition);
	}

	@Override
	public long getItemId(int mPosition) {
		return mPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Inflating against parent without attaching gives the row the parent's layout params;
			// the pager attaches the row itself.
			convertView = mLayoutInflater.inflate(R.layout.traffic_matrix_gallery_image_item, parent, false);
			vh.image = (ImageView) convertView.findViewById(R.id.matrix_image);
			vh.progress = convertView.findViewById(R.id.disclosure_pic_prograss);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 缓存中有图片时直接显示，否则加载完成后显示
		Drawable drawable = mImageLoader.loadImage(mUrls.get(position), new TrafficImageThreadLoader.ImageLoadedListener() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				vh.image.setImageDrawable(imageDrawable);
				vh.progress.setVisibility(View.GONE);
			}
		});
		// On a recycled row a null drawable also clears the previous picture, so the old image
		// does not linger behind the spinner.
		vh.image.setImageDrawable(drawable);
		vh.progress.setVisibility(drawable == null ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
