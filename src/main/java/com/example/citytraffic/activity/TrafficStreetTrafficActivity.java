/*
 * Shows the traffic reports for one road, named by the "roadId" extra, in a paginated
 * pull-to-refresh list, and lets the user add or remove that road as a favourite. onCreate must
 * run initCate, findView and initView in that order and only then start the first
 * GetStreetTrafficListTask: findView creates the list that the load clears and fills. Each later
 * page load or refresh goes through mHandler, which broadcasts a stop-play intent and then starts
 * a new task. parseTrafficData appends each page to mTrafficModelList, the same list the adapter
 * shows and PollingReceiver updates. The two favourite tasks switch isFavorite, change the button
 * image and hand the new state back through setResult.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.citytraffic.R;
import com.example.citytraffic.adapter.TrafficStreetTrafficAdapter;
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

/**
 * @title TrafficStreetTrafficActivity.java
 * @description 指定道路路况列表界面
 */
public class TrafficStreetTrafficActivity extends BaseActivity implements View.OnClickListener
{
    private Context mContext;
    private TrafficStreetTrafficAdapter mTrafficAdapter;

    private Button mBackButton;
    private Button mFaveriteButton;
    private TextView mTitleView;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private LinearLayout mNoDataLayout;
    private View mFootView;

    /**
     * Set by onScroll when the last row, which can be the footer, is on screen;
     * onScrollStateChanged checks it to decide whether to load the next page.
     */
    private boolean isRefreshFoot;
    private int mErrorCode;
    /**
     * Total item count reported by the server; comparing it with mTrafficModelList.size() tells
     * whether more pages remain.
     */
    private int mTotalNum;
    /**
     * 1-based page sent to the server; it is raised before a next-page load and lowered again if
     * that load fails.
     */
    private int mPageNum = 1;
    private final int mNumPerPage = 10;
    private String mRoadId;
    private String mRoadTitle;
    /**
     * Set only by onClick before a favourite task; when a task dismisses its dialog it clears
     * this, so later list loads show no dialog.
     */
    private boolean mNeedDialog;
    /**
     * Backing list shared with mTrafficAdapter; it is cleared only for page 1 and appended to for
     * later pages.
     */
    private List<TrafficModel> mTrafficModelList;
    /**
     * The task most recently started; scroll and refresh handlers check it through AsyncTaskUtil
     * so that no second load starts while one is running.
     */
    private GetStreetTrafficListTask mGetStreetTrafficListTask;
    
    private PollingReceiver pollingReceiver;
    private BaiduMapUtil mapUtil;
    
    /**
     * Comma-separated category codes built from the user's preferences and sent with every list
     * request.
     */
    private String cate = "";
    
    private boolean isFavorite = false;
    /**
     * Passed back unchanged through setResult after a favourite change.
     */
    private TrafficRecommendStreetModel.RecommendStreetItem model;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_street_traffic_activity);
        mContext = this;
        
        Intent intent = getIntent();
        mRoadId = intent.getStringExtra("roadId");
        mRoadTitle = intent.getStringExtra("roadTitle");
        isFavorite = intent.getBooleanExtra("isFavorite", false);
        model = (TrafficRecommendStreetModel.RecommendStreetItem) intent.getSerializableExtra("RecommendStreetItem");
        // initCate must run before the first task is started below, because that task reads cate.
        initCate();
        findView();
        initView();

        // mTrafficModelList is created in findView, so this reset is only valid after findView has
        // run.
        mPageNum = 1;
        mTrafficModelList.clear();
        mGetStreetTrafficListTask = new GetStreetTrafficListTask();
        mGetStreetTrafficListTask.execute();
        
        registerReceiver();

    }
    
    /**
     * Each enabled preference adds one code and a comma, and each preference counts as enabled
     * when unset. Example: if "shigu" and "yongdu" are off, the loop builds "1,4,5,6,7," and the
     * trim below gives "1,4,5,6,7".
     */
    private void initCate(){
    	SharedPreferences share = StaticMethod.getSharedPreferences(this);
        cate = "";
		boolean enabledChangtong = share.getBoolean("changtong", true);
		if (enabledChangtong){
			cate = "1,";
		}
		boolean enabledShigu = share.getBoolean("shigu", true);
		if (enabledShigu){
			cate += "2,";
		}
		boolean enabledYongdu = share.getBoolean("yongdu", true);
		if (enabledYongdu){
			cate += "3,";
		}
		boolean enabledGuanzhi = share.getBoolean("guanzhi", true);
		if (enabledGuanzhi){
			cate += "4,";
		}
		boolean enabledShigong = share.getBoolean("shigong", true);
		if (enabledShigong){
			cate += "5,";
		}
		boolean enabledZhangai = share.getBoolean("zhangai", true);
		if (enabledZhangai){
			cate += "6,";
		}
		boolean enabledYujing = share.getBoolean("yujing", true);
		if (enabledYujing){
			cate += "7,";
		}
		// Removes the trailing comma; when no preference is enabled the string holds no comma and
		// is left as it is.
		if (cate.contains(",")){
			cate = cate.substring(0, cate.length()-1);
		}
    	LogUtill.i("TrafficVoiceActivity cate:"+cate);
    }
    
    /**
     * Listens for three player-state actions; onDestroy unregisters the receiver.
     */
    private void registerReceiver(){
        pollingReceiver = new PollingReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wxlz.lanzhoutv.PLAYER_STATE_STARTED");
        intentFilter.addAction("com.wxlz.lanzhoutv.PLAYER_STATE_STOPED");
        intentFilter.addAction("com.wxlz.lanzhoutv.PLAYER_STATE_COMPLETED");
        registerReceiver(pollingReceiver, intentFilter);
    }
    
    /**
     * On a completed or stopped action, clears the play flag of the listed item whose id matches
     * the broadcast model and redraws the list; a started action changes nothing.
     */
    private class PollingReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.wxlz.lanzhoutv.PLAYER_STATE_COMPLETED".equals(action))
            {// 播放完成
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
            }else if ("com.wxlz.lanzhoutv.PLAYER_STATE_STOPED".equals(action)){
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
			}else if ("com.wxlz.lanzhoutv.PLAYER_STATE_STARTED".equals(action)) {

			}
        }
    }
    
    /**
     * Linear search by id, which returns -1 for a null model, an empty list or no match. The match
     * calls getId() on each listed item, so every listed item needs a non-null id.
     */
    private int getIndex(TrafficModel model){
    	if (model != null && mTrafficModelList!=null && mTrafficModelList.size()>0) {
    		for (int i = 0; i < mTrafficModelList.size(); i++) {
    			TrafficModel tmp = mTrafficModelList.get(i);
    			if (tmp.getId().equals(model.getId())) {
					return i;
				}
    		}
    	}
    	return -1;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 描述： 获取界面组件
     */
    private void findView()
    {
        mBackButton = (Button) findViewById(R.id.left_btn);
        mFaveriteButton = (Button) findViewById(R.id.right_btn);
        // The button's default image stands for "not a favourite", so only the favourite state
        // needs an image set here.
        if(isFavorite){
        	mFaveriteButton.setBackgroundResource(R.drawable.traffic_street_faverite_focus);
        }
        mTitleView = (TextView) findViewById(R.id.traffic_street_traffic_search_title);
        mTitleView.setText(mRoadTitle+"路段");

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.traffic_street_traffic_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(getResources().getDrawable(R.drawable.line));
        mNoDataLayout = (LinearLayout) findViewById(R.id.no_data);
        // Footer shown while more pages remain; onPostExecute adds or removes it as the item count
        // changes.
        mFootView = LayoutInflater.from(TrafficStreetTrafficActivity.this).inflate(R.layout.traffic_comment_more_layout, null);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;
		
        mTrafficModelList = new ArrayList<TrafficModel>();
        mTrafficAdapter = new TrafficStreetTrafficAdapter(this, mTrafficModelList);
        // The footer is added before setAdapter, so the list starts with it; the next-page check
        // in onScrollStateChanged needs a footer to be present.
        mListView.addFooterView(mFootView);
        mListView.setAdapter(mTrafficAdapter);

        setIsNeedNotNetPic(true);
    }

    /**
     * 描述： 初始化界面
     */
    private void initView()
    {
        mBackButton.setOnClickListener(this);
        mFaveriteButton.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // the footer's position falls outside the list size and is ignored
                if (position >= mTrafficModelList.size()) return;
                // Positions count from the list's top row; nothing here adds a header view.
                TrafficModel model = mTrafficModelList.get(position);
                
                Intent intent = new Intent(mContext,TrafficDetailNewActivity.class);
                intent.putExtra("TrafficModel", model);
                startActivity(intent);
            }
        });
        // Loads the next page when a scroll ends or flings while the last row is visible.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {

				}
				else
				{
					if(isRefreshFoot == true){
						// Skips the load if a task is still running or a load is already queued on
						// mHandler, so one scroll gesture cannot queue two pages.
						if(AsyncTaskUtil.isAsyncTaskFinished(mGetStreetTrafficListTask) && !mHandler.hasMessages(0)){
							// Example: with 25 in total and 10 loaded, page 2 is requested; after
							// page 3 the size reaches 25 and no further page is asked for.
							if(mTrafficModelList.size() < mTotalNum && mTrafficModelList.size() != 0 && mListView.getFooterViewsCount() != 0){
								mPageNum++;
								mHandler.sendEmptyMessageDelayed(0, 300);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				if(firstVisibleItem + visibleItemCount == totalItemCount){
					isRefreshFoot = true;
				}else{
					isRefreshFoot = false;
				}
			}
        });
        // A pull-down restarts from page 1 on an empty list; it does nothing while a load is still
        // running.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if(AsyncTaskUtil.isAsyncTaskFinished(mGetStreetTrafficListTask)){
                    mPageNum = 1;
                    mTrafficModelList.clear();
                    mTrafficAdapter.notifyDataSetChanged();
                    mHandler.sendEmptyMessageDelayed(0, 300);
                }
            }
        });
    }
    
    /**
     * Message 0 is the only message used: it stops any playing report and then loads page
     * mPageNum. The 300 ms delay on the send side also lets hasMessages(0) stop duplicate loads.
     */
    private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0) {
				Intent intent = new Intent("com.wxlz.lanzhoutv.STOP_PLAY");
         	 	mContext.sendBroadcast(intent);
	    		mGetStreetTrafficListTask = new GetStreetTrafficListTask();
	            mGetStreetTrafficListTask.execute();
			}
		}
	};

    /**
     * 描述：解析数据
     * @param jsonString
     */
    private void parseTrafficData(String jsonString)
    {
        // Called only from onPostExecute. On errorCode 0 it stores "total" and appends the
        // Gson-parsed "list" to the current items; for page 1 the caller must have cleared the
        // list first.
        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);
            // If the response is not valid JSON or lacks a field, mErrorCode is set to -1 below,
            // which the caller reports as a data error.
            mErrorCode = jsonObject.getInt("errorCode");
            if (mErrorCode == 0)
            {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                mTotalNum = dataObject.getInt("total");
                String jsonArray = dataObject.getString("list");
                Gson gson = new Gson();
                List<TrafficModel> list = gson.fromJson(jsonArray,
                        new TypeToken<List<TrafficModel>>()
                        {
                        }.getType());
                mTrafficModelList.addAll(list);
                LogUtill.i("parseRoadData list size:" + mTrafficModelList.size());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            mErrorCode = -1;
        }
    }

    @Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.left_btn) {
			finish();
		}else if (id == R.id.right_btn) {
			// isLogin comes from BaseActivity; nothing here runs when it returns false.
			if (isLogin()) {
				// Makes the favourite task show a progress dialog.
				mNeedDialog = true;
				if(isFavorite){
					DeleteFavoriteTask task = new DeleteFavoriteTask();
					task.execute();
				}else{
					AddFavoriteTask task = new AddFavoriteTask();
					task.execute();
				}
			}
		}
	}

	/**
	 * Ignores null or empty messages, so a server reply with an empty errorMsg shows nothing.
	 */
	private void showTip(String str){
		if (!TextUtils.isEmpty(str)) {
			Toast mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // The receiver is set in onCreate, so the null check only matters if onCreate stopped
        // before registerReceiver.
        if (pollingReceiver != null)
            unregisterReceiver(pollingReceiver);
        // Stops any report that is still playing once the screen closes.
        Intent intent = new Intent("com.wxlz.lanzhoutv.STOP_PLAY");
        sendBroadcast(intent);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * 描述：获取指定道路路况列表任务
     */
    class GetStreetTrafficListTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Set only when mNeedDialog is true; otherwise it stays null and onPostExecute skips the
         * dismiss.
         */
        private Dialog dialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (mNeedDialog)
            {
                dialog = ProgressDialog.show(TrafficStreetTrafficActivity.this, "", "正在加载，请稍候...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            String responseString = null;
            try
            {
                // Any exception leaves the response null, and onPostExecute reports that as a
                // network failure.
                responseString = TrafficRestService.getStreetTrafficList(mRoadId, cate, "" + mPageNum);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // A cancelled task skips all handling below, but the adapter is still notified at the
            // end.
            if (!isCancelled())
            {
                if (dialog != null && dialog.isShowing())
                {
                    mNeedDialog = false;
                    dialog.dismiss();
                }

                // Ends the pull-to-refresh animation on every path, successful or not.
                mPullToRefreshListView.onRefreshComplete();

                // Starts as SUCCESS and is lowered below: NO_DATA for an empty first result,
                // DATA_ERROR for an error code other than 0 or 4, NETWORK_FAILED for an empty
                // response.
                Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
                if (result != null && !"".equals(result))
                {
                    parseTrafficData(result);
                    if (mErrorCode == 0)
                    {
                        // An empty list after errorCode 0 means the road has no reports, which
                        // sends the code to the failure branch below.
                        if (mTrafficModelList != null && mTrafficModelList.size() == 0)
                        {
                            backCode = Constant.NetworkFeedback.NO_DATA;
                            mNoDataLayout.setVisibility(View.VISIBLE);
                            if (mListView.getFooterViewsCount() != 0)
                            {
                                mListView.removeFooterView(mFootView);
                            }
                        }
                    } else if (mErrorCode == 4)
                    {// 4 : 未查到数据
                    } else
                    {
                        // A parse exception in parseTrafficData sets errorCode -1, so invalid JSON
                        // also ends here.
                        backCode = Constant.NetworkFeedback.DATA_ERROR;
                    }
                } else
                {
                    backCode = Constant.NetworkFeedback.NETWORK_FAILED;
                }

                if (backCode == Constant.NetworkFeedback.SUCCESS)
                {
                    // Error code 4 leaves backCode at SUCCESS, but it shows the empty view and a
                    // toast instead of adjusting the footer.
                    if (mErrorCode != 4)
                    {
                        mNoDataLayout.setVisibility(View.GONE);

                        // The footer stays only while fewer items are loaded than the server
                        // total, which keeps the next-page check in onScrollStateChanged working.
                        if (mTrafficModelList.size() == mTotalNum)
                        {
                            if (mListView.getFooterViewsCount() != 0)
                            {
                                mListView.removeFooterView(mFootView);
                            }
                        } else
                        {
                            if (mListView.getFooterViewsCount() == 0)
                            {
                                mListView.addFooterView(mFootView);
                            }
                        }
                    } else
                    {
                        mNoDataLayout.setVisibility(View.VISIBLE);
                        StaticMethod.showToastShort(TrafficStreetTrafficActivity.this, "没有搜索到相关路况数据");
                    }
                } else
                {
                    // On any failure the footer is removed, so scrolling cannot start more page
                    // loads until a refresh adds it back.
                    if (mListView.getFooterViewsCount() != 0)
                    {
                        mListView.removeFooterView(mFootView);
                    }
                    // Undoes the increment made for a next-page load, so the next request asks for
                    // the same page again.
                    if (mPageNum != 1)
                    {
                        mPageNum--;
                    }
                    StaticMethod.showToastShort(TrafficStreetTrafficActivity.this, backCode.getValue());
                }
            }
            // Runs on every path, including a cancelled task, so the adapter always reflects
            // mTrafficModelList.
            mTrafficAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Sends an add request for mRoadId. On errorCode 0 it marks the road as a favourite and sets
     * the result; on any other code it shows the server message and keeps the button unfocused.
     */
    class AddFavoriteTask extends AsyncTask<String, Integer, String>{
        private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(TrafficStreetTrafficActivity.this, "",
						"正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		@Override
		protected String doInBackground(String... params) {
            String responseString = null;
            try{
            	// An exception leaves the response null, which onPostExecute reports as a network
            	// error.
            	responseString = TrafficRestService.addFavoriteStreet(mRoadId);
            } catch (Exception e){
                e.printStackTrace();
            }
            return responseString;
		}
		
		@Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            if (!isCancelled()){
                if (dialog != null && dialog.isShowing()){
                    mNeedDialog = false;
                    dialog.dismiss();
                }
                // Only an empty or null result gives the network tip; a reply that fails to parse
                // is just logged and shows no message.
                if (TextUtils.isEmpty(result)){
                	showTip("网络异常，请重试！");
                }else{
            		try {
    					JSONObject jsonObject = new JSONObject(result);
    					int errorcode = jsonObject.getInt("errorCode");
    					String errormsg = jsonObject.getString("errorMsg");
    	                if (errorcode == 0){
    	                	showTip("收藏成功！");
    	                	isFavorite = true;
    	                	mFaveriteButton.setBackgroundResource(R.drawable.traffic_street_faverite_focus);
    	                	
    	                	// The result carries the new state and the original item, so the
    	                	// calling screen can update its own list.
    	                	Intent intent = new Intent();
    	                	intent.putExtra("isFavorite", isFavorite);
    	                	intent.putExtra("RecommendStreetItem", model);
    	                	setResult(RESULT_OK, intent);
    	                }else{
    	                	showTip(errormsg);
    	                	// Reset explicitly so the flag and the button image match after a
    	                	// failed add.
    	                	isFavorite = false;
    	                	mFaveriteButton.setBackgroundResource(R.drawable.traffic_street_faverite_unfocus);
    	                }
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
                	
                }
            }
		}
		
    }
    
    /**
     * Mirror of AddFavoriteTask for removal: a success clears isFavorite and sets the result, and
     * a failure shows the server message and restores the favourite state.
     */
    class DeleteFavoriteTask extends AsyncTask<String, Integer, String>{
        private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(TrafficStreetTrafficActivity.this, "",
						"正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		@Override
		protected String doInBackground(String... params) {
            String responseString = null;
            try{
            	// An exception leaves the response null, which onPostExecute reports as a network
            	// error.
            	responseString = TrafficRestService.deleteFavoriteStreet(mRoadId);
            } catch (Exception e){
                e.printStackTrace();
            }
            return responseString;
		}
		
		@Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            if (!isCancelled()){
                if (dialog != null && dialog.isShowing()){
                    mNeedDialog = false;
                    dialog.dismiss();
                }
                if (TextUtils.isEmpty(result)){
                	showTip("网络异常，请重试！");
                }else{
            		try {
    					JSONObject jsonObject = new JSONObject(result);
    					int errorcode = jsonObject.getInt("errorCode");
    					String errormsg = jsonObject.getString("errorMsg");
    	                if (errorcode == 0){
    	                	showTip("收藏已取消！");
    	                	// The result is set on removal too, with isFavorite false, so the
    	                	// caller can drop the road from its favourites.
    	                	isFavorite = false;
    	                	mFaveriteButton.setBackgroundResource(R.drawable.traffic_street_faverite_unfocus);
    	                	Intent intent = new Intent();
    	                	intent.putExtra("isFavorite", isFavorite);
    	                	intent.putExtra("RecommendStreetItem", model);
    	                	setResult(RESULT_OK, intent);
    	                }else{
    	                	showTip(errormsg);
    	                	// The road stays a favourite when the server rejects the removal, so
    	                	// the focused image is put back.
    	                	isFavorite = true;
    	                	mFaveriteButton.setBackgroundResource(R.drawable.traffic_street_faverite_focus);
    	                }
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
                }
            }
		}
    }
}
