/*
 * Binds a list of RecommendStreetItem to rows of one caller-chosen layout, which must hold
 * street_select and street_text views. Title rows are inert. Every other row starts
 * TrafficStreetTrafficActivity for a result, passing the street's id, its name, a favourite flag
 * and the item itself.
 */
package com.example.citytraffic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.citytraffic.R;
import com.example.citytraffic.activity.TrafficSearchActivity;
import com.example.citytraffic.activity.TrafficStreetTrafficActivity;
import com.example.citytraffic.model.TrafficRecommendStreetModel.RecommendStreetItem;

import java.util.List;

/**
 * 道路搜索适配器: type 3 rows are section titles, type 2 (收藏) and type 1 (推荐, 搜索结果) are
 * streets that open their reports.
 */
public class TrafficSearchAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Held by reference, not copied, so changes to the caller's list show after
	 * notifyDataSetChanged.
	 */
	private List<RecommendStreetItem> mList;

	private int mLayoutId;

	private LayoutInflater mLayoutInflater;

	private static class ViewHolder {
		private View streetSelect;
		private TextView streetText;
	}

	public TrafficSearchAdapter(Context context, List<RecommendStreetItem> mList, int layoutId) {
		this.context = context;
		this.mList = mList;
		mLayoutId = layoutId;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int mPosition) {
		return mList.get(mPosition);
	}

	@Override
	public long getItemId(int mPosition) {
		return mPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecommendStreetItem item = mList.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLayoutInflater.inflate(mLayoutId, null);
			vh.streetSelect = convertView.findViewById(R.id.street_select);
			vh.streetText = (TextView) convertView.findViewById(R.id.street_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.streetText.setText(item.getName());
		// Rows are recycled, so a title row may reuse a view that still carries a street's
		// listener; clearing the listener and clickability here keeps a title from opening a
		// street.
		if (item.getType() == 3) {
			// 标题
			vh.streetSelect.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			vh.streetSelect.setVisibility(View.VISIBLE);
			// setOnClickListener also makes the view clickable again, which undoes a title row's
			// setClickable(false) when the view is reused.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context must be an Activity because the result request goes through it;
					// onActivityResult receives TrafficSearchActivity.RESULT_TYPE_FAVORITE as the
					// request code.
					Intent intent = new Intent(context, TrafficStreetTrafficActivity.class);
					intent.putExtra("roadId", item.getId());
					intent.putExtra("roadTitle", item.getName());
					intent.putExtra("isFavorite", item.getType() == 2);
					intent.putExtra("RecommendStreetItem", item);
					((Activity) context).startActivityForResult(intent, TrafficSearchActivity.RESULT_TYPE_FAVORITE);
				}
			});
		}
		return convertView;
	}
}
