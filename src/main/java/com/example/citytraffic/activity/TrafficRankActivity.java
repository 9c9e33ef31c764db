/*
 * Shows an upload ranking in a pull-to-refresh list. onCreate binds the views and loads once, and
 * every pull-down loads again. Each load runs a new GetRankTask, which shows a modal progress
 * dialog and fetches the ranking off the main thread. It then ends the refresh animation and
 * either passes the data to the adapter or shows a failure toast.
 */
package com.example.citytraffic.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.example.citytraffic.R;
import com.example.citytraffic.adapter.TrafficUploadRankAdapter;
import com.example.citytraffic.http.TrafficRestService;
import com.example.citytraffic.model.TrafficUploadRankModel;
import com.example.util.BaiduMapUtil;
import com.example.views.PullToRefreshBaseView;
import com.example.views.PullToRefreshListView;

public class TrafficRankActivity extends Activity {

	private ListView lv_list;
	private PullToRefreshListView pulllist;
	private TrafficUploadRankAdapter adapter;
	private BaiduMapUtil mapUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_setting_rank);
		findView();
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findView() {

		Button leftBtn = (Button) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pulllist = (PullToRefreshListView) findViewById(R.id.rank_list);
		pulllist.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});

		// The adapter is set on the inner ListView of the pull-to-refresh wrapper and kept in a
		// field so later results can be pushed into it.
		lv_list = pulllist.getRefreshableView();
		lv_list.setDivider(this.getResources().getDrawable(R.drawable.line));
		adapter = new TrafficUploadRankAdapter(this);
		lv_list.setAdapter(adapter);
	}

	private void loadData() {
		// An AsyncTask instance can run only once, so each load creates a new one.
		new GetRankTask(this).execute();
	}

	private class GetRankTask extends AsyncTask<Void, Void, Void> {

		private Context mContext;
		private ProgressDialog progressDialog;
		private TrafficUploadRankModel model;

		public GetRankTask(Context context) {
			super();
			this.mContext = context;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle("");
			progressDialog.setMessage("加载中");
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Skips showing the dialog while the activity is finishing or when it is already
			// visible.
			if (!((Activity) mContext).isFinishing()
					&& !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			model = TrafficRestService.getRank();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed also while the activity is finishing; only a window that the activity's
			// destroy has already removed (its decor has no parent) is left alone.
			if (progressDialog.isShowing()
					&& progressDialog.getWindow().getDecorView().getParent() != null) {
				progressDialog.dismiss();
			}

			// Runs on success and on failure, so the pull-to-refresh header is always reset.
			pulllist.onRefreshComplete();

			// Success needs a non-null model, errorCode "0" and non-null data; anything else shows
			// the retry toast.
			if (model != null && model.getErrorCode().equals("0")
					&& model.getData() != null) {
				adapter.setData(model.getData());
			} else {
				Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
