/*
 * Runs as an unbound background service that takes periodic location fixes and, from time to time,
 * asks the server for nearby traffic reports. onCreate opens the local database, loads already
 * played reports into the shared static playedList and registers the location listener.
 * onStartCommand sets isFirstPlay and starts the location client. Every fix is broadcast for the
 * map. On the first fix after a start, and again once counter reaches six, initCate rebuilds the
 * category filter from preferences and GetTrafficListTask fetches reports. Fetched reports that
 * are not yet in playedList are then broadcast for playback. onDestroy stops location updates and
 * closes the database.
 */
package com.example.citytraffic.activity;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.citytraffic.R;
import com.example.citytraffic.database.TrafficDataBase;
import com.example.citytraffic.http.TrafficRestService;
import com.example.citytraffic.model.TrafficModel;
import com.example.mylib.base.Constant;
import com.example.mylib.base.StaticMethod;
import com.example.util.LogUtill;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TrafficPollingService extends Service {
	public static final String ACTION = "com.example.service.PollingService";

	private Notification mNotification;

	/**
	 * Default coordinates until the first fix; each fetch is passed the coordinates of the fix
	 * that triggered it.
	 */
	private Double lat = 31.325608;
	private Double lng = 120.722526;
	private String address = "";

	private LocationClient mLocClient;
	/**
	 * Holds only reports from the latest errorCode 0 response whose ids are not in playedList;
	 * onPostExecute reads its size to pick NO_DATA.
	 */
	private List<TrafficModel> mTrafficModelList = new ArrayList<TrafficModel>();

	/**
	 * Comma-separated category ids built by initCate, e.g. "1,2,5", sent as the third argument of
	 * each list request.
	 */
	private String cate = "";
	/**
	 * Selects the fourth request argument in doInBackground: "5" when true, null when false.
	 */
	private boolean wuraoState = true;

	private TrafficDataBase trafficDB;// 数据库
	/**
	 * Fixes seen since the last fetch; the listener fetches again once it has reached 6.
	 */
	private int counter = 0;

	int count = 0;

	/**
	 * Passed as the last argument of every list request; public and static, so it is shared by all
	 * instances and visible to other classes.
	 */
	public static String last_id = "";
	// 已播放列表
	public static List<TrafficModel> playedList = new ArrayList<TrafficModel>();

	/**
	 * Reset to true by every onStartCommand, so the next fix fetches at once whatever the counter
	 * holds.
	 */
	private boolean isFirstPlay = true;

	/**
	 * Written by parseTrafficData and read straight after it in onPostExecute, both on the main
	 * thread.
	 */
	private int mErrorCode;
	private boolean isRun = true;
	private SharedPreferences share;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Preferences must be loaded before any fix arrives, because initCate reads them inside
		// the listener.
		share = StaticMethod.getSharedPreferences(this);
		trafficDB = new TrafficDataBase(this);
		// The database must be open before initPlayedTrafficList reads from it.
		trafficDB.open();
		initPlayedTrafficList();
		initNotifiManager();
		initLoc();

	}

	private void initPlayedTrafficList() {
		List<TrafficModel> datas = trafficDB.getAllTraffics();
		if (datas != null && datas.size() > 0)
			playedList.addAll(datas);
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LogUtill.i("polling Service:onStartCommand");
		isFirstPlay = true;

		// The client is built in onCreate; repeated start commands only start it when it is not
		// already running.
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void initNotifiManager() {
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "New Message";

		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = tickerText;
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL; // 点击该通知后自动清除

	}

	private void showNotification() {

	}

	class PollingThread extends Thread {
		@Override
		public void run() {
			System.out.println("Polling...");
			count++;

			if (count % 5 == 0) {
				showNotification();
				System.out.println("New message!");
			}
		}
	}

	protected void initLoc() {

		counter = 0;
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		// 1000 * 60 * 5 = 300000 ms, one fix request every five minutes.
		option.setScanSpan(1000 * 60 * 5);

		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new BDLocationListener() {
			public void onReceivePoi(BDLocation poiLocation) {

			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A fix with latitude exactly 0 is treated as failed and ignored.
				if (location != null && location.getLatitude() != 0) {
					LogUtill.i("counter = " + counter);
					// 非首次定位时只更新地图位置，每隔若干次才重新请求路况
					if (counter < 6 && !isFirstPlay) {
						// Example: the first fix fetches and sets counter to 0; the next six fixes
						// raise it to 1..6 without fetching; the seventh lands in the else branch,
						// fetches and resets it. With fixes every five minutes that is a fetch
						// about every 35 minutes.
						counter++;
						initMapLocationData(location);
					} else if (isFirstPlay) {
						counter = 0;
						isFirstPlay = false;
						initMapLocationData(location);
						initCate();

						lat = location.getLatitude();
						lng = location.getLongitude();
						new GetTrafficListTask().execute("" + lat, "" + lng,
								cate);
					} else {
						counter = 0;
						initMapLocationData(location);
						initCate();

						lat = location.getLatitude();
						lng = location.getLongitude();
						new GetTrafficListTask().execute("" + lat, "" + lng,
								cate);
					}
				}
			}
		});
	}

	private void initMapLocationData(BDLocation location) {

		// These locals shadow the fields, so map updates never change the coordinates used for
		// fetching.
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		String streetName = location.getAddrStr();
		LogUtill.i("traffic arg0.mAddr:" + streetName);
		// Keeps the last non-empty street name when a fix comes without an address.
		if (streetName != null && !"".equals(streetName))
			address = streetName;

		Intent i = new Intent("com.wxlz.lanzhoutv.ACTION_POLLING_MAP");
		i.putExtra("lat", lat);
		i.putExtra("lng", lng);
		i.putExtra("address", address);
		sendBroadcast(i);

	}

	private void initCate() {
		cate = "";
		// Each key defaults to true, so with nothing saved cate ends as "1,2,3,4,5,6,7"; with
		// every key false it stays "".
		boolean changtong = share.getBoolean("changtong", true);
		if (changtong == true)
			cate += "1,";
		boolean shigu = share.getBoolean("shigu", true);
		if (shigu == true)
			cate += "2,";
		boolean yongdu = share.getBoolean("yongdu", true);
		if (yongdu == true)
			cate += "3,";
		boolean guanzhi = share.getBoolean("guanzhi", true);
		if (guanzhi == true)
			cate += "4,";
		boolean shigong = share.getBoolean("shigong", true);
		if (shigong == true)
			cate += "5,";
		boolean zhangai = share.getBoolean("zhangai", true);
		if (zhangai == true)
			cate += "6,";
		boolean yujing = share.getBoolean("yujing", true);
		if (yujing == true)
			cate += "7,";

		// Strips the trailing comma: "1,3," becomes "1,3".
		if (cate.contains(","))
			cate = cate.substring(0, cate.length() - 1);

		LogUtill.i("PollingService cate:" + cate);

		// Read here so the flag is refreshed right before each fetch that uses it.
		wuraoState = share.getBoolean("wurao", true);
	}

	private void parseTrafficData(String jsonStr) {

		try {
			JSONObject jsonData = new JSONObject(jsonStr);
			mErrorCode = jsonData.getInt("errorCode");
			if (mErrorCode == 0) {
				// Cleared only on errorCode 0; any other code leaves the previous result in place.
				mTrafficModelList.clear();
				JSONObject data = jsonData.getJSONObject("data");

				String audioAd = data.getString("audio_ad");
				LogUtill.i("voice parseTrafficData audio_ad:" + audioAd);
				String list = data.getString("list");
				Gson gson = new Gson();
				// The TypeToken gives Gson the generic element type, so the "list" string becomes
				// a typed list of TrafficModel.
				List<TrafficModel> playList = gson.fromJson(list,
						new TypeToken<List<TrafficModel>>() {
						}.getType());

				LogUtill.i("parseRoadData list " + jsonStr);

				if (playList != null) {
					for (int i = 0; i < playList.size(); i++) {
						TrafficModel playData = playList.get(i);
						// A report with a null or empty id is always added, because isContain
						// returns false for it.
						if (!isContain(playData))
							mTrafficModelList.add(playData);
					}

					if (mTrafficModelList != null
							&& mTrafficModelList.size() > 0) {

						Intent i = new Intent("com.wxlz.lanzhoutv.UPDATE_DATA_LIST");
						i.putExtra("PLAY_TYPE", TrafficPlayerService.PLAY_TYPE_POLLING);
						i.putExtra("data", (ArrayList<TrafficModel>) mTrafficModelList);
						i.putExtra("audio_ad", audioAd);
						sendBroadcast(i);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Linear scan of playedList comparing ids; an id-less report never counts as played.
	 */
	private boolean isContain(TrafficModel data) {
		String id = data.getId();
		if (id != null && !"".equals(id)) {
			for (int i = 0; i < playedList.size(); i++) {
				TrafficModel played = playedList.get(i);
				String playedId = played.getId();
				if (id.equals(playedId))
					return true;
			}
			return false;
		} else
			return false;
	}

	private class GetTrafficListTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String jsonStr = null;
			try {
				LogUtill.i("pollingservice GetTrafficListTask list");
				// Only the fourth argument varies; "1" and last_id are sent the same way in both
				// branches.
				if (wuraoState == true)
					jsonStr = TrafficRestService.getTrafficList("" + params[0],
							"" + params[1], "" + params[2], "5", "1", last_id);
				else
					jsonStr = TrafficRestService.getTrafficList("" + params[0],
							"" + params[1], "" + params[2], null, "1", last_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (this.isCancelled()) {
				return;
			}
			Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
			// An empty response is counted as a network failure; any other text is parsed.
			if ("".equals(result)) {
				backCode = Constant.NetworkFeedback.NETWORK_FAILED;
			} else {
				parseTrafficData(result);
				if (mErrorCode != 0) {
					// Error code 4 keeps the SUCCESS feedback; every other non-zero code becomes
					// DATA_ERROR.
					if (mErrorCode != 4) {
						backCode = Constant.NetworkFeedback.DATA_ERROR;
					}
				} else {
					if (mTrafficModelList != null
							&& mTrafficModelList.size() == 0) {
						backCode = Constant.NetworkFeedback.NO_DATA;
					}
				}
			}
			switch (backCode) {
			case NETWORK_FAILED:
				break;
			case SUCCESS:
				break;
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the client first means no further fixes can start a fetch after the database is
		// closed.
		if (mLocClient != null)
			mLocClient.stop();
		isRun = false;
		if (trafficDB != null) {
			trafficDB.close();
			trafficDB = null;
		}
		LogUtill.i("Service:onDestroy");
	}
}
