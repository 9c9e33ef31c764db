/*
 * Shows a paged, pull-to-refresh list of traffic items fetched from TrafficRestService, and keeps
 * each row's play flag in step with media-player broadcasts. Every load after the first goes
 * through mHandler message 0, which broadcasts STOP_PLAY and then starts a fresh
 * GetMyTrafficListTask that reads mPageNum. Scrolling to the bottom advances the page; pulling
 * down resets it to 1 and clears the list. parseTrafficData fills the shared mTrafficModelList,
 * mTotalNum and mErrorCode, which onPostExecute then uses to set the footer, empty view and toast.
 * onCreate must call findView before initView and the first load, because both use the list and
 * adapter that findView creates.
 */
package com.example.citytraffic.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.citytraffic.R;
import com.example.citytraffic.adapter.TrafficMyTrafficAdapter;
import com.example.citytraffic.http.TrafficRestService;
import com.example.citytraffic.model.TrafficModel;
import com.example.citytraffic.model.TrafficRecommendStreetModel;
import com.example.mylib.base.BaseActivity;
import com.example.mylib.base.Constant;
import com.example.mylib.base.StaticMethod;
import com.example.util.AsyncTaskUtil;
import com.example.util.BaiduMapUtil;
import com.example.util.LogUtill;
import com.example.views.PullToRefreshBaseView;
import com.example.views.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TrafficMyTrafficActivity extends BaseActivity implements View.OnClickListener{
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private LinearLayout mNoDataLayout;
	private View mFootView;
	private BaiduMapUtil mapUtil;
	private TrafficRecommendStreetModel.RecommendStreetItem model;

	private String cate = "";
	private int mPageNum = 1;//每页显示条目页码
	private final int mNumPerPage = 10;
	private int mTotalNum;//所有条目总数量
	private GetMyTrafficListTask mGetMyTrafficListTask;
	
	private TrafficMyTrafficAdapter mTrafficAdapter;
	private List<TrafficModel> mTrafficModelList;
	/**
	 * Set by parseTrafficData to the server's errorCode, or to -1 when the response cannot be
	 * parsed. 0 means rows were appended, and 4 is handled as an empty search result.
	 */
	private int mErrorCode;
	private Context mContext;
	private boolean isFavorite = false;
	private String mRoadId,mRoadTitle;
	/**
	 * When true, the next load shows a blocking progress dialog; onPostExecute clears the flag
	 * when it dismisses the dialog.
	 */
	private boolean mNeedDialog;
	/**
	 * Updated on every scroll callback: true when the last adapter row, which is the footer while
	 * it is attached, is on screen.
	 */
	private boolean isRefreshFoot;
	private Button left_btn;
	private PollingReceiver pollingReceiver;
	/**
	 * Message 0 is the single entry point for deferred loads. Both listeners post it with a 300 ms
	 * delay, and the scroll listener checks hasMessages(0) so it does not queue a second one.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 0) {
        		Intent intent = new Intent("com.wxlz.lanzhoutv.STOP_PLAY");
        		mContext.sendBroadcast(intent);
        		// A new task is created each time because an AsyncTask instance can be executed
        		// only once.
        		mGetMyTrafficListTask = new GetMyTrafficListTask();
        		mGetMyTrafficListTask.execute();
			}
        };
    };


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_my_activity);
		mContext = this;
		Intent intent = getIntent();
		findViewById(R.id.left_btn).setOnClickListener(this);
		// mRoadId, mRoadTitle, isFavorite and model are stored but not used in this class.
		mRoadId = intent.getStringExtra("roadId");
		mRoadTitle = intent.getStringExtra("roadTitle");
		isFavorite = intent.getBooleanExtra("isFavorite", false);
		model = (TrafficRecommendStreetModel.RecommendStreetItem)intent.getSerializableExtra("RecommendStreetItem");
		initCate();
		findView();
		initView();
		// Resets paging so the first request asks for page 1 into an empty list. This first load
		// runs directly, without the STOP_PLAY broadcast that the handler sends.
		mPageNum = 1;
		mTrafficModelList.clear();
		mGetMyTrafficListTask = new GetMyTrafficListTask();
		mGetMyTrafficListTask.execute();
		registerReceiver();
	}

	/**
	 * Builds cate as a comma-separated list of the category numbers 1 to 7, one for each
	 * preference that is on; each defaults to on. With every switch on it becomes "1,2,3,4,5,6,7",
	 * and with only "shigu" and "yujing" on it becomes "2,7". With none on it stays empty, because
	 * the trailing comma is trimmed only when a comma exists.
	 */
	private void initCate() {
		SharedPreferences share = StaticMethod.getSharedPreferences(this);
		cate = "";
		// 常通服务
		boolean enabledChangtong = share.getBoolean("changtong", true);
		if (enabledChangtong) {
			cate += "1,";
		}

		boolean enabledShigu = share.getBoolean("shigu", true);
		if (enabledShigu) {
			cate += "2,";
		}

		// 拥堵信息
		boolean enabledYongdu = share.getBoolean("yongdu", true);
		if (enabledYongdu) {
			cate += "3,";
		}

		// 路段管制
		boolean enabledGuanzhi = share.getBoolean("guanzhi", true);
		if (enabledGuanzhi) {
			cate += "4,";
		}
		// 道路施工
		boolean enabledShigong = share.getBoolean("shigong", true);
		if (enabledShigong) {
			cate += "5,";
		}
		// 突发障碍
		boolean enabledZhangai = share.getBoolean("zhangai", true);
		if (enabledZhangai) {
			cate += "6,";
		}
		// 恶劣天气预警
		boolean enabledYujing = share.getBoolean("yujing", true);
		if (enabledYujing) {
			cate += "7,";
		}

		if (cate.contains(",")) {
			cate = cate.substring(0, cate.length() - 1);
		}
		LogUtill.i("TrafficVoiceActivity cate:" + cate);
	}

	/**
	 * Listens for the player's started, stopped and completed broadcasts; onDestroy unregisters
	 * the receiver.
	 */
	private void registerReceiver() {
		pollingReceiver = new PollingReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.wxlz.lanzhoutv.PLAYER_STATE_STARTED");
		intentFilter.addAction("com.wxlz.lanzhoutv.PLAYER_STATE_STOPED");
		intentFilter.addAction("com.wxlz.lanzhoutv.PLAYER_STATE_COMPLETED");
		registerReceiver(pollingReceiver, intentFilter);
	}

	/**
	 * Returns the position of the first row whose id equals model's id, or -1 for a null model, an
	 * empty list or no match. Rows are matched by id rather than by reference because each
	 * broadcast carries its own TrafficModel object.
	 */
	private int getIndex(TrafficModel model) {
		if (model == null || mTrafficModelList == null || mTrafficModelList.size() <= 0) {
			return -1;
		}
		for (int i = 0; i < mTrafficModelList.size(); i++) {
			TrafficModel tmp = mTrafficModelList.get(i);
			if (tmp.getId().equals(model.getId())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void findView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.traffic_street_traffic_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line));
		mNoDataLayout = (LinearLayout)findViewById(R.id.no_data);
		mFootView = LayoutInflater.from(this).inflate(R.layout.traffic_comment_more_layout, null);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth=metric.widthPixels;
		mTrafficModelList = new ArrayList<TrafficModel>();
		mTrafficAdapter = new TrafficMyTrafficAdapter(TrafficMyTrafficActivity.this, mTrafficModelList);
		// The footer starts attached. onPostExecute removes it once all mTotalNum items are loaded
		// or a load fails, and adds it back when more items remain.
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mTrafficAdapter);
		
		/* 设为true，如果网络不好时显示没网的图片 */
		setIsNeedNotNetPic(true);
	}

	private void initView() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
				// the footer's position falls outside the list size and is ignored
				if (position >= mTrafficModelList.size()) return;
				TrafficModel model = mTrafficModelList.get(position);
				Intent intent = new Intent(mContext, TrafficDetailNewActivity.class);
				intent.putExtra("TrafficModel", model);
				startActivity(intent);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A next-page load starts only when the touch scroll has ended (idle or fling) and
				// the last row is visible. The previous task must also be finished and no load
				// scheduled, fewer than mTotalNum items loaded, the list non-empty and the footer
				// still attached.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (isRefreshFoot) {
						// 确保上次操作已结束
						if (AsyncTaskUtil.isAsyncTaskFinished(mGetMyTrafficListTask) && !mHandler.hasMessages(0)) {
							// 确保当前item数量小于该路段的总数
							if (mTrafficModelList.size() < mTotalNum) {
								// 确保list不为空
								if (mTrafficModelList.size() != 0) {
									// 确保列表底部有加载中页面
									if (mListView.getFooterViewsCount() != 0) {
										// The page is advanced before the load is queued; if that
										// load fails, onPostExecute steps it back so the same page
										// is requested on the next scroll.
										mPageNum++;
										mHandler.sendEmptyMessageDelayed(0, 300);
									}
								}
							}
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Example: first visible row 10, 6 rows visible and 16 rows in total (15 items
				// plus the footer) gives 10 + 6 == 16, so the bottom has been reached.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {

			public void onRefresh() {
				// Ignored while a load is still running. Otherwise it drops all rows, shows the
				// empty list at once and queues page 1 after 300 ms.
				if (AsyncTaskUtil.isAsyncTaskFinished(mGetMyTrafficListTask)) {
					mPageNum = 1;
					mTrafficModelList.clear();
					mTrafficAdapter.notifyDataSetChanged();
					mHandler.sendEmptyMessageDelayed(0, 300);
				}
			}
		});
	}

	/**
	 * Fetches page mPageNum with a page size of "15" on a background thread. On the UI thread it
	 * merges the result into the list and updates the footer, the empty view and the toasts. Any
	 * exception during the request yields a null result, which is reported as NETWORK_FAILED.
	 */
	class GetMyTrafficListTask extends AsyncTask<String, Integer, String> {

		private Dialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(TrafficMyTrafficActivity.this, "", "正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				responseString = TrafficRestService.getMyTrafficList(mPageNum+"", "15");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				// dialog exists only if mNeedDialog was true in onPreExecute. Clearing the flag
				// here keeps later loads from showing it.
				if (mNeedDialog && dialog.isShowing()) {
					mNeedDialog = false;
					dialog.dismiss();
				}
				mPullToRefreshListView.onRefreshComplete();
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				// A null or empty response means a network failure. errorCode 0 with no rows in
				// the whole list is NO_DATA, which hides the footer and shows the empty view.
				// errorCode 4 stays SUCCESS but is handled below as "no matching data". Any other
				// code, including -1 from a parse failure, is DATA_ERROR.
				if (result == null || "".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
				} else {
					parseTrafficData(result);
					if (mErrorCode == 0) {
						if (mTrafficModelList != null && mTrafficModelList.size() == 0) {
							backCode = Constant.NetworkFeedback.NO_DATA;
							mNoDataLayout.setVisibility(View.VISIBLE);
							if (mListView.getFooterViewsCount() != 0) {
								mListView.removeFooterView(mFootView);
							}
						}
					} else if(mErrorCode == 4) {
					} else {
						backCode = Constant.NetworkFeedback.DATA_ERROR;
					}
				}
				
				if (backCode == Constant.NetworkFeedback.SUCCESS) {
					if (mErrorCode != 4) {
						mNoDataLayout.setVisibility(View.GONE);
						// Example: with a total of 23, page 1 brings 15 rows and 15 != 23 keeps
						// the footer. Page 2 adds 8 more, 23 == 23 removes the footer, and the
						// scroll listener stops loading because it requires a footer.
						if (mTrafficModelList.size() == mTotalNum) {
							if (mListView.getFooterViewsCount() != 0) {
								mListView.removeFooterView(mFootView);
							}
						} else {
							if (mListView.getFooterViewsCount() == 0) {
								mListView.addFooterView(mFootView);
							}
						}
					} else {
						mNoDataLayout.setVisibility(View.VISIBLE);
						StaticMethod.showToastShort(TrafficMyTrafficActivity.this, "没有搜索到相关路况数据");
					}
				} else {
					if (mListView.getFooterViewsCount() != 0) {
						mListView.removeFooterView(mFootView);
					}
					// Undoes the increment made by the scroll listener so the failed page is
					// requested again; page 1 is left as it is.
					if (mPageNum != 1) {
						mPageNum--;
					}
					StaticMethod.showToastShort(TrafficMyTrafficActivity.this, backCode.getValue());
				}
			}
			// Runs whether or not the result was processed, so the list is always redrawn from
			// mTrafficModelList.
			mTrafficAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reads errorCode; when it is 0, also reads data.total into mTotalNum and data.list, which
	 * Gson turns into TrafficModel objects. Rows are appended, never replaced, so callers clear
	 * the list before loading page 1. Any exception sets mErrorCode to -1.
	 */
	private void parseTrafficData(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			mErrorCode = jsonObject.getInt("errorCode");
			if (mErrorCode == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				mTotalNum = dataObject.getInt("total");
				String jsonArray = dataObject.getString("list");
				Gson gson = new Gson();
				List<TrafficModel> list = gson.fromJson(jsonArray, new TypeToken<List<TrafficModel>>(){}.getType());
				mTrafficModelList.addAll(list);
				LogUtill.i("parseRoadData list size:" + mTrafficModelList.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			mErrorCode = -1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows str as a short toast; a null or empty string shows nothing.
	 */
	private void showTip(String str){
		if(!TextUtils.isEmpty(str)){
			Toast mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
			mToast.show();
		}
    }
	
	/**
	 * On a stopped or completed broadcast, clears the play flag of the row with the same id as the
	 * broadcast's TrafficModel and redraws the list. A started broadcast, or an item not in the
	 * list, changes nothing.
	 */
	private class PollingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.wxlz.lanzhoutv.PLAYER_STATE_COMPLETED".equals(action)) {
				TrafficModel model = (TrafficModel) intent.getSerializableExtra("TrafficModel");
				int position = getIndex(model);
				if (position != -1) {
					TrafficModel mmodel = mTrafficModelList.get(position);
					if (mmodel != null) {
						mmodel.setPlay(false);
					}
					if (mTrafficAdapter != null) {
						mTrafficAdapter.notifyDataSetChanged();
					}
				}
			} else if ("com.wxlz.lanzhoutv.PLAYER_STATE_STOPED".equals(action)) {
				TrafficModel model = (TrafficModel) intent.getSerializableExtra("TrafficModel");
				int position = getIndex(model);
				if (position != -1) {
					TrafficModel mmodel = mTrafficModelList.get(position);
					if (mmodel != null) {
						mmodel.setPlay(false);
					}
					if (mTrafficAdapter != null) {
						mTrafficAdapter.notifyDataSetChanged();
					}
				}
			} else if ("com.wxlz.lanzhoutv.PLAYER_STATE_STARTED".equals(action)) {
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (pollingReceiver != null) {
			unregisterReceiver(pollingReceiver);
		}
		// Stops playback when this screen is destroyed, just as the handler does before each
		// reload.
		Intent intent = new Intent("com.wxlz.lanzhoutv.STOP_PLAY");
		sendBroadcast(intent);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
