/*
 * Shows nearby traffic reports as a list or as map markers, runs hands-free playback through a
 * player service and a polling service, and lets the user compose and submit a report. A location
 * fix starts GetTrafficListTask. Its JSON is parsed into mTrafficModelList, marked read against
 * the local database and drawn as map overlays, while a background thread keeps polling for an
 * unread count that returns as a broadcast banner. Playback state comes in through PollingReceiver
 * broadcasts and goes out as STOP_PLAY and UPDATE_DATA_LIST broadcasts. The upload popup records
 * speech, converts and uploads it, uploads up to three photos, then calls getLocation with
 * isSubmitTraffic set so that SubmitTrafficTask posts the whole report.
 */
package com.example.citytraffic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.example.citytraffic.R;
import com.example.citytraffic.adapter.TrafficAdapter;
import com.example.citytraffic.database.TrafficDataBase;
import com.example.citytraffic.http.TrafficRestService;
import com.example.citytraffic.model.TrafficModel;
import com.example.citytraffic.uitl.widget.MyDragListener;
import com.example.citytraffic.uitl.widget.MyDragView;
import com.example.citytraffic.uitl.widget.ScrollTextView;
import com.example.citytraffic.util.TrafficFileUtil;
import com.example.citytraffic.util.TrafficIflyJsonParser;
import com.example.citytraffic.util.TrafficImageUtil;
import com.example.citytraffic.util.TrafficMediaPlayerManager;
import com.example.citytraffic.util.TrafficUtil;
import com.example.mylib.base.BaseActivity;
import com.example.mylib.base.Constant;
import com.example.mylib.base.DialogHelper;
import com.example.mylib.base.StaticMethod;
import com.example.util.BaiduMapUtil;
import com.example.util.DensityUtil;
import com.example.util.LogUtill;
import com.example.util.MD5HashUtil;
import com.example.util.SharedprefUtil;
import com.example.util.SystemUtil;
import com.example.views.PullToRefreshBaseView;
import com.example.views.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.theotino.sztv.mp3encode.Mp3EncodeThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for the toolbar, map zoom and bottom buttons; onClick
 * dispatches on view id.
 */
public class TrafficVoiceActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Bounding box for previewed and uploaded images: getBitmap and uploadImage shrink pictures so
	 * that neither side exceeds 720 by 1280 pixels.
	 */
	private static final int IMAGE_SIZE_WIDTH = 720;
	private static final int IMAGE_SIZE_HEIGHT = 1280;
	private Context mContext;
	private Toast mToast;
	// 按钮选取图片
	private final int GET_IMAGE_FROM_CAMERA = 1;
	/**
	 * Request code whose result is decoded at a sample size of 16 into Constant.roadMap in
	 * onActivityResult.
	 */
	private final int GET_IMAGE_FROM_FILE = 2;
	private final int GET_VIDEO_FROM_CAMERA = 3;
	private final int GET_VIDEO_FROM_FILE = 4;
	/**
	 * Message codes switched on by mUploadHandler; the two image codes and the two audio codes
	 * must stay distinct because one handler reads all four.
	 */
	private final int UPLOAD_IMAGE_SUCCESS = 22;
	/**
	 * Message code for mHandler that re-runs getLocation and so reloads the list; it is posted
	 * with a 300 ms delay after a stop-play broadcast.
	 */
	private final int GET_RESET_LOCATION = 100;
	private final int UPLOAD_IMAGE_FAILED = 23;
	private final int UPLOAD_AUDIO_SUCCESS = 41;
	private final int UPLOAD_AUDIO_FAILED = 42;
	private final int DIALOG_SELECT_IMAGE = 12;
	private final int DIALOG_SELECT_VIDEO = 23;
	private final int DIALOG_PLZ_LOGIN_FIRST = 56;
	private final int DIALOG_STOP_AUTOPLAY = 57;
	/**
	 * Location client made by startLocation for the locate button; each press replaces it, and
	 * onDestroy stops it.
	 */
	protected LocationClient mLocClient;
	private Button mBackButton;
	private Button mChangeModeButton;
	private Button mSearchButton;
	private RelativeLayout mChatTipLayout;
	private RelativeLayout mMapLayout;
	protected MapView mMapView;
	private MyDragView dragview;
	private Button mloactionButton;
	private Button mDecreaseButton;
	private Button mIncreaseButton;
	private BaiduMap mBaiduMap;
	private RelativeLayout mListLayout;
	private PullToRefreshListView mPullToRefreshListView;
	private Button mPlayBtn;
	private Button mUploadBtn;
	private View mFootView;
	private ListView mListView;
	private LinearLayout mNoDataLayout;
	private View head_ad;
	private ScrollTextView head_ad_text;

	private ScrollTextView mChatTipView;

	/**
	 * Items shown by both the list and the map; parseTrafficData replaces its contents in place,
	 * the adapter holds this same instance, and getIndex searches it.
	 */
	private List<TrafficModel> mTrafficModelList;
	private TrafficAdapter mTrafficAdapter;
	private GetTrafficListTask mGetTrafficListTask;
	/**
	 * Marker icons built once in initMapView, one per ICONS entry and indexed by category minus
	 * one; bdOther is the fallback icon.
	 */
	private BitmapDescriptor[] bds = null;
	private BitmapDescriptor bdOther = null;
	/**
	 * Error code from the latest parse; parseTrafficData and parseUnreadCount both write it, and
	 * code 4 is handled as an empty result rather than a failure.
	 */
	private int mErrorCode;
	/**
	 * Decides whether GetTrafficListTask and SubmitTrafficTask show a blocking progress dialog; it
	 * is cleared again once that dialog is dismissed.
	 */
	private boolean mNeedDialog;
	/**
	 * True shows the map layout and false the list; findView starts in list mode and right_btn
	 * toggles it.
	 */
	private boolean isShowMap = true;
	private BaiduMapUtil mapUtil;
	/**
	 * Read once in onCreate from the "wurao" preference; it selects the fourth argument sent with
	 * list and unread requests.
	 */
	private boolean wuraoState = true;
	private SharedPreferences share;
	private InfoWindow pop = null;
	private View mPopView;
	private TextView mPopViewContent;
	private Button mPopPlayButton;
	private BDLocation bdLocation;
	/**
	 * Coordinates used for unread polling and report submission; they start at fixed defaults and
	 * are overwritten by location fixes and ACTION_POLLING_MAP broadcasts.
	 */
	private double mLongitude = 120.591546;
	private double mLatitude = 31.306656;
	private Overlay mLocationOverlay, mOverlay = null;
	/**
	 * Last map centre recorded by the map status listener below.
	 */
	private double mLat;
	private double mLon;
	private GeoCoder mSearch;
	private MyLocationData locData;
	/**
	 * Comma-separated category numbers rebuilt in onResume from seven preference switches and sent
	 * with every list and unread request.
	 */
	private String cate = "";
	/**
	 * True while hands-free broadcast is on. onCreate and the play button set it, stopMedia and
	 * stopPollingService clear it, and it selects the play-button artwork.
	 */
	private boolean isAutoPlayByCar;
	/**
	 * Set through setPlayItemFlag; a pull-to-refresh or a banner tap checks it, broadcasts
	 * STOP_PLAY and clears it.
	 */
	private boolean isPlayItem = false;
	/**
	 * Baseline id for unread polling. The first successful list parse takes it from max_id, a
	 * banner tap replaces it with new_last_id, and onDestroy empties it so the next parse sets it
	 * again.
	 */
	private String last_id = "";
	private String new_last_id = "";
	/**
	 * Gate for map-driven reloads and marker popups: false while hands-free broadcast holds the
	 * map, true after stopMedia or stopPollingService.
	 */
	private boolean isCanDragMap = false;
	/**
	 * Becomes true when a list request finishes; the play and upload buttons ignore taps until
	 * then.
	 */
	private boolean isGetDataEnd = false;
	/**
	 * Handler bound to the main thread, so the delayed reload it runs can touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == GET_RESET_LOCATION) {
				mLocationFlag = true;
				getLocation();
			}
		};
	};
	protected boolean mLocationFlag = true;
	private PollingReceiver pollingReceiver;
	private RelativeLayout oprationLayout;
	private RelativeLayout textLayout;
	private LinearLayout voiceLayout;
	private LinearLayout cameraLayout;
	private View voicePoint;
	private View cameraPoint;
	private Button textbtn;
	private Button voicebtn;
	private Button camerabtn;
	private Button sendbtn;
	private EditText input;
	private ImageView voiceTip;
	private ImageView imgTip;
	private RelativeLayout meTimeLayout;
	private ImageButton meDelete;
	private TextView meTopTime;
	private TextView meTopTip;
	private View leftVolume;
	private View rightVolume;

	private ImageButton meVoicebtn;
	private ImageView imagebtn1;
	private ImageButton imageDelete1;
	private ImageView imagebtn2;
	private ImageButton imageDelete2;
	private ImageView imagebtn3;
	private ImageButton imageDelete3;

	private View popVoidView;
	private Uri mImageUri;
	private String mFilePathString;
	/**
	 * Upload popup; it is set to null whenever the popup closes, which lets showPopWindow and the
	 * submit path test it.
	 */
	private PopupWindow popWin;
	/**
	 * Working copy of played records from the database; initPlayedTrafficList appends to it and
	 * removes each entry when it matches a list item.
	 */
	private List<TrafficModel> playedList = new ArrayList<TrafficModel>();
	private TrafficDataBase trafficDB;

	private int MAPTAG = 0;
	private TrafficMediaPlayerManager playerManager;
	private SpeechRecognizer iatRecognizer;
	private RecognizerListener recognizerListener;
	private ProgressDialog mProgressDialog;
	private Timer timer;
	private Mp3EncodeThread mp3EncodeThread;
	/**
	 * Broadcast actions registered in registerReceiver and handled in PollingReceiver; the strings
	 * must match the ones the senders use.
	 */
	public static final String ACTION_POLLING_MAP = "com.wxlz.lanzhoutv.ACTION_POLLING_MAP";
	public static final String ACTION_STOP_POLLING_PLAY = "com.wxlz.lanzhoutv.ACTION_STOP_POLLING_PLAY";
	public static final String ACTION_STOP_MEDIA = "com.wxlz.lanzhoutv.ACTION_STOP_MEDIA_PLAY";
	/**
	 * Loop flag for PollingThread; onDestroy clears it, and the thread exits after its current
	 * sleep.
	 */
	private boolean isRun = true;
	private String check_chat_url_title = "";
	private String check_chat_url_content = "";
	/**
	 * Seconds between unread polls; it starts at 30 and is replaced by refresh_seconds on each
	 * successful list parse.
	 */
	private int refreshTime = 30;
	/**
	 * Stop-broadcast dialog cached by onCreateDialog, so repeated drag events reuse one instance.
	 */
	AlertDialog dialog = null;
	// 处理图片和音频上传的结果
	private Handler mUploadHandler = new Handler() {
		// Each branch first dismisses the progress dialog opened before the work began; success
		// branches then update the popup, and failure branches show a toast.
		public void handleMessage(Message msg) {
			if (msg.what == UPLOAD_IMAGE_FAILED) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				showTip("图片处理失败，请重试！");
			} else if (msg.what == UPLOAD_IMAGE_SUCCESS) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// The message carries the remote URL; the thumbnail itself is decoded from the
				// local file behind mImageUri.
				String imgurl = (String) msg.obj;
				setUploadImageBg(imgurl);
			} else if (msg.what == UPLOAD_AUDIO_SUCCESS) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// The uploaded audio URL becomes part of the report fields that SubmitTrafficTask
				// reads.
				voiceUrl = (String) msg.obj;
				voicePoint.setVisibility(View.VISIBLE);
				sendbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_uploadbutton_selector));
				imgTip.setVisibility(View.INVISIBLE);
				hideSoftInput(input);
				// Same check as the send button, so a finished audio upload submits the report at
				// once when voice or text exists; a photo alone only shows imgTip.
				if (isHasVoice
						|| (content != null && !"".equals(content))
						|| isHasImg1) {
					if (isHasVoice
							|| (content != null && !"".equals(content))
							|| !isHasImg1) {
						isSubmitTraffic = true;
						getLocation();
					} else {
						imgTip.setVisibility(View.VISIBLE);
					}
				}
			} else if (msg.what == UPLOAD_AUDIO_FAILED) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				showTip("音频处理失败，请重试！");
				// A failure clears all recording state so the user can record again.
				resetAudio();
			}
		}
	};
	/**
	 * Slots for up to three uploaded photos: each flag says whether its slot holds an image, and
	 * each URL is the remote address sent with the report.
	 */
	private boolean isHasImg1 = false;
	private boolean isHasImg2 = false;
	private boolean isHasImg3 = false;
	private String imgUrl1;
	private String imgUrl2;
	private String imgUrl3;
	private boolean isVoiceShow = true;
	private boolean isCameraShow = true;
	/**
	 * True once a recording is finished; together with typed text it decides whether the send
	 * button looks enabled.
	 */
	private boolean isHasVoice = false;
	private boolean isPlayVoice = false;
	private String voicePath;
	private String voiceUrl;
	/**
	 * Whole seconds recorded, counted by timeHandler ticks; resetAudio sets it back to 0.
	 */
	private int voiceSeconds = 0;
	private String voiceStr = "";
	private String content;
	/**
	 * Report category sent with the submission and passed to the player; resetAudio and each new
	 * recording set it to 0, and only 0 shows the live second count.
	 */
	private int catetype = 0;
	/**
	 * Time of the last finger release on the mic button; on the next press it becomes the gap
	 * since that release, for the 500 ms check.
	 */
	private long dtime;
	/**
	 * One-shot flag: when getLocation sees it set, it submits the report instead of locating and
	 * then clears it.
	 */
	private boolean isSubmitTraffic = false;
	/**
	 * Set by the 30-second cap or by a recognizer error, so the next finger release resets the
	 * voice flags instead of marking a recording as done.
	 */
	private boolean isTimeOut = false;
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 is the one-second tick from startTimer; what 1 carries a conversion result in
			// arg1.
			LogUtill.i("timeHandler msg.what:" + msg.what);
			if (msg.what == 0) {
				voiceSeconds++;
				if (catetype == 0) {
					meTopTime.setText(voiceSeconds + "\"");
				}
				// Recording is capped at 30 seconds. Example: after 30 one-second ticks
				// voiceSeconds is 30, so the panel switches to its recorded look, listening stops
				// and the timer is cancelled.
				if (voiceSeconds >= 30) {
					isTimeOut = true;
					isHasVoice = true;
					if (voiceSeconds != 0) {
						meTopTime.setVisibility(View.VISIBLE);
					}
					meTimeLayout.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_bg_notime));
					leftVolume.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_left_volume));
					rightVolume.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.traffic_upload_voice_right_volume));

					if (iatRecognizer.isListening()) {
						iatRecognizer.stopListening();
						timer.cancel();
					}

				}
			} else if (msg.what == 1) {
				int result = msg.arg1;
				// 0 means the conversion succeeded, and the file at voicePath is uploaded; any
				// other value is reported as an audio failure.
				if (result == 0) {
					LogUtill.i("转码成功！");
					uploadAudio(voicePath);
				} else {
					LogUtill.i("转码失败！");
					mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
				}
			}
		};
	};
	private Handler playerHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtill.i("playerHandler msg.what:" + msg.what);
			// PLAYER_PLAY plays voicePath, PLAYER_STOP stops, and PLAYER_COMPLETE reports the end of
			// playback, with type 0 resetting the play icon.
			if (msg.what == TrafficMediaPlayerManager.PLAYER_PLAY) {
				playerManager.play(voicePath, catetype);

			} else if (msg.what == TrafficMediaPlayerManager.PLAYER_STOP) {
				playerManager.stop();
			} else if (msg.what == TrafficMediaPlayerManager.PLAYER_COMPLETE) {
				int type = msg.arg1;
				// Only type 0, the catetype used for recordings, resets the play icon.
				if (type == 0) {
					isPlayVoice = false;
					meVoicebtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_play));
				}
			}
		}
	};
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// The trimmed text is stored in content, which the send checks, the popup toggles and
			// SubmitTrafficTask read.
			content = input.getText().toString().trim();
			// The send button looks enabled when there is text or a recording; whitespace-only
			// input counts as empty because of the trim.
			if ((content != null && !"".equals(content)) || isHasVoice) {
				sendbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_uploadbutton_selector));
				imgTip.setVisibility(View.INVISIBLE);
			} else {
				sendbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_sendbutton_unenabled));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};
	private View.OnClickListener popOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// A tap on the empty area around the popup hides the keyboard and closes the popup;
			// the dismiss listener then resets photo and audio state.
			if (id == R.id.traffic_upload_voice_void) {
				hideSoftInput(input);
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
			} else if (id == R.id.traffic_upload_voicebtn) {
				// The voice button toggles between the recording panel and the text field after
				// closing the camera panel. With text present the voice dot shows, and the camera
				// dot hides unless a photo slot is filled.
				isCameraShow = false;
				cameraLayout.setVisibility(View.GONE);
				textLayout.setVisibility(View.VISIBLE);
				oprationLayout.setVisibility(View.GONE);
				camerabtn.setBackgroundDrawable(getResources().getDrawable(  
						R.drawable.traffic_upload_camera_unpressed));
				if ((content != null && !"".equals(content))) {
					voicePoint.setVisibility(View.VISIBLE);
					if (!isHasImg1 && !isHasImg2 && !isHasImg3) {
						cameraPoint.setVisibility(View.GONE);
					}
				}
				if (isVoiceShow) {
					isVoiceShow = false;
					voicebtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_unpressed));
					voiceLayout.setVisibility(View.GONE);
					voiceTip.setVisibility(View.GONE);
					input.setVisibility(View.VISIBLE);
					showSoftInput(input);
				} else {
					isVoiceShow = true;
					voiceLayout.setVisibility(View.VISIBLE);
					voiceTip.setVisibility(View.VISIBLE);
					input.setVisibility(View.INVISIBLE);
					hideSoftInput(input);

					voicebtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_keyboard));
				}
			} else if (id == R.id.traffic_text) {
				// The text button runs the same toggle as the voice button, except that it hides
				// textLayout and shows the operation layout.
				isCameraShow = false;
				cameraLayout.setVisibility(View.GONE);
				textLayout.setVisibility(View.GONE);
				oprationLayout.setVisibility(View.VISIBLE);
				camerabtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_camera_unpressed));
				if ((content != null && !"".equals(content))) {
					voicePoint.setVisibility(View.VISIBLE);
					if (!isHasImg1 && !isHasImg2 && !isHasImg3) {
						cameraPoint.setVisibility(View.GONE);
					}
				}
				if (isVoiceShow) {
					isVoiceShow = false;
					voicebtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_unpressed));
					voiceLayout.setVisibility(View.GONE);
					voiceTip.setVisibility(View.GONE);
					input.setVisibility(View.VISIBLE);
					showSoftInput(input);
				} else {
					isVoiceShow = true;
					voiceLayout.setVisibility(View.VISIBLE);
					voiceTip.setVisibility(View.VISIBLE);
					input.setVisibility(View.INVISIBLE);
					hideSoftInput(input);

					voicebtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_keyboard));
				}

			} else if (id == R.id.traffic_upload_camerabtn) {
				// The camera button toggles the photo panel against the keyboard and turns voice
				// mode off; textLayout is first made visible and then hidden again, so it ends up
				// hidden.
				isVoiceShow = false;
				voiceLayout.setVisibility(View.GONE);
				textLayout.setVisibility(View.VISIBLE);
				voiceTip.setVisibility(View.GONE);
				voicebtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_voice_unpressed));

				if ((content != null && !"".equals(content))) {
					cameraPoint.setVisibility(View.VISIBLE);
					if (!isHasVoice) {
						voicePoint.setVisibility(View.GONE);
					}
				}
				textLayout.setVisibility(View.GONE);
				if (isCameraShow) {
					isCameraShow = false;
					camerabtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_camera_unpressed));
					cameraLayout.setVisibility(View.GONE);
					input.setVisibility(View.VISIBLE);
					showSoftInput(input);
				} else {
					isCameraShow = true;
					input.setVisibility(View.INVISIBLE);
					hideSoftInput(input);
					cameraLayout.setVisibility(View.VISIBLE);
					camerabtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_keyboard));
				}

			} else if (id == R.id.traffic_upload_sendbtn) {
				// Example: a photo with no text and no voice passes the outer check but fails the
				// inner one, so imgTip appears and nothing is sent. With text or voice,
				// getLocation runs in submit mode. With nothing at all, the tap does nothing.
				hideSoftInput(input);
				if (isHasVoice
						|| (content != null && !"".equals(content))
						|| isHasImg1) {
					if (isHasVoice
							|| (content != null && !"".equals(content))
							|| !isHasImg1) {
						isSubmitTraffic = true;
						getLocation();
					} else if (!isHasVoice && isHasImg1) {
						imgTip.setVisibility(View.VISIBLE);
					}
				}
			} else if (id == R.id.traffic_upload_voice_me_delete) {
				// Deleting the recording stops playback if it is running and clears all recording
				// state.
				if (isHasVoice) {
					stop();
					resetAudio();
				}
			} else if (id == R.id.traffic_upload_image_img1
					|| id == R.id.traffic_upload_image_img2
					|| id == R.id.traffic_upload_image_img3) {

				// mFilePathString reaches captureImage only as the MediaStore title; the photo's
				// location is the returned URI, kept in mImageUri.
				mFilePathString = Constant.DOWNLOAD_DIR + "/"
						+ System.currentTimeMillis() + ".jpg";

				try {
					Uri takePhotoUri = captureImage(
							TrafficVoiceActivity.this,
							GET_IMAGE_FROM_CAMERA,
							mFilePathString,
							"Image capture by camera for "
									+ getResources().getString(
											R.string.city_app_name));
					if (takePhotoUri != null) {
						mImageUri = takePhotoUri;
					}
				} catch (Exception e) {
					// A failure to insert the MediaStore row or to launch the camera ends here
					// with a storage toast.
					Toast.makeText(TrafficVoiceActivity.this,
							"存储打开失败，请确认SD卡是否安装正确", Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.traffic_upload_image_delete1) {
				// Deleting slot 1 shifts later photos left. Example: A, B, C become B, C and an
				// empty, re-enabled slot 3; A, B become B and an empty slot 2 with slot 3 hidden;
				// A alone empties slot 1 and hides slot 2.
				Drawable noimagedrawable = getResources().getDrawable(
						R.drawable.traffic_upload_image_noimg);
				Bitmap noimagebitmap = convertDrawable2BitmapSimple(noimagedrawable);

				if (isHasImg2) {
					Bitmap bitmap = convertDrawable2BitmapSimple(imagebtn2
							.getDrawable());
					imagebtn1.setImageBitmap(bitmap);
					imgUrl1 = imgUrl2;
					if (isHasImg3) {
						imgUrl2 = imgUrl3;
						imgUrl3 = null;
						Bitmap bitmap2 = convertDrawable2BitmapSimple(imagebtn3
								.getDrawable());
						imagebtn2.setImageBitmap(bitmap2);
						isHasImg3 = false;
						imagebtn3.setImageBitmap(noimagebitmap);
						imagebtn3.setEnabled(true);
						imageDelete3.setVisibility(View.GONE);
					} else {
						isHasImg2 = false;
						imgUrl2 = null;
						imagebtn2.setImageBitmap(noimagebitmap);
						imagebtn2.setEnabled(true);
						imageDelete2.setVisibility(View.GONE);
						imagebtn3.setVisibility(View.GONE);
					}
				} else {
					isHasImg1 = false;
					imgUrl1 = null;
					imagebtn1.setImageBitmap(noimagebitmap);
					imagebtn1.setEnabled(true);
					imageDelete1.setVisibility(View.GONE);
					imagebtn2.setVisibility(View.GONE);
					cameraPoint.setVisibility(View.GONE);
				}
			} else if (id == R.id.traffic_upload_image_delete2) {
				// Deleting slot 2 moves slot 3 into it when slot 3 is filled; otherwise slot 2
				// empties and slot 3 is hidden.
				Drawable noimagedrawable = getResources().getDrawable(
						R.drawable.traffic_upload_image_noimg);
				Bitmap noimagebitmap = convertDrawable2BitmapSimple(noimagedrawable);

				if (isHasImg3) {
					imgUrl2 = imgUrl3;
					imgUrl3 = null;
					Bitmap bitmap2 = convertDrawable2BitmapSimple(imagebtn3
							.getDrawable());
					imagebtn2.setImageBitmap(bitmap2);
					isHasImg3 = false;
					imagebtn3.setImageBitmap(noimagebitmap);
					imagebtn3.setEnabled(true);
					imageDelete3.setVisibility(View.GONE);
				} else {
					isHasImg2 = false;
					imgUrl2 = null;
					imagebtn2.setImageBitmap(noimagebitmap);
					imagebtn2.setEnabled(true);
					imageDelete2.setVisibility(View.GONE);
					imagebtn3.setVisibility(View.GONE);
				}
			} else if (id == R.id.traffic_upload_image_delete3) {
				// Nothing follows slot 3, so it is just cleared and re-enabled.
				Drawable noimagedrawable = getResources().getDrawable(
						R.drawable.traffic_upload_image_noimg);
				Bitmap noimagebitmap = convertDrawable2BitmapSimple(noimagedrawable);
				isHasImg3 = false;
				imgUrl3 = null;
				imagebtn3.setImageBitmap(noimagebitmap);
				imagebtn3.setEnabled(true);
				imageDelete3.setVisibility(View.GONE);
			}
		}
	};
	private View.OnTouchListener popOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent mevent) {

			int id = v.getId();
			// Press-and-hold recording: a press starts recognition and the second timer, and a
			// release stops them. Returning false leaves the event to the button's own handling.
			if (id == R.id.traffic_upload_voice_me_cbutton) {
				if (!SystemUtil
						.checkNetworkConnectionState(TrafficVoiceActivity.this)) {
					StaticMethod.showToastShort(TrafficVoiceActivity.this,
							"网络不可用，不能进行上传");
				} else {
					if (mevent.getAction() == MotionEvent.ACTION_DOWN) {
						// dtime still holds the last release time, so subtracting yields the gap.
						// Example: a release at 10,000 ms and a press at 10,300 ms give 300, which
						// is not over 500, so no recording starts. The very first press compares
						// against 0 and passes.
						dtime = System.currentTimeMillis() - dtime;
						if (!isHasVoice && dtime > 500) {
							catetype = 0;
							meTopTime.setText("0\"");
							meTopTime.setVisibility(View.VISIBLE);
							meTopTip.setVisibility(View.INVISIBLE);
							meDelete.setVisibility(View.INVISIBLE);
							// The recognizer is created here if onCreate did not create it.
							if (null == iatRecognizer) {
								initIatRecognizer();
							}
							iatRecognizer.startListening(recognizerListener);
							startTimer();
						}
					} else if (mevent.getAction() == MotionEvent.ACTION_UP) {
						dtime = System.currentTimeMillis();
						// A timeout or error has already ended the session, so the release only
						// clears the flags.
						if (isTimeOut) {
							isTimeOut = false;
							isHasVoice = false;
						} else {
							// A normal release marks the recording as done and stops listening;
							// conversion and upload start from the recognizer's final onResult.
							if (!isHasVoice) {
								isHasVoice = true;
								if (voiceSeconds != 0) {
									meTopTime.setVisibility(View.VISIBLE);
								}
								meTimeLayout.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.traffic_upload_voice_bg_notime));
								leftVolume
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.traffic_upload_voice_left_volume));
								rightVolume
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.traffic_upload_voice_right_volume));
								if (iatRecognizer.isListening()) {
									iatRecognizer.stopListening();
									timer.cancel();
								}
							} else {
								// A release while a recording already exists clears isHasVoice
								// again.
								isHasVoice = false;
							}
						}
					}
				}
			}
			return false;
		}
	};

	/**
	 * Marker artwork for categories 1 to 7 in order; initMapView turns each entry into a
	 * descriptor at the same index.
	 */
	private static final int[] ICONS = { R.drawable.traffic_map_icon_changtong,
			R.drawable.traffic_map_icon_shigu,
			R.drawable.traffic_map_icon_yongdu,
			R.drawable.traffic_map_icon_guanzhi,
			R.drawable.traffic_map_icon_shigong,
			R.drawable.traffic_map_icon_luzhang,
			R.drawable.traffic_map_icon_yujing };
	/**
	 * Chat tip state from check_chat_open and check_chat_url, set by parseTrafficData or
	 * initChatView.
	 */
	private int chatflag = -1;
	private String chatUrl = "";
	/**
	 * When a map move finishes, stores the new centre in mLat and mLon and asks mSearch to
	 * reverse-geocode it.
	 */
	BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {

		@Override
		public void onMapStatusChangeStart(MapStatus status) {
		}

		@Override
		public void onMapStatusChange(MapStatus status) {
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus status) {
			LatLng latLng = status.target;
			mLat = latLng.latitude;
			mLon = latLng.longitude;
			Log.e("lat", "" + mLat);
			Log.e("lon", "" + mLon);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The database must be open before findView, because findView's location request leads to
		// parseTrafficData, which reads played records from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_voice_activity);
		mContext = this;
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		share = StaticMethod.getSharedPreferences(this);
		wuraoState = share.getBoolean("wurao", true);

		trafficDB = new TrafficDataBase(this);
		trafficDB.open();
		findView();
		initView();
		// The receiver, both services, the recognizer and the unread polling thread start only
		// when a network is present; otherwise doCheck's dialog finishes the activity.
		if (doCheck()) {
			registerReceiver();
			// 开启车载播报后台服务
			Intent intent = new Intent(this, TrafficPlayerService.class);
			startService(intent);
			Intent intent1 = new Intent(this, TrafficPollingService.class);
			startService(intent1);
			// Hands-free broadcast starts on, so the play button shows its active artwork.
			isAutoPlayByCar = true;
			resetNavigationBG();
			initIatRecognizer();
			new PollingThread().start();
		}
	}

	/**
	 * Marks list items read when their id matches a played record from the database. Each match
	 * removes that record from playedList, so it marks at most one item, and the scan stops once
	 * playedList is empty. Example: items 7, 8, 9 with played 9 and 3 mark item 9 and leave 3 in
	 * playedList.
	 */
	private void initPlayedTrafficList() {
		List<TrafficModel> list = trafficDB.getAllTraffics();
		if (null != list && list.size() > 0) {
			playedList.addAll(list);
		}
		if (playedList.size() > 0) {
			int size = mTrafficModelList.size();
			for (int i = 0; i < size; i++) {
				TrafficModel mmodel = mTrafficModelList.get(i);
				int psize = playedList.size();
				if (psize <= 0) {
					break;
				}
				for (int n = 0; n < psize; n++) {
					TrafficModel pmodel = playedList.get(n);
					if (mmodel.getId().equals(pmodel.getId())) {
						mmodel.setRead(true);
						playedList.remove(n);
						break;
					}
				}
			}
		}
	}

	/**
	 * A positive un_read_count is rebroadcast as UNREAD_COUNT, which PollingReceiver shows as the
	 * banner; zero, a non-zero error code or a parse error shows nothing. The call also overwrites
	 * mErrorCode.
	 */
	private void parseUnreadCount(String jsonString) {
		JSONObject o = null;
		try {
			o = new JSONObject(jsonString);
			mErrorCode = o.getInt("errorCode");
			if (mErrorCode == 0) {
				int un_read_count = o.getJSONObject("data").getInt(
						"un_read_count");
				if (un_read_count > 0) {
					Intent intent = new Intent(
							"com.wxlz.lanzhoutv.UNREAD_COUNT");
					intent.putExtra("count", un_read_count + "");
					sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public setter for isPlayItem; a pull-to-refresh or a banner tap reads it and clears it.
	 */
	public void setPlayItemFlag(boolean flag) {
		isPlayItem = flag;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map is hidden while the screen is paused and shown again in onResume.
		mMapView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		mMapView.setVisibility(View.VISIBLE);
		MAPTAG = 0;
		LogUtill.i("TrafficVoiceActivity onResume");
		// cate is rebuilt on every resume so that settings changes apply to the next request.
		// Example: with only shigu and yongdu on it becomes "2,3," and the trailing comma is cut,
		// giving "2,3"; with every switch off it stays empty.
		cate = "";
		boolean enabledChangtong = share.getBoolean("changtong", true);
		if (enabledChangtong) {
			cate += "1,";
		}

		boolean enabledShigu = share.getBoolean("shigu", true);
		if (enabledShigu) {
			cate += "2,";
		}

		boolean enabledYongdu = share.getBoolean("yongdu", true);
		if (enabledYongdu) {
			cate += "3,";
		}

		boolean enabledGuanzhi = share.getBoolean("guanzhi", true);
		if (enabledGuanzhi) {
			cate += "4,";
		}

		boolean enabledShigong = share.getBoolean("shigong", true);
		if (enabledShigong) {
			cate += "5,";
		}

		boolean enabledZhangai = share.getBoolean("zhangai", true);
		if (enabledZhangai) {
			cate += "6,";
		}

		boolean enabledYujing = share.getBoolean("yujing", true);
		if (enabledYujing) {
			cate += "7,";
		}

		if (cate.contains(",")) {
			cate = cate.substring(0, cate.length() - 1);
		}
		LogUtill.i("TrafficVoiceActivity cate:" + cate);
		super.onResume();
	}

	private void findView() {
		mBackButton = (Button) findViewById(R.id.left_btn);
		mChangeModeButton = (Button) findViewById(R.id.right_btn);
		mSearchButton = (Button) findViewById(R.id.traffic_voice_search_button);
		mMapLayout = (RelativeLayout) findViewById(R.id.traffic_voice_road_map_layout);
		mChatTipLayout = (RelativeLayout) findViewById(R.id.traffic_voice_chat);
		mChatTipView=(ScrollTextView) findViewById(R.id.traffic_voice_chat_text);
		mMapView = (MapView) findViewById(R.id.traffic_voice_road_map);
		dragview = (MyDragView) findViewById(R.id.traffic_voice_road_map_dragview);
		mloactionButton = (Button) findViewById(R.id.traffic_voice_road_map_loaction);
		mDecreaseButton = (Button) findViewById(R.id.traffic_voice_road_map_decrease);
		mIncreaseButton = (Button) findViewById(R.id.traffic_voice_road_map_increase);
		un_read_count_text = (TextView) findViewById(R.id.un_read_count_text);
		// Tapping the unread banner moves the polling baseline to the newest id seen, stops
		// single-item playback, and reloads the list after 300 ms.
		un_read_count_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					last_id = new_last_id;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isPlayItem) {
					isPlayItem = false;
					Intent intent = new Intent("com.wxlz.lanzhoutv.STOP_PLAY");
					sendBroadcast(intent);
				}
				mHandler.sendEmptyMessageDelayed(GET_RESET_LOCATION, 300);
				un_read_count_text.setVisibility(View.GONE);
			}
		});
		mListLayout = (RelativeLayout) findViewById(R.id.traffic_voice_road_list_layout);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.traffic_voice_road_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		if (mListView.getHeaderViewsCount() > 0)
			mListView.removeHeaderView(head_ad);
		if (mListView.getFooterViewsCount() > 0)
			mListView.removeFooterView(mFootView);
		mListView.setDivider(getResources().getDrawable(R.drawable.line));
		mFootView = LayoutInflater.from(this).inflate(
				R.layout.traffic_voice_list_footview, null);
		// The footer and the ad header are attached before the adapter is set further down.
		mListView.addFooterView(mFootView);
		head_ad = LayoutInflater.from(this).inflate(R.layout.traffic_head_ad,
				null);
		head_ad_text = (ScrollTextView) head_ad.findViewById(R.id.head_ad);
		// Tapping the scrolling header text stops hands-free broadcast.
		head_ad_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				stopMedia();
				resetNavigationBG();
			}
		});
		mListView.addHeaderView(head_ad);
		mNoDataLayout = (LinearLayout) findViewById(R.id.no_data);
		mPlayBtn = (Button) findViewById(R.id.traffic_voice_play);
		mUploadBtn = (Button) findViewById(R.id.traffic_voice_upload);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;
		dragview.setVisibility(View.VISIBLE);
		isCanDragMap = false;
		// Map setup has to come before getLocation, which uses mapUtil.
		initMapView();

		// First load: the fix moves the map and starts GetTrafficListTask for that point.
		getLocation();

		mTrafficModelList = new ArrayList<TrafficModel>();
		mTrafficAdapter = new TrafficAdapter(this, mTrafficModelList);
		mListView.setAdapter(mTrafficAdapter);
		mPopView = getLayoutInflater().inflate(R.layout.traffic_map_pop, null);
		mPopViewContent = (TextView) mPopView
				.findViewById(R.id.traffic_pop_content);
		mPopPlayButton = (Button) mPopView
				.findViewById(R.id.traffic_pop_voice_play);
		// The screen opens in list mode.
		isShowMap = false;
		changeButtomBg();
	}

	private void initMapView() {
		bds = new BitmapDescriptor[ICONS.length];
		for (int i = 0; i < ICONS.length; i++) {
			bds[i] = BitmapDescriptorFactory
					.fromResource(ICONS[i]);
		}
		bdOther = BitmapDescriptorFactory
				.fromResource(R.drawable.traffic_map_icon_other);
		Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.traffic_map_icon_other);
		// yOffset is the negative icon height, so info windows open above the marker. Example: a
		// 48-pixel-high icon gives -48. The bitmap is recycled because only its height was needed.
		yOffset = iconBitmap.getHeight() * -1;
		iconBitmap.recycle();
		mapUtil = new BaiduMapUtil();
		mMapView = mapUtil.init(mMapView);
		mBaiduMap = mMapView.getMap();
		// A map move reloads the list for the new centre only while free dragging is allowed,
		// which is after hands-free broadcast has stopped.
		mapUtil.setChangeListener(new BaiduMapUtil.MapChangeListener() {

			@Override
			public void onMapStatusStart(MapStatus status) {
			}

			@Override
			public void onMapStatusFinish(MapStatus status) {
				if (!isCanDragMap) {
					return;
				}
				double lat = status.target.latitude;
				double lon = status.target.longitude;
				mNeedDialog = false;
				mGetTrafficListTask = new GetTrafficListTask();
				mGetTrafficListTask.execute("" + lat, "" + lon, cate);
			}
		});

		// A marker tap carries the TrafficModel that initOverlay stored in the marker's extra
		// bundle under "data".
		mapUtil.setMarkerClickListener(new BaiduMapUtil.MarkerClickListener() {

			@Override
			public void OnMarkerClickListener(Bundle bundle, double dlat,
					double dlng) {
				if (!isCanDragMap) {
					return;
				}
				final TrafficModel model = (TrafficModel) bundle
						.getSerializable("data");
				setText(mPopViewContent, model.getContent());
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						stopMedia();
						resetNavigationBG();
						Intent intent = new Intent(mContext,TrafficDetailNewActivity.class);
						intent.putExtra("TrafficModel", model);
						startActivity(intent);
					}
				};
				// Tapping the info window stops hands-free broadcast and opens
				// TrafficDetailNewActivity for this model.
				mBaiduMap.showInfoWindow(new InfoWindow(BitmapDescriptorFactory
						.fromView(mPopView), new LatLng(dlat, dlng), yOffset,
						listener));
				mPopPlayButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles single-item playback. Stopping broadcasts STOP_PLAY. Starting
						// stops the polling service but not current audio, then sends a one-item
						// UPDATE_DATA_LIST broadcast with the normal play type.
						if (model.isPlay()) {
							model.setPlay(false);
							Intent intent = new Intent("com.wxlz.lanzhoutv.STOP_PLAY");
							sendBroadcast(intent);
						} else {
							model.setPlay(true);
							stopPollingService();
							resetNavigationBG();
							Intent intent = new Intent("com.wxlz.lanzhoutv.UPDATE_DATA_LIST");
							intent.putExtra("PLAY_TYPE", TrafficPlayerService.PLAY_TYPE_NORMAL);
							ArrayList<TrafficModel> list = new ArrayList<TrafficModel>();
							list.add(model);
							intent.putExtra("data", list);
							sendBroadcast(intent);
						}

					}
				});
			}

			private void setText(TextView popViewContent, String content) {
				popViewContent.setText(content);
			}
		});

		mapUtil.setMapClickListener(new BaiduMapUtil.MapClickListener() {

			@Override
			public void onMapClick(double dlat, double dlng) {
				// Tapping empty map closes any open info window.
				mBaiduMap.hideInfoWindow();
			}
		});
	}

	/**
	 * Returns false and shows a non-cancelable dialog when there is no network; both buttons
	 * finish the activity, one of them after opening system settings.
	 */
	private boolean doCheck() {
		if (!SystemUtil.checkNetworkConnectionState(this)) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setCancelable(false);
			ad.setTitle(R.string.tip);
			ad.setMessage(R.string.sztv_no_network);
			ad.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							TrafficVoiceActivity.this.finish();
						}
					});
			ad.setNegativeButton(R.string.settings,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_SETTINGS);
							startActivity(intent);
							TrafficVoiceActivity.this.finish();
						}
					});
			ad.show();
			return false;
		}
		return true;
	}

	/**
	 * Works in two modes. With isSubmitTraffic set, it consumes the flag and posts the report
	 * using the coordinates already held. Otherwise it requests a fix and reloads the list there.
	 * The locate button is made unclickable here and re-enabled when a fix arrives.
	 */
	private void getLocation() {
		if (mloactionButton != null)
			mloactionButton.setClickable(false);
		if (isSubmitTraffic) {
			isSubmitTraffic = false;
			mNeedDialog = false;
			SubmitTrafficTask submitTrafficTask = new SubmitTrafficTask();
			submitTrafficTask.execute();
		} else {
			mapUtil.getLocationClient(new BaiduMapUtil.LocationListener() {
				@Override
				public void onReceiveLocation(double dlat, double dlng) {
					mloactionButton.setClickable(true);				
					mLatitude = dlat;
					mLongitude = dlng;
					// The fix is also copied into the shared fields Constant.lat and Constant.lng.
					Constant.lat = mLatitude;
					Constant.lng = mLongitude;
					// address comes from the location_city preference, with the given default, and
					// SubmitTrafficTask sends it.
					address = SharedprefUtil.get(mContext,
							"location_city", "101190401");					
					// A latitude of 0 counts as no fix: the map moves to the default coordinates
					// and no list is requested.
					if (dlat != 0) {
						mapUtil.moveTo(mLatitude, mLongitude);
						mNeedDialog = false;
						mGetTrafficListTask = new GetTrafficListTask();
						mGetTrafficListTask.execute("" + mLatitude, ""
								+ mLongitude, cate);
					} else {
						mLatitude = 31.306656;
						mLongitude = 120.591546;
						mapUtil.moveTo(mLatitude, mLongitude);					
					}
					mapUtil.showLocation(dlat, dlng);
				}
			});
		}
	}

	private void initView() {
		mBackButton.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
		mChangeModeButton.setOnClickListener(this);
		mIncreaseButton.setOnClickListener(this);
		mDecreaseButton.setOnClickListener(this);
		mloactionButton.setOnClickListener(this);
		mChatTipLayout.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		mUploadBtn.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include the ad header, so the header count is subtracted, and
				// taps on the header or footer fall outside the range and are ignored. Example:
				// with one header, position 3 opens item 2.
				int headcount = mListView.getHeaderViewsCount();
				if (position - headcount >= 0
						&& position - headcount < mTrafficModelList.size()) {
					stopMedia();
					resetNavigationBG();
					TrafficModel model = mTrafficModelList.get(position
							- headcount);
					Intent intent = new Intent(mContext, TrafficDetailNewActivity.class);
					intent.putExtra("TrafficModel", model);
					startActivity(intent);
				}
			}
		});

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull-to-refresh stops single-item playback and reloads through the
						// location handler after 300 ms; GetTrafficListTask ends the refresh
						// spinner when it finishes.
						if (isPlayItem) {
							isPlayItem = false;
							Intent intent = new Intent(
									"com.wxlz.lanzhoutv.STOP_PLAY");
							sendBroadcast(intent);
						}
						mHandler.sendEmptyMessageDelayed(GET_RESET_LOCATION,
								300);
					}
				});
		dragview.setMyDragListener(new MyDragListener() {

			@Override
			public void onDragEvent(MotionEvent event) {
				// Dragging the overlay that covers the map during hands-free broadcast asks
				// whether to stop it; onCreateDialog builds that same dialog for any id.
				showDialog(DIALOG_STOP_AUTOPLAY);
			}
		});
	}

	/**
	 * Shows one of the list and map layouts according to isShowMap, then refreshes the
	 * bottom-button artwork to match.
	 */
	private void changeButtomBg() {
		if (isShowMap) {
			mChangeModeButton
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_rightbtn_list));
			mListLayout.setVisibility(View.GONE);
			mMapLayout.setVisibility(View.VISIBLE);
			resetNavigationBG();
		} else {
			mChangeModeButton
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_rightbtn_map));
			mListLayout.setVisibility(View.VISIBLE);
			mMapLayout.setVisibility(View.GONE);
			resetNavigationBG();
		}
	}

	/**
	 * Redraws every marker from mTrafficModelList; an empty list returns early and leaves the old
	 * markers. A non-numeric coordinate throws NumberFormatException, which parseTrafficData's
	 * catch absorbs, so the later markers are not drawn.
	 */
	private void initOverlay() {
		if (mTrafficModelList == null || mTrafficModelList.isEmpty()) {
			return;
		}
		mBaiduMap.clear();
		for (int i = 0; i < mTrafficModelList.size(); i++) {
			TrafficModel model = mTrafficModelList.get(i);
			double longitude = Double.parseDouble(model.getBaidu_lng());
			double latitude = Double.parseDouble(model.getBaidu_lat());
			LatLng latLng = new LatLng(latitude, longitude);
			// Categories 1 to 7 use bds[0] to bds[6]; anything below gets the generic icon.
			int index = model.getCate() - 1;
			if (index >= 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", model);
				OverlayOptions ooA = new MarkerOptions().position(latLng).icon(
						bds[index]).extraInfo(bundle);
				mBaiduMap.addOverlay(ooA);

			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", model);
				OverlayOptions ooA = new MarkerOptions().position(latLng).icon(
						bdOther).extraInfo(bundle);
				mBaiduMap.addOverlay(ooA);
			}

		}
	}

	private int yOffset;
	private TextView un_read_count_text;

	/**
	 * Fetches the list for the latitude, longitude and cate given as three string parameters, and
	 * applies the result on the main thread.
	 */
	class GetTrafficListTask extends AsyncTask<String, Integer, String> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(TrafficVoiceActivity.this, "",
						"正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// An exception leaves the empty string, which onPostExecute reads as a network
			// failure.
			String responseString = "";
			try {
				LogUtill.i("GetTrafficListTask start to get traffic list");
				// The wurao preference selects "5" or null as the fourth argument; the fifth is
				// "2" here and "1" in the unread task.
				if (wuraoState) {
					responseString = TrafficRestService.getTrafficList("" + params[0], "" + params[1], "" + params[2], "5", "2");
				} else {
					responseString = TrafficRestService.getTrafficList("" + params[0], "" + params[1], "" + params[2], null, "2");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (mNeedDialog && dialog.isShowing()) {
					mNeedDialog = false;
					dialog.dismiss();
				}
				// Ends any pull-to-refresh spinner whatever the outcome.
				mPullToRefreshListView.onRefreshComplete();
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				if ("".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
				} else {
					parseTrafficData(result);
					// Outcomes: errorCode 4 stays SUCCESS but shows the no-data layout and a
					// toast. Any other non-zero code is DATA_ERROR. Code 0 with no items is
					// NO_DATA, which shows the no-data layout and then its own toast below.
					if (mErrorCode != 0) {
						if (mErrorCode != 4) {
							backCode = Constant.NetworkFeedback.DATA_ERROR;
						}
					} else if (mTrafficModelList != null
							&& mTrafficModelList.size() == 0) {
						backCode = Constant.NetworkFeedback.NO_DATA;
						mNoDataLayout.setVisibility(View.VISIBLE);
						if (mListView.getFooterViewsCount() != 0) {
							mListView.removeFooterView(mFootView);
						}
					}
				}
				if (backCode == Constant.NetworkFeedback.SUCCESS) {
					if (mErrorCode != 4) {
						mNoDataLayout.setVisibility(View.GONE);
						if (mListView.getFooterViewsCount() == 0) {
							mListView.addFooterView(mFootView);
						}
					} else {
						mNoDataLayout.setVisibility(View.VISIBLE);
						if (mListView.getFooterViewsCount() != 0) {
							mListView.removeFooterView(mFootView);
						}
						StaticMethod.showToastShort(TrafficVoiceActivity.this,
								"没有搜索到相关路况数据");
					}
				} else {
					// 数据出错或网络出错提示
					StaticMethod.showToastShort(TrafficVoiceActivity.this,
							backCode.getValue());
				}
			}
			// Set even after cancellation, so the play and upload buttons unlock once the first
			// request ends either way.
			isGetDataEnd = true;
			mTrafficAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Calls the same endpoint in unread mode with last_id as the baseline; its visible effect is
	 * the broadcast sent from parseUnreadCount.
	 */
	private class GetUnreadCountTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				LogUtill.i("GetUnreadCountTask start to get traffic list");
				if (wuraoState) {
					result = TrafficRestService.getTrafficList("" + params[0], "" + params[1], "" + params[2], "5", "1", last_id);
				} else {
					result = TrafficRestService.getTrafficList("" + params[0], "" + params[1], "" + params[2], null, "1", last_id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				if ("".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
				} else {
					parseUnreadCount(result);
					if (mErrorCode != 0) {
						if (mErrorCode != 4) {
							backCode = Constant.NetworkFeedback.DATA_ERROR;
						}
					} else if (mTrafficModelList != null
							&& mTrafficModelList.size() == 0) {
						backCode = Constant.NetworkFeedback.NO_DATA;
					}
				}
				if (backCode == Constant.NetworkFeedback.SUCCESS) {
				}
			}
		}
	}

	/**
	 * Clears the list first, so any parse failure leaves it empty. On errorCode 0 it reads the
	 * chat tip fields, the refresh interval and the items, then marks read items, updates the
	 * unread baseline and redraws markers, in that order.
	 */
	private void parseTrafficData(String jsonString) {
		mTrafficModelList.clear();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
			mErrorCode = jsonObject.getInt("errorCode");
			if (mErrorCode == 0) {
				JSONObject dataObject = jsonObject
						.getJSONObject("data");
				chatflag = dataObject
						.getInt("check_chat_open");
				String chatmsg = dataObject
						.getString("check_chat_msg");
				chatUrl = dataObject
						.getString("check_chat_url");
				check_chat_url_title = dataObject
						.getString("check_chat_url_title");
				check_chat_url_content = dataObject
						.getString("check_chat_url_content");
				refreshTime = dataObject
						.getInt("refresh_seconds");
				LogUtill.i("voice parseTrafficData chatUrl:" + chatUrl);
				if (chatmsg != null && !"".equals(chatmsg)) {
					mChatTipView.setText(chatmsg);
					head_ad_text.setText(chatmsg);
				}
				// The tip shows when chat is open (flag 1) or a message exists; with neither, the
				// tip hides and the ad header is removed from the list.
				if (chatflag == 1) {
					mChatTipLayout.setVisibility(View.VISIBLE);
				} else {
					if (chatmsg != null && !"".equals(chatmsg)) {
						mChatTipLayout.setVisibility(View.VISIBLE);
					} else {
						mChatTipLayout.setVisibility(View.GONE);
						mListView.removeHeaderView(head_ad);
					}
				}
				String jsonArray = dataObject
						.getString("list");
				// Gson maps the list JSON onto TrafficModel fields; an empty array adds nothing.
				Gson gson = new Gson();
				List<TrafficModel> list = gson.fromJson(jsonArray,
						new TypeToken<List<TrafficModel>>() {
						}.getType());
				mTrafficModelList.addAll(list);
				initPlayedTrafficList();
				// The first parse, or the first parse after onDestroy emptied last_id, fixes the
				// baseline; later parses only stage max_id in new_last_id until the banner is
				// tapped.
				if (last_id != null && last_id.length() == 0) {
					last_id = dataObject.getString("max_id");
				} else {
					new_last_id = dataObject
							.getString("max_id");
				}
				LogUtill.i("voice parseTrafficData list size:"
						+ mTrafficModelList.size());
				initOverlay();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts an empty MediaStore image row titled with path and asks the camera to write into its
	 * URI, so on success that URI holds the photo; the result arrives in onActivityResult under
	 * requestCode.
	 */
	private Uri captureImage(Activity activity, int requestCode, String path,
			String description) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, path);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		Uri imageUri = activity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		activity.startActivityForResult(intent, requestCode);
		return imageUri;
	}

	/**
	 * Ignores id: every request builds or reuses the single stop-broadcast dialog. Close stops
	 * playback, unlocks map scrolling and removes the drag overlay; continue only dismisses the
	 * dialog.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		default:
			if (dialog == null) {
				builder.setTitle("提示");
				builder.setMessage("是否关闭随车播报功能？");
				builder.setCancelable(false);
				builder.setPositiveButton("关闭",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								stopMedia();
								mBaiduMap.getUiSettings().setScrollGesturesEnabled(true);
								dragview.setVisibility(View.GONE);
								isCanDragMap = true;
								resetNavigationBG();
							}
						});
				builder.setNegativeButton("继续",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				dialog = builder.create();
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
			return dialog;
		}
	}

	/**
	 * 解析图片的路径
	 */
	private String parseImgPath(Uri uri) {
		// Returns null for a null URI; otherwise TrafficImageUtil resolves the file path.
		String path = null;
		if (null != uri) {
			path = TrafficImageUtil.getPath(mContext, uri);
		}
		return path;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK results are handled.
		if (resultCode == RESULT_OK) {
			String url = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// These options are used only by the GET_IMAGE_FROM_FILE decode, where width and
			// height each shrink to a sixteenth.
			opts.inSampleSize = 16;
			if (requestCode == GET_IMAGE_FROM_CAMERA) {
				boolean isValid = false;
				// When the result carries a URI, that URI replaces mImageUri and is used directly;
				// otherwise the file behind the URI made by captureImage is checked.
				if (null != intent && null != intent.getData()) {
					// 图片来自相册
					LogUtill.i("upload image 111");
					mImageUri = intent.getData();
					url = parseImgPath(intent.getData());
					isValid = true;
				} else {
					// 来自照相机
					LogUtill.i("upload image 222");
					try {
						String temp = parseImgPath(mImageUri);
						LogUtill.i("upload image temp=" + temp);
						if (!TextUtils.isEmpty(temp)) {
							File f = new File(temp);
							if (f.exists()) {
								// A zero-length file means nothing was written, so its MediaStore
								// row is deleted and nothing is uploaded.
								if (f.length() == 0) {
									getContentResolver().delete(mImageUri,
											null, null);
								} else {
									url = temp;
									isValid = true;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (isValid) {
					LogUtill.i("upload image local url:" + url);
					// uploadImage works in the background and reports through mUploadHandler,
					// where setUploadImageBg fills the next free slot.
					uploadImage(url);
					mFilePathString = null;
					resetBitmap();
				}
			} else if (requestCode == GET_IMAGE_FROM_FILE) {
				if (intent != null && intent.getData() != null) {
					mImageUri = intent.getData();
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(
								getContentResolver().openInputStream(mImageUri),
								null, opts);
						resetBitmap();
						// The decoded bitmap goes into the shared Constant.roadMap under
						// roadImage, after the older entries are recycled.
						Constant.roadMap.put("roadImage", bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Needs mImageUri; without it, failure is reported at once. Otherwise a background thread
	 * recompresses the file in place to fit 720 by 1280, uploads it signed with the user id, and
	 * posts the returned URL or a failure.
	 */
	private void uploadImage(final String path) {
		if (mImageUri == null) {
			mUploadHandler.sendEmptyMessage(UPLOAD_IMAGE_FAILED);
		} else {
			mProgressDialog = ProgressDialog.show(this, null, "正在处理，请稍后...");
			mProgressDialog.setCancelable(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = TrafficImageUtil.getCompressImage(path,
							IMAGE_SIZE_WIDTH, IMAGE_SIZE_HEIGHT);
					TrafficFileUtil.saveImageFile(bitmap, path);
					// The file name keeps its leading slash. Example: /sdcard/a/123.jpg gives
					// /123.jpg.
					String filename = path.substring(path.lastIndexOf("/"));
					String result = TrafficRestService.uploadFile(filename,
							Constant.userId + "", "image", "traffic",
							MD5HashUtil.sign(Constant.userId + ""), path);

					LogUtill.i("uploadImage result:" + result);
					// Only a parsable response with errorCode 0 returns early with success; every
					// other path falls through to the failure message.
					if (result != null && !"".equals(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int errorcode = jsonObject.getInt("errorCode");
							if (errorcode == 0) {
								String imgurl = jsonObject
										.getJSONObject("data").getString("url");
								Message msg = mUploadHandler
										.obtainMessage(UPLOAD_IMAGE_SUCCESS);
								msg.obj = imgurl;
								mUploadHandler.sendMessage(msg);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					mUploadHandler.sendEmptyMessage(UPLOAD_IMAGE_FAILED);
				}
			}).start();
		}
	}

	/**
	 * Same flow as uploadImage for the converted audio file, without compression and without
	 * opening its own dialog; the handler dismisses the dialog that onResult opened.
	 */
	private void uploadAudio(final String path) {
		if (path == null) {
			mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {

					LogUtill.i("uploadAudio path:filename" + path);
					String filename = path.substring(path.lastIndexOf("/"));

					String result = TrafficRestService.uploadFile(filename, Constant.userId + "", "audio", "traffic",
							MD5HashUtil.sign(Constant.userId + ""),path);

					LogUtill.i("uploadAudio result:" + result + "filename" + filename + "sign" + MD5HashUtil.sign(Constant.userId + ""));

					if (result != null && !"".equals(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int errorcode = jsonObject.getInt("errorCode");
							if (errorcode == 0) {
								String url = jsonObject
										.getJSONObject("data").getString("url");
								Message msg = mUploadHandler
										.obtainMessage(UPLOAD_AUDIO_SUCCESS);
								msg.obj = url;
								mUploadHandler.sendMessage(msg);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
				}
			}).start();
		}
	}

	/**
	 * Puts a newly uploaded photo into the first empty slot, using the local file for the
	 * thumbnail and the remote URL for submission. The slot is disabled so taps no longer open the
	 * camera, and its delete button appears; filling slot 2 reveals slot 3. With all three slots
	 * full, or when the file fails to decode, nothing changes.
	 */
	public void setUploadImageBg(String imgurl) {
		if (imgurl != null && !"".equals(imgurl) && mImageUri != null) {
			String localpath = parseImgPath(mImageUri);
			Bitmap bitmap = null;
			if (localpath != null) {
				bitmap = getBitmap(localpath);
				if (bitmap == null) {
					LogUtill.i("getBitmap bitmap is null (path=" + localpath
							+ ")");
				}
			}
			if (bitmap != null) {
				if (!isHasImg1) {
					imgUrl1 = imgurl;
					imagebtn1.setImageBitmap(bitmap);
					imagebtn1.setEnabled(false);
					imageDelete1.setVisibility(View.VISIBLE);
					isHasImg1 = true;
				} else if (!isHasImg2) {
					imgUrl2 = imgurl;
					imagebtn2.setImageBitmap(bitmap);
					imagebtn2.setEnabled(false);
					imageDelete2.setVisibility(View.VISIBLE);
					isHasImg2 = true;
					imagebtn3.setVisibility(View.VISIBLE);
				} else if (!isHasImg3) {
					imgUrl3 = imgurl;
					imagebtn3.setImageBitmap(bitmap);
					imagebtn3.setEnabled(false);
					imageDelete3.setVisibility(View.VISIBLE);
					isHasImg3 = true;
				}
				if (isHasImg1 || isHasImg2 || isHasImg3) {
					cameraPoint.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 获取文件bitmap
	 */
	private Bitmap getBitmap(String url) {
		// Returns null with a toast for an empty path, an empty file, an unrecognised format or
		// any exception.
		Bitmap bitmap = null;
		FileInputStream picStream = null;
		if (url == null || url.equals("")) {
			DialogHelper.showToast(this, "没有选择任何图片");
			return bitmap;
		}
		Bitmap bitmap2 = null;
		try {
			picStream = new FileInputStream(url);
			if (picStream.available() == 0) {
				DialogHelper.showToast(this, "图片数据无效");
				return bitmap2;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions and consumes the stream, so the stream is
			// reopened for the second decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(picStream, null, opts);
			opts.inJustDecodeBounds = false;
			if (opts.outWidth < 0 || opts.outHeight < 0) {
				DialogHelper.showToast(getBaseContext(), "上传图片的类型必须是GIF,PNG,JPG格式");
				return bitmap2;
			}
			// The sample size comes from the longer side against its limit. Example: 3000 by 2000
			// gives ceil(3000/720) = 5; 1080 by 1920 gives ceil(1920/1280) = 2; images within 720
			// by 1280 keep 1.
			int sampleSize = 1;
			if (opts.outWidth > IMAGE_SIZE_WIDTH
					|| opts.outHeight > IMAGE_SIZE_HEIGHT) {
				if (opts.outWidth >= opts.outHeight) {
					sampleSize = (int) Math.ceil(opts.outWidth
							/ (float) IMAGE_SIZE_WIDTH);
				} else {
					sampleSize = (int) Math.ceil(opts.outHeight
							/ (float) IMAGE_SIZE_HEIGHT);
				}
			}
			opts.inSampleSize = sampleSize;
			picStream.close();
			picStream = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(picStream, null, opts);
		} catch (Exception e) {
			DialogHelper.showToast(this, "图片错误");
			LogUtill.e("载入图片出错 err:" + e.getMessage());
			if (bitmap2 != null) {
				bitmap.recycle();
			}
			return bitmap2;
		} finally {
			if (picStream != null) {
				try {
					picStream.close();
				} catch (Exception ex) {
					DialogHelper.showToast(this, ex.getMessage());
				}
			}
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		// Zoom is read before dispatch for the zoom buttons. Example: at zoom 18 zoom-in is still
		// allowed, while at 18.5 the maximum toast shows; zoom-out needs a zoom above 10.
		float zoomLevel = mBaiduMap.getMapStatus().zoom;
		int id = v.getId();
		if (id == R.id.traffic_voice_road_map_loaction) {
			DialogHelper.showToast(this, "正在更新您的位置，请稍后...");
			startLocation();
		} else if (id == R.id.traffic_voice_road_map_increase) {
			if (zoomLevel <= 18) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
				mIncreaseButton.setEnabled(true);
			} else {
				DialogHelper.showToast(mContext, "已经放至最大！");
			}

		} else if (id == R.id.traffic_voice_road_map_decrease) {
			if (zoomLevel > 10) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
				mDecreaseButton.setEnabled(true);
			} else {
				DialogHelper.showToast(mContext, "已经缩至最小！");
			}

		} else if (id == R.id.road_upload_layout_get_image_layout) {
			showDialog(DIALOG_SELECT_IMAGE);
		} else if (id == R.id.road_upload_layout_get_video_layout) {
			showDialog(DIALOG_SELECT_VIDEO);
		} else if (id == R.id.left_btn)  {//返回
			finish();
		} else if (id == R.id.traffic_voice_chat) {
			stopMedia();
			resetNavigationBG();
		} else if (id == R.id.traffic_voice_search_button) {
			stopMedia();
			resetNavigationBG();
			Intent intent = new Intent(this, TrafficSearchActivity.class);
			startActivity(intent);
		} else if (id == R.id.right_btn) {
			// Switches between list and map mode.
			isShowMap = !isShowMap ? true : false;
			changeButtomBg();
		} else if (id == R.id.traffic_voice_play) {
			// Play is ignored until the first list request finishes, and on fast double taps. It
			// toggles hands-free broadcast: off through stopMedia; on by stopping any single item,
			// restarting the polling service, locking map scrolling and showing the drag overlay.
			if(!isGetDataEnd){
				return;
			}
			if (TrafficUtil.isFastDoubleClick()) {
				return;
			} else {
				if (isAutoPlayByCar) {
					stopMedia();
				} else {
					Intent intent = new Intent("com.wxlz.lanzhoutv.STOP_PLAY");
					sendBroadcast(intent);
					Intent intent1 = new Intent(this, TrafficPollingService.class);
					startService(intent1);
					isAutoPlayByCar = true;
					mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);
					dragview.setVisibility(View.VISIBLE);
					isCanDragMap = false;
				}
				resetNavigationBG();
			}
		} else if (id == R.id.traffic_voice_upload) {
			// Starting a report stops hands-free broadcast first, even when the tap is then
			// ignored because the list has not loaded or isLogin returns false.
			if (isAutoPlayByCar) {
				stopMedia();
				resetNavigationBG();
			}
			if(!isGetDataEnd){
				return;
			}
			if (isLogin()) {
				showPopWindow(this);
			}
		}
	}

	/**
	 * Picks the bottom-button artwork from two switches, map or list mode and whether hands-free
	 * broadcast is on, which gives four play-button variants.
	 */
	public void resetNavigationBG() {
		if (isShowMap) {
			mUploadBtn
					.setBackgroundResource(R.drawable.traffic_voice_upload_button_bg);
			if (isAutoPlayByCar) {
				mPlayBtn
						.setBackgroundResource(R.drawable.traffic_voice_play_focus);
			} else {
				mPlayBtn
						.setBackgroundResource(R.drawable.traffic_voice_play_start_button_bg);
			}
		} else {
			mUploadBtn
					.setBackgroundResource(R.drawable.traffic_voice_upload_button_bg_list);
			if (isAutoPlayByCar) {
				mPlayBtn
						.setBackgroundResource(R.drawable.traffic_voice_play_focus_list);
			} else {
				mPlayBtn
						.setBackgroundResource(R.drawable.traffic_voice_play_start_button_bg_list);
			}
		}
	}

	// 注册广播接受器对象
	private void registerReceiver() {
		// Registers one receiver for the three player-state actions, the unread count and this
		// class's three actions; onDestroy unregisters it.
		pollingReceiver = new PollingReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.wxlz.lanzhoutv.PLAYER_STATE_STARTED");
		intentFilter
				.addAction("com.wxlz.lanzhoutv.PLAYER_STATE_STOPED");
		intentFilter
				.addAction("com.wxlz.lanzhoutv.PLAYER_STATE_COMPLETED");
		intentFilter
				.addAction("com.wxlz.lanzhoutv.UNREAD_COUNT");
		intentFilter
				.addAction(TrafficVoiceActivity.ACTION_POLLING_MAP);
		intentFilter
				.addAction(TrafficVoiceActivity.ACTION_STOP_POLLING_PLAY);
		intentFilter.addAction(TrafficVoiceActivity.ACTION_STOP_MEDIA);
		registerReceiver(pollingReceiver, intentFilter);
	}

	/**
	 * Reads the chat tip fields from intent extras. Unlike parseTrafficData, any flag other than 0
	 * shows the tip, including the default -1 when the extra is missing.
	 */
	private void initChatView(Intent intent) {
		chatflag = intent.getIntExtra("check_chat_open", -1);
		String chatmsg = intent.getStringExtra("check_chat_msg");
		chatUrl = intent.getStringExtra("check_chat_url");
		LogUtill.i("parseRoadData chatUrl:" + chatUrl);
		if (chatmsg != null && !"".equals(chatmsg)) {
			mChatTipView.setText(chatmsg);
			head_ad_text.setText(chatmsg);
		}
		if (chatflag != 0) {
			mChatTipLayout.setVisibility(View.VISIBLE);
		} else {
			if (chatmsg != null && !"".equals(chatmsg)) {
				mChatTipLayout.setVisibility(View.VISIBLE);
			} else {
				mChatTipLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns the list position of the item with the same id, or -1 for a null model, an empty
	 * list or no match.
	 */
	private int getIndex(TrafficModel model) {
		if (model != null&&mTrafficModelList != null && mTrafficModelList.size() > 0) {
			for (int i = 0; i < mTrafficModelList.size(); i++) {
				TrafficModel tmp = mTrafficModelList.get(i);
				if (tmp.getId().equals(model.getId())) {
					return i;
				}
			}
		}
		return -1;
	}

	private class PollingReceiver extends BroadcastReceiver {

		/**
		 * Player-state actions update the matching list item by id and redraw the adapter; models
		 * that are not in the current list are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TrafficVoiceActivity.ACTION_POLLING_MAP.equals(action)) {
				if (!isFinishing()) {
					// Location pushed by broadcast updates the coordinates used for unread polls
					// and submissions; an empty address keeps the old one.
					double lat = intent.getDoubleExtra("lat", 0.0);
					double lng = intent.getDoubleExtra("lng", 0.0);
					String str = intent.getStringExtra("address");
					Constant.lat = lat;
					Constant.lng = lng;
					mLatitude = lat;
					mLongitude = lng;
					LogUtill.i("traffic address:" + str);
					if (str != null && !"".equals(str)) {
						address = str;
					}
				}
			} else if (TrafficVoiceActivity.ACTION_STOP_POLLING_PLAY
					.equals(action)) {
				// Stops the polling service but leaves the current item playing.
				if (!isFinishing()) {
					stopPollingService();
					resetNavigationBG();
				}
			} else if (TrafficVoiceActivity.ACTION_STOP_MEDIA
					.equals(action)) {
				if (!isFinishing()) {
					stopMedia();
					resetNavigationBG();
				}
			} else if ("com.wxlz.lanzhoutv.PLAYER_STATE_COMPLETED"
					.equals(action)) {
				TrafficModel model = (TrafficModel) intent
						.getSerializableExtra("TrafficModel");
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
			}  else if ("com.wxlz.lanzhoutv.PLAYER_STATE_STOPED"
					.equals(action)) {
				TrafficModel model = (TrafficModel) intent
						.getSerializableExtra("TrafficModel");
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
			} else if ("com.wxlz.lanzhoutv.PLAYER_STATE_STARTED"
					.equals(action)) {
				TrafficModel model = (TrafficModel) intent
						.getSerializableExtra("TrafficModel");
				int position = getIndex(model);
				if (position != -1) {
					TrafficModel mmodel = mTrafficModelList.get(position);
					if (mmodel != null) {
						// A started item is also marked read, so the list shows it as played.
						mmodel.setPlay(true);
						mmodel.setRead(true);
					}
					if (mTrafficAdapter != null) {
						mTrafficAdapter.notifyDataSetChanged();
					}
				}
			} else if ("com.wxlz.lanzhoutv.UNREAD_COUNT"
					.equals(action)) {
				String count = intent.getStringExtra("count");
				// The banner text embeds the count string exactly as received.
				un_read_count_text.setText("您有" + count + "条新路况未读");
				un_read_count_text.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Starts an unread-count request every refreshTime seconds while isRun holds. Example: with
	 * refresh_seconds 45 from the server it sleeps 45,000 ms between requests; an interruption is
	 * only logged and the loop continues.
	 */
	private class PollingThread extends Thread {
		@Override
		public void run() {
			while (isRun) {
				GetUnreadCountTask getUnreadCountTask = new GetUnreadCountTask();
				getUnreadCountTask.execute("" + mLatitude, "" + mLongitude,cate);
				try {
					sleep(refreshTime*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onStop() {
		mToast.cancel();
		// Cancels any recognition in progress and the shared toast once the screen is no longer
		// visible.
		if (iatRecognizer != null) {
			iatRecognizer.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Teardown order: playback and the polling service stop, the unread loop flag drops,
		// location stops, the receiver is unregistered, the shared played list is cleared, the
		// database closes, and both services are stopped.
		super.onDestroy();
		stopMedia();
		last_id = "";
		isRun = false;
		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (pollingReceiver != null) {
			unregisterReceiver(pollingReceiver);
		}
		TrafficPollingService.playedList.clear();
		if (trafficDB != null) {
			trafficDB.close();
			trafficDB = null;
		}
		Intent intent = new Intent(this, TrafficPlayerService.class);
		stopService(intent);
		Intent intent1 = new Intent(this, TrafficPollingService.class);
		stopService(intent1);
	}

	/**
	 * Ends hands-free broadcast completely: sends STOP_PLAY for the current audio, stops the
	 * polling service and frees the map for dragging. stopPollingService below does the same apart
	 * from the STOP_PLAY broadcast.
	 */
	public void stopMedia() {
		isAutoPlayByCar = false;
		Intent intent = new Intent("com.wxlz.lanzhoutv.STOP_PLAY");
		sendBroadcast(intent);
		Intent intent1 = new Intent(this, TrafficPollingService.class);
		stopService(intent1);
		mBaiduMap.getUiSettings().setScrollGesturesEnabled(true);
		dragview.setVisibility(View.GONE);
		isCanDragMap = true;
	}
	
	public void stopPollingService(){
		isAutoPlayByCar = false;
	    Intent intent1 = new Intent(this, TrafficPollingService.class);
		stopService(intent1);
		mBaiduMap.getUiSettings().setScrollGesturesEnabled(true);
		dragview.setVisibility(View.GONE);
		isCanDragMap = true;
	}
	
	/**
	 * Recycles every bitmap in the shared Constant.roadMap and empties the map, so none of them
	 * may be drawn after this call.
	 */
	public void resetBitmap(){
		Set<String> set = Constant.roadMap.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (Constant.roadMap.get(key) != null) {
				Constant.roadMap.get(key).recycle();
			}
		}
		Constant.roadMap.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key frees the picked-image bitmaps before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resetBitmap();	
		}
		return super.onKeyDown(keyCode, event);
	}

	private String address;
	
	/**
	 * Makes a new Timer for each recording: the first tick comes after 1 s and then one every 1 s,
	 * each posting what 0 to timeHandler. resetAudio, the 30-second cap, the final result or a
	 * finger release cancels it.
	 */
	private void startTimer() {
		timer = new Timer();
		TimerTask timeTask = new TimerTask() {
			@Override
			public void run() {
				timeHandler.sendEmptyMessage(0);
			}
		};
		timer.schedule(timeTask, 1000, 1000);
	}

	/**
	 * Builds a fresh upload popup each time: voice mode first, a new player manager bound to
	 * playerHandler, and the converted recording expected at AUDIO_DIR/iat.mp3. Dismissing it
	 * resets photos, text and recording and releases the player.
	 */
	private void showPopWindow(final Context context) {
		View view = getLayoutInflater().inflate(
				R.layout.traffic_upload_layout, null);
		isVoiceShow = true;
		isCameraShow = false;
		initPopView(view);
		initPopListener();
		playerManager = new TrafficMediaPlayerManager(this, playerHandler);
		voicePath = Constant.AUDIO_DIR + "/iat.mp3";
		popWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		popWin.setBackgroundDrawable(new ColorDrawable(0));
		popWin.setOutsideTouchable(true);
		popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWin.setTouchable(true);
		popWin.setFocusable(true);
		popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				hideSoftInput(input);
				resetImage();
				resetAudio();
				if (playerManager.isPlaying()) {
					playerManager.stop();
				}
				playerManager.release();
				playerManager = null;
				popWin = null;
			}
		});

		// popWin has just been created and is not showing, so it is shown centred over the window.
		if (popWin != null && !popWin.isShowing()) {
			popWin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
					0, 0);
		}
	}

	private void initPopView(View view) {
		popVoidView = view.findViewById(R.id.traffic_upload_voice_void);
		input = (EditText) view.findViewById(R.id.traffic_upload_input);
		voicebtn = (Button) view.findViewById(R.id.traffic_upload_voicebtn);
		voicePoint = view
				.findViewById(R.id.traffic_upload_voicebtn_point);
		textbtn = (Button) view.findViewById(R.id.traffic_text);
		camerabtn = (Button) view.findViewById(R.id.traffic_upload_camerabtn);
		cameraPoint = view
				.findViewById(R.id.traffic_upload_camerabtn_point);
		sendbtn = (Button) view.findViewById(R.id.traffic_upload_sendbtn);
		oprationLayout = (RelativeLayout) view
				.findViewById(R.id.traffic_upload_opration_layout);
		textLayout = (RelativeLayout) view
				.findViewById(R.id.traffic_text_layout);
		cameraLayout = (LinearLayout) view
				.findViewById(R.id.traffic_upload_camera_layout);
		voiceLayout = (LinearLayout) view
				.findViewById(R.id.traffic_upload_voice_layout);
		cameraLayout = (LinearLayout) view
				.findViewById(R.id.traffic_upload_camera_layout);
		meDelete = (ImageButton) view
				.findViewById(R.id.traffic_upload_voice_me_delete);
		meTopTip = (TextView) view
				.findViewById(R.id.traffic_upload_voice_me_tip);
		meTopTime = (TextView) view
				.findViewById(R.id.traffic_upload_voice_me_top_time);
		meTimeLayout = (RelativeLayout) view
				.findViewById(R.id.traffic_upload_voice_me_layout);
		meVoicebtn = (ImageButton) view
				.findViewById(R.id.traffic_upload_voice_me_cbutton);
		leftVolume = view
				.findViewById(R.id.traffic_upload_voice_left_volume_view);
		rightVolume = view
				.findViewById(R.id.traffic_upload_voice_right_volume_view);
		voiceTip = (ImageView) view
				.findViewById(R.id.traffic_upload_voice_tip);
		imgTip = (ImageView) view
				.findViewById(R.id.traffic_upload_image_tip);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		// Three square thumbnails share the width that remains after 30 dp. Example: on a
		// 1080-pixel screen where dip2px returns 90 for 30, each is (1080 - 90) / 3 = 330 pixels.
		int imgWidth = (screenWidth - DensityUtil.dip2px(this, 30)) / 3;

		imagebtn1 = (ImageView) view
				.findViewById(R.id.traffic_upload_image_img1);
		imagebtn1.getLayoutParams().width = imgWidth;
		imagebtn1.getLayoutParams().height = imgWidth;
		imageDelete1 = (ImageButton) view
				.findViewById(R.id.traffic_upload_image_delete1);
		imagebtn2 = (ImageView) view
				.findViewById(R.id.traffic_upload_image_img2);
		imagebtn2.getLayoutParams().width = imgWidth;
		imagebtn2.getLayoutParams().height = imgWidth;
		imageDelete2 = (ImageButton) view
				.findViewById(R.id.traffic_upload_image_delete2);
		imagebtn3 = (ImageView) view
				.findViewById(R.id.traffic_upload_image_img3);
		imagebtn3.getLayoutParams().width = imgWidth;
		imagebtn3.getLayoutParams().height = imgWidth;
		imageDelete3 = (ImageButton) view
				.findViewById(R.id.traffic_upload_image_delete3);
	}

	private void initPopListener() {
		// The mic button uses a touch listener for press-and-hold; every other popup control
		// shares popOnClickListener.
		input.addTextChangedListener(mTextWatcher);
		voicebtn.setOnClickListener(popOnClickListener);
		camerabtn.setOnClickListener(popOnClickListener);
		sendbtn.setOnClickListener(popOnClickListener);
		meDelete.setOnClickListener(popOnClickListener);
		meVoicebtn.setOnTouchListener(popOnTouchListener);
		imagebtn1.setOnClickListener(popOnClickListener);
		imageDelete1.setOnClickListener(popOnClickListener);
		imagebtn2.setOnClickListener(popOnClickListener);
		imageDelete2.setOnClickListener(popOnClickListener);
		imagebtn3.setOnClickListener(popOnClickListener);
		imageDelete3.setOnClickListener(popOnClickListener);
		popVoidView.setOnClickListener(popOnClickListener);
		textbtn.setOnClickListener(popOnClickListener);
	}

	/**
	 * 强制隐藏输入法键盘
	 */
	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 强制显示输入法键盘
	 */
	private void showSoftInput(View v) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(v, 0);
	}

	/**
	 * Drawable转换成Bitmap
	 */
	public static Bitmap convertDrawable2BitmapSimple(Drawable drawable) {
		// The drawable must be a BitmapDrawable or the cast throws; the returned bitmap is the one
		// backing the drawable, so recycling it affects the view that shows it.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		return bd.getBitmap();
	}

	/**
	 * Playback commands go through playerHandler, so player calls run on the main thread; stop
	 * posts only when something is playing.
	 */
	private void play() {
		playerHandler.sendEmptyMessage(TrafficMediaPlayerManager.PLAYER_PLAY);
	}

	private void stop() {
		if (playerManager.isPlaying()) {
			playerHandler.sendEmptyMessage(TrafficMediaPlayerManager.PLAYER_STOP);
		}
	}

	/**
	 * 初始化识别对象
	 */
	private void initIatRecognizer() {

		// Creates and configures the recognizer and its listener. The literal comparison below is
		// false, so sample_rate is set to 16000; raw audio is kept at AUDIO_DIR/iat.pcm.
		iatRecognizer = SpeechRecognizer.createRecognizer(this);
		String mEngineType = "iat";
		iatRecognizer.setParameter("cloud_grammar", null);
		iatRecognizer.setParameter("domain", mEngineType);
		if ("rate16k".equals("rate8k"))
			iatRecognizer.setParameter("sample_rate", "8000");
		else
			iatRecognizer.setParameter("sample_rate", "16000");
		iatRecognizer.setParameter("speech_timeout", "60000");
		iatRecognizer.setParameter("vad_eos", "3000");
		iatRecognizer.setParameter("asr_audio_path", Constant.AUDIO_DIR
				+ "/iat.pcm");

		recognizerListener = new RecognizerListener() {

			@Override
			public void onVolumeChanged(int volume) {
				LogUtill.i("recognizerListener onVolumeChanged volume:" + volume);
				// Volume bands: 0 or less shows the empty bars, 1 to 6 level 1, 7 to 13 level 2,
				// 14 to 20 level 3, and 21 or more level 4. Example: volume 10 selects the level 2
				// artwork.
				if (volume <= 0) {
					leftVolume.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_left_volume));
					rightVolume.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_right_volume));
				} else if (volume > 0 && volume < 7) {
					leftVolume.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_left_volume1));
					rightVolume.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_right_volume1));
				} else if (volume >= 7 && volume < 14) {
					leftVolume.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_left_volume2));
					rightVolume.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_right_volume2));
				} else if (volume >= 14 && volume < 21) {
					leftVolume.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_left_volume3));
					rightVolume.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_right_volume3));
				} else {
					leftVolume.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_left_volume4));
					rightVolume.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_right_volume4));
				}
			}

			// Partial texts are appended to voiceStr in arrival order. On the last result, a
			// recording of 1 second or less is discarded; a longer one opens a progress dialog and
			// starts the MP3 encoder, which is handed timeHandler, where message 1 leads to the
			// upload.
			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				String text = TrafficIflyJsonParser.parseIatResult(results
						.getResultString());
				voiceStr += text;
				if (isLast) {
					if (iatRecognizer.isListening()) {
						iatRecognizer.stopListening();
					}
					timer.cancel();
					if (voiceSeconds <= 1) {
						showTip("录音时间太短！");
						resetAudio();
					} else {
						mProgressDialog = ProgressDialog.show(
								TrafficVoiceActivity.this, null, "正在处理，请稍后...");
						mProgressDialog.setCancelable(true);
						// 开始转码
						mp3EncodeThread = new Mp3EncodeThread(timeHandler);
						mp3EncodeThread.start();
					}
				}
			}

			@Override
			public void onError(SpeechError err) {
				// Any recognizer error is reported as silence, ends listening, and sets isTimeOut
				// so the next release only clears the flags.
				showTip("你好像没有说话哦！");
				if (iatRecognizer.isListening()) {
					iatRecognizer.stopListening();
				}
				isTimeOut = true;
				resetAudio();
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onBeginOfSpeech() {
			}

			@Override
			public void onEvent(int arg0, int arg1, int arg2, String arg3) {
			}
		};
	}

	/**
	 * Reuses one Toast so repeated tips replace each other; empty strings are ignored.
	 */
	private void showTip(final String str) {
		if (!TextUtils.isEmpty(str)) {
			mToast.setText(str);
			mToast.show();
		}
	}

	/**
	 * Clears the typed text and the state of all three photo slots, with the URLs set to empty
	 * strings; the slot views are left as they are because the next popup inflates new ones.
	 */
	private void resetImage() {
		content = "";
		isHasImg1 = false;
		isHasImg2 = false;
		isHasImg3 = false;
		imgUrl1 = "";
		imgUrl2 = "";
		imgUrl3 = "";
		cameraPoint.setVisibility(View.GONE);
	}

	/**
	 * Returns recording state to its start: the timer is cancelled, the send button is greyed
	 * unless text exists, the voice flags, text, URL, category and seconds are cleared, and the
	 * mic panel is reset.
	 */
	private void resetAudio() {
		if (timer != null) {
			timer.cancel();
		}
		if (content == null || "".equals(content)) {
			sendbtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.traffic_upload_sendbutton_unenabled));
		}
		isHasVoice = false;
		isPlayVoice = false;
		voiceStr = "";
		voiceUrl = null;
		catetype = 0;
		voiceSeconds = 0;
		voicePoint.setVisibility(View.GONE);
		resetMeVoice();
	}

	/**
	 * Restores the mic panel to its idle look and re-enables the mic button.
	 */
	private void resetMeVoice() {
		meTopTime.setText("0\"");
		meTopTime.setVisibility(View.INVISIBLE);
		meTopTip.setVisibility(View.VISIBLE);
		meDelete.setVisibility(View.INVISIBLE);
		meTimeLayout.setBackgroundDrawable(null);
		meVoicebtn.setEnabled(true);
		meVoicebtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.traffic_upload_voice_mic_selector));
		leftVolume.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.traffic_upload_voice_left_volume));
		rightVolume.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.traffic_upload_voice_right_volume));

	}

	/**
	 * One-shot locate. The first non-null fix stops the client, animates the map to that point at
	 * zoom 16 and sets the my-location data; until then the client requests fixes with GPS on, in
	 * bd09ll coordinates, every 1000 ms.
	 */
	private void startLocation() {
		// A request still waiting for its fix is stopped, as the new one replaces it.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				mLocClient.stop();
				LatLng p = new LatLng(location.getLatitude(),
						location.getLongitude());
				if (bdLocation != null && bdLocation.getLatitude() != 0) {
					mLat = bdLocation.getLatitude();
					mLon = bdLocation.getLongitude();
				}
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(p, 16);
				mBaiduMap.animateMapStatus(u);
				locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(location.getDirection())
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Posts the composed report: the held coordinates, address, category, up to three image URLs,
	 * the audio URL, its duration, the recognised text and the typed text.
	 */
	class SubmitTrafficTask extends AsyncTask<String, Integer, String> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(TrafficVoiceActivity.this, "",
						"正在上传，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				responseString = TrafficRestService.submitTraffic(mLatitude + "",
						mLongitude + "", address, catetype + "", imgUrl1,
						imgUrl2, imgUrl3, voiceUrl, voiceSeconds + "",
						voiceStr, content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (mNeedDialog && dialog.isShowing()) {
					mNeedDialog = false;
					dialog.dismiss();
				}
				// The chime from assets plays after every completed request, before the result is
				// checked, and its player is released when playback completes.
				final MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置播放流的类型
				try {
					AssetFileDescriptor fileDescriptor = getApplicationContext()
							.getAssets().openFd("comment_success.mp3");
					mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
							fileDescriptor.getStartOffset(),
							fileDescriptor.getLength());
					fileDescriptor.close();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							public void onPrepared(MediaPlayer mp) {
								mediaPlayer.start();
							}
						});
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mediaPlayer.release();
							}
						});
				try {
					mediaPlayer.prepareAsync();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				}
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				// A request that threw gives null, a failed connection "".
				if (result == null || "".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
					StaticMethod.showToastShort(TrafficVoiceActivity.this,
							backCode.getValue());
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int errorcode = jsonObject.getInt("errorCode");
						String errorMsg = jsonObject.getString("errorMsg");
						// On errorCode 0 the popup is dismissed, and its dismiss listener clears
						// the composed report; otherwise the server's errorMsg is shown and the
						// draft stays.
						if (errorcode == 0) {
							StaticMethod.showToastShort(TrafficVoiceActivity.this,
									"提交成功！");
							if (popWin != null && popWin.isShowing()) {
								popWin.dismiss();
								popWin = null;
							}
						} else {
							StaticMethod.showToastShort(TrafficVoiceActivity.this,
									errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}
}
