/*
 * Shows a street search screen that loads favorite and recommended streets on start and lets the
 * user search by typing or by holding a voice button. GetTask fills the shared list with header
 * rows (type 3), favorites (type 2) and recommendations (type 1), and keeps copies in favoriteList
 * and recommendList. The text watcher keeps key and isSearch in step with the search box, and
 * GetSearchTask reads key to show results in a separate adapter. Voice results are written into
 * the search box, which fires the same text watcher. onActivityResult rebuilds list from the two
 * cached lists without a network call.
 */
package com.example.citytraffic.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.example.citytraffic.R;
import com.example.citytraffic.adapter.TrafficSearchAdapter;
import com.example.citytraffic.http.TrafficRestService;
import com.example.citytraffic.model.TrafficRecommendStreetModel;
import com.example.citytraffic.model.TrafficRecommendStreetModel.RecommendStreetItem;
import com.example.citytraffic.util.TrafficIflyJsonParser;
import com.example.mylib.base.Constant;
import com.example.util.BaiduMapUtil;
import com.example.util.LogUtill;
import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音搜索界面
 */
public class TrafficSearchActivity extends Activity implements OnClickListener {
	/**
	 * Request code checked in onActivityResult; favorites change only for this code together with
	 * RESULT_OK.
	 */
	public static final int RESULT_TYPE_FAVORITE = 1001;

	private BaiduMapUtil mapUtil;
	// pop对话框
	private PopupWindow popWin;
	// 讯飞语音识别
	private SpeechRecognizer iatRecognizer;
	/** 上下文 */
	private Context mContext;
	// 声音控件(左)
	private Button voiceBtn;
	// 搜索框
	private EditText searchEdt;
	private ListView listView;
	private TrafficSearchAdapter adapter;
	/**
	 * Trimmed search text, set by the text watcher on every change and read on a background thread
	 * by GetSearchTask.
	 */
	private String key = "";
	/**
	 * Rows of the default view. GetTask, onActivityResult and the empty-text branch of the watcher
	 * all use this same instance, so clearing and refilling it changes what their adapters show.
	 */
	private List<RecommendStreetItem> list = new ArrayList<RecommendStreetItem>();
	/**
	 * Collects partial recognition results across onResult calls; it is reset when a recording
	 * starts and after the last result.
	 */
	private String voiceStr = "";
	// 搜索(真)or取消(假)
	private Button cancelBtn;
	/**
	 * True while the box holds text; it picks whether the right button runs a search or finishes
	 * the screen.
	 */
	private boolean isSearch = false;
	/**
	 * Cached favorites and recommendations, filled by GetTask, so onActivityResult can rebuild
	 * list locally.
	 */
	private ArrayList<RecommendStreetItem> favoriteList = new ArrayList<RecommendStreetItem>();
	private ArrayList<RecommendStreetItem> recommendList = new ArrayList<RecommendStreetItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_search_activity);
		mContext = this;
		// 左上角,text(语音),右上角，text(取消)
		// 语音
		voiceBtn = (Button) findViewById(R.id.left_btn);
		voiceBtn.setOnClickListener(this);
		// 取消
		cancelBtn = (Button) findViewById(R.id.right_btn);
		cancelBtn.setOnClickListener(this);

		// 搜索框
		searchEdt = (EditText) findViewById(R.id.traffic_voice_search_edt);

		// 列表区
		listView = (ListView) findViewById(R.id.listView);

		searchEdt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i,
					KeyEvent keyEvent) {
				// The keyboard search action runs a search with the current key; returning false
				// leaves the event unconsumed.
				if (i == EditorInfo.IME_ACTION_SEARCH) {
					cancelBtn.setText("取消");
					isSearch = false;

					new GetSearchTask(mContext).execute();
					return false;
				}
				return false;
			}
		});

		searchEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This also runs when voice recognition sets the text, so key tracks spoken input
				// too.
				key = searchEdt.getText().toString().trim();
				if (key == null || "".equals(key)) {
					cancelBtn.setText("取消");
					isSearch = false;

					// An emptied box restores the favorite and recommended rows by putting an
					// adapter over list back in place of any search-result adapter.
					adapter = new TrafficSearchAdapter(mContext, list,
							R.layout.traffic_search_item);
					listView.setAdapter(adapter);
				} else {
					cancelBtn.setText("搜索");
					isSearch = true;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The default lists load in the background, then the recognizer is created so it is ready
		// when the popup opens.
		new GetTask(mContext).execute();

		initIatRecognizer();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onStop() {
		if (iatRecognizer != null) {
			// Cancels any recognition in progress when the screen is no longer visible.
			iatRecognizer.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matching is by id. A known id is kept when isFavorite is true and removed when false; an
		// unknown id is appended only when isFavorite is true.
		if (requestCode == RESULT_TYPE_FAVORITE && resultCode == Activity.RESULT_OK) {
			// data is used directly here, so a RESULT_OK reply is expected to carry the extras.
			boolean isFavorite = data.getBooleanExtra("isFavorite", false);
			RecommendStreetItem model = (RecommendStreetItem) data.getSerializableExtra("RecommendStreetItem");
			boolean isDone = false;
			for (RecommendStreetItem item : favoriteList) {
				if (model.getId().equals(item.getId())) {
					if (isFavorite) {
						isDone = true;
					} else {
						isDone = true;
						// Breaking right after the remove stops the for-each from advancing over
						// the modified list, which would throw ConcurrentModificationException.
						favoriteList.remove(item);
					}
					break;
				}
			}
			if (!isDone && isFavorite) {
				favoriteList.add(model);
			}
			// Example: 2 favorites and 3 recommendations give 1 header + 2 + 1 header + 3 = 7
			// rows; a section with no items gets no header.
			list.clear();
			if (favoriteList != null && favoriteList.size() > 0) {
				// 添加标题
				TrafficRecommendStreetModel favoriteModel = new TrafficRecommendStreetModel();
				RecommendStreetItem it = favoriteModel.new RecommendStreetItem();
				it.setType(3);
				it.setName("收藏道路");
				list.add(it);
				for (RecommendStreetItem item : favoriteList) {
					item.setType(2);
					list.add(item);
				}
			}
			if (recommendList !=  null && recommendList.size() > 0) {
				// 添加标题
				TrafficRecommendStreetModel recommendModel = new TrafficRecommendStreetModel();
				RecommendStreetItem it = recommendModel.new RecommendStreetItem();
				it.setType(3);
				it.setName("推荐道路");
				list.add(it);
				
				for (RecommendStreetItem item : recommendList) {
					item.setType(1);
					list.add(item);
				}
			}

			if (adapter != null) {
				// This redraws whichever adapter is current; the rebuilt rows appear when that
				// adapter was built on list.
				adapter.notifyDataSetChanged();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The popup's outer view closes the voice popup when tapped.
		if (id == R.id.traffic_search_voice_void) {
			if (popWin != null && popWin.isShowing()) {
				popWin.dismiss();
				popWin = null;
			}
		} else if (id == R.id.left_btn) {
			showPopWindow(this);
		} else if (id == R.id.right_btn) {
			if (isSearch) {
				cancelBtn.setText("取消");
				isSearch = false;

				new GetSearchTask(mContext).execute();
			} else {
				finish();
			}
		}
	}

	private OnTouchListener popOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.traffic_search_voice_speek_button) {
				// Press-and-hold recording: ACTION_DOWN starts listening and ACTION_UP stops it;
				// returning false lets the touch go on to other handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (iatRecognizer == null) {
						// The recognizer is created again if it is missing.
						initIatRecognizer();
					}
					// Clearing the buffer keeps a new recording from being appended to the
					// previous one.
					voiceStr = "";
					iatRecognizer.startListening(recognizerListener);
					showTip("开始录音");
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (iatRecognizer.isListening()) {
						iatRecognizer.stopListening();
						showTip("停止录音");
					}
				}
			}
			return false;
		}
	};

	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			LogUtill.i("recognizerListener onBeginOfSpeech");
		}

		@Override
		public void onError(SpeechError err) {
			LogUtill.i("recognizerListener onError");
			// Every error gets the same "no speech" tip, whatever its cause.
			showTip("你好像没有说话哦！");
			if (iatRecognizer.isListening()) {
				iatRecognizer.stopListening();
			}
		}

		@Override
		public void onEndOfSpeech() {
			LogUtill.i("recognizerListener onEndOfSpeech");
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
			LogUtill.i("recognizerListener onEvent");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			LogUtill.i("recognizerListener onResult isLast:" + isLast);
			// The JSON result is parsed to text, then full-width commas and stops are removed so
			// the key has no punctuation, e.g. "人民路。" becomes "人民路".
			String voice = TrafficIflyJsonParser.parseIatResult(results
					.getResultString());
			voice = voice.replace("，", "");
			voice = voice.replace("。", "");
			voiceStr += voice;
			LogUtill.i("recognizerListener onResult voiceStr:" + voiceStr);
			// setText fires the text watcher, which updates key and turns the right button into
			// search; no search starts on its own.
			searchEdt.setText(voiceStr);
			searchEdt.setSelection(voiceStr.length());
			if (isLast) {
				if (iatRecognizer.isListening()) {
					iatRecognizer.stopListening();
				}
				// After the last result the buffer is emptied, and the text stays in the box.
				voiceStr = "";

			}
		}

		@Override
		public void onVolumeChanged(int volume) {
			LogUtill.i("recognizerListener onVolumeChanged");
		}

	};

	private void showPopWindow(Context context) {
		View view = getLayoutInflater().inflate(
				R.layout.traffic_search_audio_layout, null);
		initPopView(view);
		// The popup fills the screen and, with a transparent background and outside touches
		// enabled, it can be dismissed by touches outside it.
		popWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		popWin.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popWin.setOutsideTouchable(true);
		popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWin.setTouchable(true);
		popWin.setFocusable(true);
		popWin.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Nulling the field here keeps the isShowing check in onClick from using a
				// dismissed popup.
				popWin = null;
			}
		});
		if (popWin != null && !popWin.isShowing()) {
			popWin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0,
					0);
		}
	}

	private void initPopView(View view) {
		View VoiceView = view.findViewById(R.id.traffic_search_voice_void);
		VoiceView.setOnClickListener(this);
		ImageButton meVoicebtn = (ImageButton) view
				.findViewById(R.id.traffic_search_voice_speek_button);
		meVoicebtn.setOnTouchListener(popOnTouchListener);
	}

	private void initIatRecognizer() {

		iatRecognizer = SpeechRecognizer.createRecognizer(this);

		String engine = "iat";
		// 设置引擎
		iatRecognizer.setParameter("cloud_grammar", null);
		// Sets up dictation in the "iat" domain.
		iatRecognizer.setParameter("domain", engine);

		String rate = "rate16k";
		// "rate8k" selects 8000 Hz and any other value 16000 Hz; with "rate16k" the rate is 16000.
		if (rate.equals("rate8k")) {
			iatRecognizer.setParameter("sample_rate", "8000");
		} else {
			iatRecognizer.setParameter("sample_rate", "16000");
		}
	}

	private void showTip(final String str) {
		// Empty or null messages show no toast.
		if (!TextUtils.isEmpty(str)) {
			Toast mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	/**
	 * Runs the keyword search off the main thread and shows the results in a new adapter over a
	 * local list, so the shared list keeps its default rows for when the box is cleared.
	 */
	private class GetSearchTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private TrafficRecommendStreetModel recommendStreetModel;
		private ProgressDialog progressDialog;

		public GetSearchTask(Context context) {
			mContext = context;
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(mContext);

				progressDialog.setTitle("");
				progressDialog.setMessage("加载中");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show progress dialog
			if (!((Activity) mContext).isFinishing()
					&& !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			recommendStreetModel = TrafficRestService.getSearch(key);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The UI is left alone if the screen is finishing when the result arrives.
			if (!TrafficSearchActivity.this.isFinishing()) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Success needs errorCode "0"; an empty result still replaces the list with an
				// empty one and shows a "no info" toast.
				if (recommendStreetModel != null
						&& recommendStreetModel.getErrorCode().equals("0")) {
					List<RecommendStreetItem> list = new ArrayList<RecommendStreetItem>();
					if (recommendStreetModel.getData() != null
							&& recommendStreetModel.getData().size() > 0) {
						// 添加标题
						TrafficRecommendStreetModel model = new TrafficRecommendStreetModel();
						RecommendStreetItem it = model.new RecommendStreetItem();
						it.setType(3);
						it.setName("搜索结果");
						list.add(it);

						for (RecommendStreetItem item : recommendStreetModel
								.getData()) {
							item.setType(1);
							list.add(item);
						}
					} else {
						Toast.makeText(mContext, "暂无此街道路况信息!",
								Toast.LENGTH_SHORT).show();
					}

					adapter = new TrafficSearchAdapter(mContext, list,
							R.layout.traffic_search_item);
					listView.setAdapter(adapter);

					// The keyboard is hidden once results are shown.
					searchEdt.requestFocus();
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdt.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					Toast.makeText(mContext, "加载失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Loads recommended and favorite streets one after the other on a background thread, then
	 * rebuilds the shared list and both caches on the main thread.
	 */
	private class GetTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private TrafficRecommendStreetModel recommendStreetModel;
		private TrafficRecommendStreetModel favoriteStreetModel;
		private ProgressDialog progressDialog;

		public GetTask(Context context) {
			mContext = context;
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(mContext);

				progressDialog.setTitle("");
				progressDialog.setMessage("加载中");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show progress dialog
			if (!((Activity) mContext).isFinishing()
					&& !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			recommendStreetModel = TrafficRestService.getRecommendStreet();
			// The user id is passed as text; its value comes from the shared Constant.
			favoriteStreetModel = TrafficRestService.getFavoriteStreet(""+ Constant.userId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!TrafficSearchActivity.this.isFinishing()) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// All three lists are cleared first, so running the task again does not duplicate
				// rows.
				list.clear();
				favoriteList.clear();
		        recommendList.clear();
				if (favoriteStreetModel != null
						&& favoriteStreetModel.getData() != null
						&& favoriteStreetModel.getData().size() > 0) {
					// 添加标题
					TrafficRecommendStreetModel model = new TrafficRecommendStreetModel();
					RecommendStreetItem it = model.new RecommendStreetItem();
					it.setType(3);
					it.setName("收藏道路");
					list.add(it);
					// Each favorite goes into the cache and into list as type 2.
					for (RecommendStreetItem item : favoriteStreetModel.getData()) {
						favoriteList.add(item);
						item.setType(2);
						list.add(item);
					}
				}
				if (recommendStreetModel != null
						&& recommendStreetModel.getData() != null
						&& recommendStreetModel.getData().size() > 0) {
					// 添加标题
					TrafficRecommendStreetModel model = new TrafficRecommendStreetModel();
					RecommendStreetItem it = model.new RecommendStreetItem();
					it.setType(3);
					it.setName("推荐道路");
					list.add(it);
					for (RecommendStreetItem item : recommendStreetModel
							.getData()) {
						recommendList.add(item);
						item.setType(1);
						list.add(item);
					}
				}

				// A new adapter over list replaces whatever was shown before.
				adapter = new TrafficSearchAdapter(mContext, list,
						R.layout.traffic_search_item);
				listView.setAdapter(adapter);
			}
		}
	}
}
