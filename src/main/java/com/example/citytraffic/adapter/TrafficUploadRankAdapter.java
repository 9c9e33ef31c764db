/*
 * Shows a leaderboard. The screen passes the rows in through setData, and getView fills a recycled
 * traffic_rank_item row with the rank from its position, the user name and the total.
 */
package com.example.citytraffic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.citytraffic.R;
import com.example.citytraffic.model.TrafficUploadRankModel.RankItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传排行适配器: rank, user name and number of reports.
 */
public class TrafficUploadRankAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before the first setData.
	 */
	private List<RankItem> mList = new ArrayList<RankItem>();

	private LayoutInflater mLayoutInflater;

	private static class ViewHolder {
		private TextView noView;
		private TextView nameView;
		private TextView numberView;
	}

	public TrafficUploadRankAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(List<RankItem> list) {
		// The list is kept by reference, not copied, and must not be null, because getCount calls
		// size on it.
		mList = list;
		notifyDataSetChanged();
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
		RankItem item = mList.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.traffic_rank_item, null);
			vh.noView = (TextView) convertView.findViewById(R.id.tv_no);
			vh.nameView = (TextView) convertView.findViewById(R.id.tv_nickname);
			vh.numberView = (TextView) convertView.findViewById(R.id.tv_number);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The rank is the position plus one, so the list must already be ordered best first:
		// position 0 shows "1". The "" concatenation matters because setText(int) would treat the
		// number as a string resource id.
		vh.noView.setText("" + (position + 1));
		vh.nameView.setText(item.getUser_name());
		vh.numberView.setText("" + item.getTotal());
		return convertView;
	}
}
