/*
 * Shows one traffic report with its paged comment list, and lets a logged-in user post a comment
 * made of text, a held-to-talk voice clip and up to three photos. onCreate takes the report from
 * the intent, or only a newsId when the "push" extra is set, in which case parseTrafficData builds
 * the header from the first response; GetCommentListTask then fetches pages that are appended to
 * mTrafficModelList, the list behind the adapter. Scrolling to the end, pull-to-refresh and a
 * successful submit all reload the same way: they set mPageNum first and then post message 0 to
 * mHandler. In the comment popup, photos upload as soon as they are taken; a voice clip is
 * recognized, encoded to MP3 and uploaded, and its upload success starts SubmitTrafficTask.
 * Playback state is shared with other components only through broadcasts, which this activity
 * sends on taps and receives in TrafficDetailReceiver.
 */
package com.example.citytraffic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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

import com.baidu.mapapi.map.InfoWindow;
import com.example.citytraffic.R;
import com.example.citytraffic.adapter.TrafficDetailAdapter;
import com.example.citytraffic.http.TrafficRestService;
import com.example.citytraffic.model.TrafficCommentModel;
import com.example.citytraffic.model.TrafficModel;
import com.example.citytraffic.uitl.widget.ScrollTextView;
import com.example.citytraffic.util.TrafficFileUtil;
import com.example.citytraffic.util.TrafficIflyJsonParser;
import com.example.citytraffic.util.TrafficImageThreadLoader;
import com.example.citytraffic.util.TrafficImageUtil;
import com.example.citytraffic.util.TrafficMediaPlayerManager;
import com.example.citytraffic.util.TrafficTimeUtil;
import com.example.mylib.base.BaseActivity;
import com.example.mylib.base.Constant;
import com.example.mylib.base.DialogHelper;
import com.example.mylib.base.StaticMethod;
import com.example.util.AsyncTaskUtil;
import com.example.util.BaiduMapUtil;
import com.example.util.DensityUtil;
import com.example.util.JSONUtils;
import com.example.util.LogUtill;
import com.example.util.MD5HashUtil;
import com.example.util.SystemUtil;
import com.example.util.UMShareUtil;
import com.example.views.CircularImage;
import com.example.views.PullToRefreshBaseView;
import com.example.views.PullToRefreshListView;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficDetailNewActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Bounds, in pixels, for photos: uploadImage compresses to them before uploading, and
	 * getBitmap derives its decode sample size from them.
	 */
	private static final int IMAGE_SIZE_WIDTH = 720;
	private static final int IMAGE_SIZE_HEIGHT = 1280;
	private static final String[] TRAFFIC_NAMES =
			new String[] { "畅通", "事故", "拥堵", "管制",
					"施工", "障碍", "预警" };
	/**
	 * Indexed by the report's cate minus one, so cate values 1 through 7 map to entries 0 through
	 * 6; initHeadView hides the type icon when cate is 0 or less.
	 */
	private static final int[] TRAFFIC_ICONS =
			new int[] { R.drawable.traffic_list_icon_changtong,
					R.drawable.traffic_list_icon_shigu,
					R.drawable.traffic_list_icon_yongdu,
					R.drawable.traffic_list_icon_guanzhi,
					R.drawable.traffic_list_icon_shigong,
					R.drawable.traffic_list_icon_luzhang,
					R.drawable.traffic_list_icon_yujing
			};
	
	/**
	 * Indexed by user_level minus one. Entries 1 and 2 are decoded once into bjj and bwise in
	 * initHeadView, and entry 0 is the same drawable FinalBitmap shows while a level-1 avatar
	 * loads or after it fails.
	 */
	private static final int[] HEAD_ICONS =
			new int[] { R.drawable.traffic_list_headicon_user,
					R.drawable.traffic_list_headicon_jiaojing,
					R.drawable.traffic_list_headicon_wisesz
			};
	private Button mRightButton;
	private TextView mTitleView;
	private Context mContext;
	private Button mPlayBtn,mUploadBtn;
	private Button mloactionButton,mIncreaseButton,mDecreaseButton;
	private Button mSearchButton,mBackButton,comment_btn;
	private Button mChangeModeButton,mPopPlayButton;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private TextView mPopViewContent;
	private PopupWindow popWin;
	private View mPopView;
	private RelativeLayout mListLayout,mChatTipLayout;
	private ScrollTextView mChatTipView; 
	private LinearLayout mNoDataLayout;
	private String cate = "";//获取用户设置的分类
	/**
	 * Raised by the scroll listener before a next-page load, reset to 1 by refresh, submit and
	 * onCreate, and stepped back by onPostExecute when a load fails.
	 */
	private int mPageNum = 1;//页数，从1开始
	private final int mNumPerPage = 10;
	/**
	 * Taken from the response's data.total; onPostExecute compares it with the list size to decide
	 * whether the "more" footer stays.
	 */
	private int mTotalNum = 0;//总数
	private View mFootView;
	private boolean isRefreshFoot;
	private boolean mNeedDialog;//是否需要显示dialog
	private ProgressDialog mProgressDialog;
	/**
	 * The most recent load; scroll and pull-to-refresh start another only when AsyncTaskUtil
	 * reports this one finished.
	 */
	private GetCommentListTask mGetCommentListTask;
	/**
	 * Handed to the adapter at creation; the code clears and appends to this one instance and then
	 * calls notifyDataSetChanged, so it is never reassigned.
	 */
	private List<TrafficModel> mTrafficModelList;
	private TrafficDetailAdapter mTrafficAdapter;
	/**
	 * Error code of the last parsed response; onPostExecute treats 0 as success and 4 as "no
	 * data". A response whose code cannot be parsed leaves the previous value in place.
	 */
	private int mErrorCode;
	/**
	 * Output URI from captureImage, or the data URI the camera or picker returned. uploadImage
	 * refuses to run without it, and setUploadImageBg reads it to decode the local thumbnail.
	 */
	private Uri mImageUri;
	private String mFilePathString;
	private Mp3EncodeThread mp3EncodeThread;
	private String voiceUrl;
	private String voicePath;
	private TrafficMediaPlayerManager playerManager;
	/**
	 * Set when a recording is ended by the 30-second cap or by a recognizer error; the next
	 * ACTION_UP on the mic button consumes it.
	 */
	private boolean isTimeOut;
	private SpeechRecognizer iatRecognizer;
	private Timer timer;
	/**
	 * After a release, holds that release time; on the next press it is turned into the gap since
	 * then, and a new recording starts only when the gap exceeds 500 ms.
	 */
	private long dtime;
	/**
	 * Header voice-bubble sizing in pixels: otherWidth is 100 dp of space the bubble never takes,
	 * and minWidth is the 80 dp width of a zero-second bubble.
	 */
	private float otherWidth = 0;
	private float minWidth = 0;
	/**
	 * Set when there is no report model or the "push" extra is present; GetCommentListTask then
	 * queries by this id rather than by mTrafficModel's id.
	 */
	private String newsId;
	private TrafficModel mTrafficModel;
	
	//附件的上传
	private RelativeLayout oprationLayout;
	private LinearLayout voiceLayout;
	private LinearLayout cameraLayout;
	private RelativeLayout textLayout;
	private EditText input;
	private RelativeLayout meTimeLayout;
	private RelativeLayout trafficVoiceLayout;
	private ImageView progress;
	private Button voicebtn,textbtn,camerabtn,sendbtn;
	private ImageButton meVoicebtn,meDelete;
	private TextView meTopTime,meTopTip;
	private ImageView imagebtn1,imagebtn2,imagebtn3;
	private ImageButton imageDelete1,imageDelete2,imageDelete3;
	private ImageView voiceTip,imgTip;
	private View popVoidView,voicePoint,cameraPoint,leftVolume,rightVolume;
	
	private Bitmap bwise,bjj;//行政人员，交警系统人员头像
	/**
	 * Photo slots fill strictly in order 1, 2, 3 and the delete handlers shift images down, so
	 * isHasImg2 implies isHasImg1. isHasVoice means a finished clip is held; isVoiceShow and
	 * isCameraShow record which popup panel is open.
	 */
	private boolean isHasImg1,isHasImg2,isHasImg3,isVoiceShow = true,isCameraShow = true,isHasVoice;
	/**
	 * content mirrors the trimmed text of the popup input through mTextWatcher; the imgUrl fields
	 * hold server URLs returned by the image uploads, not local paths.
	 */
	private String content,imgUrl1,imgUrl2,imgUrl3;
	private boolean isPlayVoice;
	/**
	 * voiceSeconds counts timer ticks of the current recording and stops growing at the 30 cap;
	 * voiceStr accumulates the recognizer's text across partial results.
	 */
	private int voiceSeconds = 0;
	private String voiceStr = "";
	/**
	 * Reset to 0 at each recording start and in resetAudio, passed to playerManager.play, and the
	 * tick handler updates the on-screen seconds only while it is 0.
	 */
	private int catetype = 0;//控制录音界面变化的类型，默认为0
	private boolean isSubmitTraffic = false;
	private TrafficDetailReceiver trafficDetailReceiver;
	
	private LinearLayout imageLayout;
	private CircularImage usericon;
	private ImageView trafficView;
	private TextView trafficTimeView;
	private TextView nameView;
	private TextView secondsView,traffic_detail_seconds_logo;
	private TextView contentView;
	/**上传附件**/
	private final int GET_IMAGE_FROM_CAMERA = 1;
	/**
	 * Request code for a picked image; onActivityResult decodes that image at 1/16 scale into
	 * Constant.roadMap under "roadImage" rather than uploading it.
	 */
	private final int GET_IMAGE_FROM_FILE = 2;
	private final int GET_VIDEO_FROM_CAMERA = 3;
	private final int GET_VIDEO_FROM_FILE = 4;
	/**
	 * The UPLOAD_* values are the what codes the upload threads and the tick handler send to
	 * mUploadHandler; GET_IMAGE_FROM_CAMERA is the request code captureImage passes to the camera.
	 */
	private final int UPLOAD_IMAGE_SUCCESS = 22;
	private final int GET_RESET_LOCATION =100;
	private final int UPLOAD_IMAGE_FAILED = 23;
	private final int UPLOAD_AUDIO_SUCCESS = 41;
	private final int UPLOAD_AUDIO_FAILED = 42;
	private final int DIALOG_SELECT_IMAGE = 12;
	private final int DIALOG_SELECT_VIDEO = 23;
	private final int DIALOG_PLZ_LOGIN_FIRST = 56;
	private final int DIALOG_STOP_AUTOPLAY = 57;
	
	
	private ImageView vipView;
	private FinalBitmap fb;
	private String address;
	private String roadId;
	private String roadTitle;
	private BaiduMapUtil mapUtil;
	private boolean isShowMap = true;
	private InfoWindow pop = null;
	
	/**
	 * Message 0 is the single reload trigger. Callers set mPageNum and post it with a 300 ms
	 * delay, and the scroll listener checks hasMessages(0) so a pending reload blocks another page
	 * increment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// STOP_PLAY goes out before the new task starts, so audio playing for a list row ends
			// before the rows are rebuilt.
			if (msg.what == 0) {
				//停止播放后重新加载评论列表
				Intent i = new Intent("com.wxlz.lanzhoutv.STOP_PLAY");
				mContext.sendBroadcast(i);
				mGetCommentListTask = new GetCommentListTask();
				mGetCommentListTask.execute();
			}
		}
	};
	
	/**
	 * findView must run before initHeadView and the first load, because it creates mListView,
	 * mTrafficModelList and the adapter. initCate only refreshes cate from preferences.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_detail_new_activity);
		mContext = this;
		
		roadId = getIntent().getStringExtra("roadId");
		roadTitle = getIntent().getStringExtra("roadTitle");
		mTrafficModel = (TrafficModel) getIntent().getSerializableExtra("TrafficModel");
		initCate();
		findView();
		initView();
		// With a model and no "push" extra the header is built at once. Otherwise newsId is read,
		// and parseTrafficData builds the header from the first successful response, as long as
		// mTrafficModel is still null and "push" is set.
		if(getIntent().getStringExtra("push") == null && mTrafficModel!=null){
			
			initHeadView();
		}else{
			newsId = getIntent().getStringExtra("newsId");
		}
		
		
		
		//第一次加载
		mPageNum = 1;
		mTrafficModelList.clear();
		// The first load is started directly rather than through mHandler, so it has no 300 ms
		// delay and sends no STOP_PLAY broadcast.
		mGetCommentListTask = new GetCommentListTask();
		mGetCommentListTask.execute();
		
		
		// Registered after the first load has started; onDestroy unregisters it.
		registerReceiver();
		
	}

	/**
	 * Builds the list header from mTrafficModel: type icon, avatar and name style by user level,
	 * time, a voice bubble sized by seconds, text, and up to three images. It needs a non-null
	 * mTrafficModel and runs once, either from onCreate or from parseTrafficData on the UI thread.
	 */
	private void initHeadView() {
		DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  

        screenwidth = metric.widthPixels;  // 屏幕宽度（像素）
        
        // For example, at density 2.0 these become 200 px and 160 px.
        otherWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metric);
		minWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metric);
        
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.traffic_list_headicon_user);
		fb.configLoadfailImage(R.drawable.traffic_list_headicon_user);
		
		// Level 2 and 3 users get fixed avatars. The casts assume both drawables are bitmap
		// resources.
		Drawable d = getResources().getDrawable(HEAD_ICONS[1]);
		BitmapDrawable bd = (BitmapDrawable) d;
		bjj = bd.getBitmap();
		
		d = getResources().getDrawable(HEAD_ICONS[2]);
		bd = (BitmapDrawable) d;
		bwise = bd.getBitmap();
        
		View headView = LayoutInflater.from(this).inflate(R.layout.traffic_detail_head, null);
		mListView.addHeaderView(headView);
		
		trafficView = (ImageView) headView.findViewById(R.id.traffic_detail_traffictype);
		usericon = (CircularImage) headView.findViewById(R.id.traffic_detail_usericon);
		trafficTimeView = (TextView) headView.findViewById(R.id.traffic_detail_time);
		nameView = (TextView) headView.findViewById(R.id.traffic_detail_name);
		vipView = (ImageView) headView.findViewById(R.id.traffic_detail_vip);
		trafficVoiceLayout = (RelativeLayout) headView.findViewById(R.id.traffic_detail_voice_layout);
		progress = (ImageView) headView.findViewById(R.id.traffic_detail_play_progress);
		
		// The progress image is stored as a tag on the bubble so the click listener can reach its
		// animation from the clicked view; the receiver uses the progress field instead.
		trafficVoiceLayout.setTag(R.string.AUDIOINFO_TAG, progress);
		secondsView = (TextView) headView.findViewById(R.id.traffic_detail_time_seconds);
		traffic_detail_seconds_logo = (TextView) headView.findViewById(R.id.traffic_detail_seconds_logo);
		contentView = (TextView) headView.findViewById(R.id.traffic_detail_content);
		imageLayout = (LinearLayout) headView.findViewById(R.id.traffic_detail_iamgelayout);
		
		trafficVoiceLayout.setOnClickListener(this);
		// For example, cate 3 gives index 2 and the third icon, while cate 0 gives -1 and hides
		// the icon.
		int index = mTrafficModel.getCate() - 1;
		if (index < 0) {
			trafficView.setVisibility(View.INVISIBLE);
		} else {
			trafficView.setBackgroundDrawable(getResources().getDrawable(TRAFFIC_ICONS[index]));
		}
		// Level 1 loads the avatar URL through FinalBitmap and tags the view with that URL. Levels
		// 2 and 3 show bjj and bwise and are tagged with the icon id as a string. Any other level
		// leaves the image view as inflated.
		index = mTrafficModel.getUser_level()-1;
		if (index == 0) {
			usericon.setTag(mTrafficModel.getAvatar());
			fb.display(usericon, mTrafficModel.getAvatar());
		} else if (index == 1) {
			usericon.setTag("" + HEAD_ICONS[index]);
			usericon.setImageBitmap(bjj);
		} else if (index == 2) {
			usericon.setTag("" + HEAD_ICONS[index]);
			usericon.setImageBitmap(bwise);
		}
		nameView.setText(mTrafficModel.getUser_name());
		// Index 1 or 2 (levels 2 and 3) gets the orange name and the VIP badge; every other level
		// gets a blue name with the badge hidden.
		if (index == 1 || index == 2) {
			nameView.setTextColor(getResources().getColor(R.color.light_orange));
			vipView.setVisibility(View.VISIBLE);
		} else {
			nameView.setTextColor(getResources().getColor(R.color.blue));
			vipView.setVisibility(View.INVISIBLE);
		}
		
		
		// Empty values and the literal text "null" both give a blank time. Otherwise three zeros
		// are appended, which scales the number by 1000 before formatting; for example "1700"
		// becomes "1700000".
		if(mTrafficModel.getAdd_time()!=null && !"".equals(mTrafficModel.getAdd_time()) && !"null".equals(mTrafficModel.getAdd_time()))
			trafficTimeView.setText(TrafficTimeUtil.getFormatTime(mTrafficModel.getAdd_time()+"000"));
		else
			trafficTimeView.setText("");
		trafficVoiceLayout.setVisibility(View.VISIBLE);
		// The bubble is always shown and sized by seconds. At zero or negative seconds, both the
		// number and its unit label are hidden.
		disposeVoiceLayoutSize(trafficVoiceLayout, mTrafficModel.getAudio_second());
		if(mTrafficModel.getAudio_second()>0){
			secondsView.setText(""+mTrafficModel.getAudio_second());
		}else{
			secondsView.setText("");
			traffic_detail_seconds_logo.setVisibility(View.INVISIBLE);
		}
		
		trafficVoiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override public void onClick(View v) { 
				ImageView progressBar=(ImageView) v.getTag(R.string.AUDIOINFO_TAG);
				
				// The header bubble toggles. A running animation is reset to frame 0 and STOP_PLAY
				// is broadcast. Otherwise polling playback is stopped and this one model is sent
				// as a single-item list with PLAY_TYPE_NORMAL.
				AnimationDrawable AniDraw = (AnimationDrawable) progressBar.getBackground();
				if(AniDraw.isRunning()){
					AniDraw.stop();
					AniDraw.selectDrawable(0);
					Intent i = new Intent("com.wxlz.lanzhoutv.STOP_PLAY");  
					sendBroadcast(i); 
				}else{
					AniDraw.start();
					Intent i = new Intent("com.wxlz.lanzhoutv.ACTION_STOP_POLLING_PLAY");
					sendBroadcast(i);
					i = new Intent(
							"com.wxlz.lanzhoutv.UPDATE_DATA_LIST");
					i.putExtra("PLAY_TYPE",	TrafficPlayerService.PLAY_TYPE_NORMAL); // 播发类型
					ArrayList<TrafficModel> list = new ArrayList<TrafficModel>();
					list.add(mTrafficModel);
					i.putExtra("data", list);
					sendBroadcast(i);
				}
			}
		});
		
		if(mTrafficModel.getContent()!=null && !"".equals(mTrafficModel.getContent())){
		contentView.setVisibility(View.VISIBLE);
		contentView.setText(mTrafficModel.getContent());
		}else{
			contentView.setVisibility(View.GONE);
		}
		
		buildImageLayout();
				
	}

	private void registerReceiver() {
		trafficDetailReceiver = new TrafficDetailReceiver();
	    IntentFilter intentFilter = new IntentFilter() ;
	    intentFilter.addAction("com.wxlz.lanzhoutv.PLAYER_STATE_STARTED");
	    intentFilter.addAction("com.wxlz.lanzhoutv.PLAYER_STATE_STOPED");
	    intentFilter.addAction("com.wxlz.lanzhoutv.PLAYER_STATE_COMPLETED");
	    this.registerReceiver(trafficDetailReceiver, intentFilter);
		
	}

	/**
	 * Widens the bubble linearly from minWidth by one sixtieth of the free width per second.
	 * Example: a 720 px screen at density 2 gives (720 - 200 - 160) / 60 = 6 px per second, so 30
	 * s is 160 + 180 = 340 px. screenwidth must already be set.
	 */
	private void disposeVoiceLayoutSize(RelativeLayout rl,int time) {
		float singleSize = (screenwidth-otherWidth-minWidth)/60;
		float addSize = singleSize*time;
    	rl.getLayoutParams().width = (int) (minWidth+addSize);
    }
	
	/**
	 * Adds one view for each non-empty URL among img1, img2 and img3, tagged 0, 1 and 2 to match
	 * the field it came from. Each view is full width and 150 dp tall.
	 */
	private void buildImageLayout() {
		
		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 150));
		// setMargins takes pixels, so this adds 4 px above and below each image, not 4 dp.
		params.setMargins(0, 4, 0, 4);
		
		TrafficImageThreadLoader iamgeLoader = TrafficImageThreadLoader.getOnDiskInstance(mContext);
		
		if (mTrafficModel.getImg1() != null && !"".equals(mTrafficModel.getImg1())) {
			addImageView(0, mTrafficModel.getImg1(), params, iamgeLoader);
		}
		
		if (mTrafficModel.getImg2() != null && !"".equals(mTrafficModel.getImg2())) {
			addImageView(1, mTrafficModel.getImg2(), params, iamgeLoader);
		}
		
		if (mTrafficModel.getImg3() != null && !"".equals(mTrafficModel.getImg3())) {
			addImageView(2, mTrafficModel.getImg3(), params, iamgeLoader);
		}
		
	}
	
	private void addImageView(final int index, final String url, LinearLayout.LayoutParams params, TrafficImageThreadLoader iamgeLoader) {				
		ImageView imageView = new ImageView(this);
		imageView.setTag(index);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The loader returns a cached drawable at once, or null and reports later through the
		// listener. Until then the view shows the default background.
		Drawable cachedImage = iamgeLoader.loadImage(url, new ImageLoadStartListener(imageView));
		
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		} else {
			imageView.setBackgroundResource(R.drawable.news_subject_default);
		}
		
		imageLayout.addView(imageView, params);
	}

	/**
	 * Binds one image load to its ImageView. When the load completes, it sets the drawable and
	 * clears the placeholder background that addImageView applied.
	 */
	private class ImageLoadStartListener implements TrafficImageThreadLoader.ImageLoadedListener {
        
        private ImageView imageView;
        
        /**
         * Constructor
         * 
         * @param imageView
         *            the ImageView
         */
        ImageLoadStartListener(final ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void imageLoaded(Drawable imageBitmap) {
                imageView.setImageDrawable(imageBitmap);
                imageView.setBackgroundResource(R.color.transparent);
        }
    }

	/**
	 * Builds cate from seven preference flags, each defaulting to true, in fixed order 1 to 7. All
	 * enabled gives "1,2,3,4,5,6,7"; only shigu and yujing gives "2,7".
	 */
	private void initCate() {
		SharedPreferences share = StaticMethod.getSharedPreferences(this);
		cate = "";
		
		boolean enabledChangtong = share.getBoolean("changtong", true);
		if (enabledChangtong) cate = "1,";
		
		boolean enabledShigu = share.getBoolean("shigu", true);
		if (enabledShigu) cate = cate + "2,";
		
		boolean enabledYongdu = share.getBoolean("yongdu", true);
		if (enabledYongdu) cate = cate + "3,";
		
		boolean enabledGuanzhi = share.getBoolean("guanzhi", true);
		if (enabledGuanzhi) cate = cate + "4,";
		
		boolean enabledShigong = share.getBoolean("shigong", true);
		if (enabledShigong) cate = cate + "5,";
		
		boolean enabledZhangai = share.getBoolean("zhangai", true);
		if (enabledZhangai) cate = cate + "6,";
		
		boolean enabledYujing = share.getBoolean("yujing", true);
		if (enabledYujing) cate = cate + "7,";
		
		// Only a non-empty result ends with a comma, so this strips it. With every flag off, cate
		// stays "" and nothing is cut.
		if (cate.contains(",")) {
			cate = cate.substring(0, cate.length()-1);
		}
	 LogUtill.i("TrafficDetailNewActivity cate:" + cate);
	}
	
	/**
	 * Linear search by id over the loaded rows. It returns -1 for a null model, an empty list or
	 * no match, and it assumes every loaded row has a non-null id.
	 */
	private int getIndex(TrafficModel model) {
		
		if (model != null && mTrafficModelList != null && mTrafficModelList.size() > 0) {
			for (int i = 0; i<mTrafficModelList.size(); i++) {
				TrafficModel tmp = mTrafficModelList.get(i);
				if (tmp.getId().equals(model.getId())) {
					return i;
				}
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
		LogUtill.i("TrafficDetailNewActivity onResume");
		
		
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
	
	/**
	 * Also creates the list data and adapter. The "more" footer is added before setAdapter so the
	 * list starts with it; onPostExecute later removes or re-adds it.
	 */
	private void findView() {
		mBackButton = (Button) findViewById(R.id.left_btn);
		mRightButton = (Button) findViewById(R.id.right_btn);
		mTitleView = (TextView) findViewById(R.id.traffic_street_traffic_search_title);
		mTitleView.setText("路况详情");
		comment_btn = (Button) findViewById(R.id.comment_btn);
		comment_btn.setOnClickListener(this);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.traffic_street_traffic_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line));
		mNoDataLayout = (LinearLayout) findViewById(R.id.no_data);
		mFootView = LayoutInflater.from(this).inflate(R.layout.traffic_comment_more_layout, null);
		
		DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  

        screenwidth = metric.widthPixels;  // 屏幕宽度（像素）
        
		mTrafficModelList = new ArrayList<TrafficModel>();
		mTrafficAdapter = new TrafficDetailAdapter(this,mTrafficModelList);
		
		mListView.addFooterView(mFootView);
		
		mListView.setAdapter(mTrafficAdapter);
		setIsNeedNotNetPic(true);
	}
	
	/**
	 * Row taps do nothing. Loading is driven by the scroll listener for later pages and by
	 * pull-to-refresh for page 1.
	 */
	private void initView() {
		mBackButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		// A next page loads only when the user has stopped touching the list at its bottom, no
		// load is running or pending, rows exist, fewer than mTotalNum are loaded, and the footer
		// is present. Example: 25 comments in total, page 1 loads 10, page 2 loads 20, and page 3
		// brings 25, so the footer is removed and scrolling stops.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滚动到底部时，进行加载更多操作
				if (scrollState != SCROLL_STATE_TOUCH_SCROLL
						//判断是否允许添加footer
						&& isRefreshFoot
						// 下拉刷新和上啦加载的异步任务是否都已经完成
						&& AsyncTaskUtil.isAsyncTaskFinished(mGetCommentListTask)
						// 延迟中尚未开始的加载也算未完成
						&& !mHandler.hasMessages(0)
						//已经加载条数少于服务器所统计的总条数
						&& mTrafficModelList.size() < mTotalNum
						//列表中数据数大于0条
						&& mTrafficModelList.size() != 0
						//包含footer
						&& mListView.getFooterViewsCount() != 0) {
					//页数+1
					mPageNum++;
					//稍加延迟，UI显得柔顺
					mHandler.sendEmptyMessageDelayed	(0, 300);
				}
			}
			
			// totalItemCount includes the header and footer views, so this is true only when the
			// last list view of any kind is on screen.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//允许上啦加载
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		// A pull while a load is in progress is ignored. Otherwise the list is cleared at once and
		// page 1 is reloaded after the delay.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				//下拉刷新和上啦加载的异步任务完成才能进行下拉刷新
				if (AsyncTaskUtil
						.isAsyncTaskFinished(mGetCommentListTask)) {
					//重置页数为1
					mPageNum = 1;
					mTrafficModelList.clear();
					//稍加延迟，UI显得柔顺
					mHandler.sendEmptyMessageDelayed(0, 300);
				}
			}
		});
	}
	
	/**
	 * Converts one page response into TrafficModel rows appended to mTrafficModelList, and may
	 * also build the header model on a push launch. Any parse failure is caught here, so the
	 * caller judges the outcome only by mErrorCode and the list size.
	 */
	private void parseTrafficData(String str) {
		TrafficCommentModel model = null;
		try {
			model = JSONUtils.fromJson(str,
					new TypeToken<TrafficCommentModel>() {});
			// A missing or non-numeric code throws before anything is appended and leaves
			// mErrorCode from the previous response.
			mErrorCode = Integer.parseInt(model.getErrorCode());
			//若是错误码为0,则请求成功,否则,请求失败
			if ("0".equals(model.getErrorCode())) {
				//获取评论总数
				try {
					// Read in its own try so that a missing total leaves mTotalNum unchanged
					// without stopping the row conversion below.
					mTotalNum = model.data.total;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(model.data!=null && model.data.comment_list!=null){
					int size = model.data.comment_list.size();
					
					// Each server comment becomes a TrafficModel with its id, audio, text, status,
					// sender, time and three image and thumbnail URLs. A seconds value that does
					// not parse leaves the model's seconds unset, and the row is still added.
					for (int i = 0; i < size; i++) {
						TrafficCommentModel.Comment cm = model.data.comment_list.get(i);
						TrafficModel trafficModel = new TrafficModel();
						try {
							trafficModel.setAudio_second(Integer.parseInt(cm.getAudio_second()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						trafficModel.setId(cm.getId());
						trafficModel.setAudio(cm.getAudio_source());
						trafficModel.setXf_content(cm.getXf_content());
						trafficModel.setContent(cm.getContent());
						trafficModel.setStatus(cm.getStatus());
						trafficModel.setAvatar(cm.getSend_uid_avatar());
						trafficModel.setUser_name(cm.getSend_uid_name());
						trafficModel.setAdd_time(cm.getAdd_time());
						trafficModel.setImg1(cm.getImg1_source());
						trafficModel.setImg2(cm.getImg2_source());
						trafficModel.setImg3(cm.getImg3_source());
						trafficModel.setImg1_thumb(cm.getImg1_thumb());
						trafficModel.setImg2_thumb(cm.getImg2_thumb());
						trafficModel.setImg3_thumb(cm.getImg3_thumb());
						mTrafficModelList.add(trafficModel);
					}
					// Runs only while no header model exists, so just the first successful
					// response of a push launch fills it. cate, user_level and audio_second are
					// parsed in one try, so a bad cate also skips the other two.
					if (mTrafficModel == null && getIntent().getStringExtra("push") != null) {
						mTrafficModel = new TrafficModel();
						mTrafficModel.setId(model.data.getId());
						mTrafficModel.setAudio(model.data.getAudio());
						try {
							mTrafficModel.setCate(Integer.parseInt(model.data.getCate()));
							mTrafficModel.setUser_level(Integer.parseInt(model.data.getUser_level()));
							mTrafficModel.setAudio_second(Integer.parseInt(model.data.getAudio_second()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						mTrafficModel.setXf_content(model.data.getXf_content());
						mTrafficModel.setContent(model.data.getContent());
						mTrafficModel.setStatus(model.data.getStatus());
						mTrafficModel.setAvatar(model.data.getAvatar());
						mTrafficModel.setUser_name(model.data.getUser_name());
						mTrafficModel.setAdd_time(model.data.getAdd_time());
						mTrafficModel.setImg1(model.data.getImg1());
						mTrafficModel.setImg2(model.data.getImg2());
						mTrafficModel.setImg3(model.data.getImg3());
						// Safe to touch views here because parseTrafficData is called from
						// onPostExecute on the UI thread.
						initHeadView();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Back closes the screen, the comment button opens the popup only for a logged-in user, and
	 * the right button shares a link to this report. Sharing needs a non-null mTrafficModel.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left_btn) {
			finish();
		} else if (id == R.id.comment_btn) {
			if(isLogin()){
				showPopWindow(TrafficDetailNewActivity.this);
			}
		} else if (id == R.id.right_btn) {//分享
			// The message is cut so that it plus "..." plus the link fits in 140 characters.
			// Example: a 60-character link allows 77 characters, so a 90-character message becomes
			// 77 + 3 characters, and with the link that totals 140.
			String content = "来听听我分享的语音路况（"+Constant.mShareName+"路况电台）";
			if(content.length()>140-(TrafficRestService.TRAFFIC_IP+"m/traffic/detail/"+mTrafficModel.getId()).length()-3){
				content=content.substring(0, 140-(TrafficRestService.TRAFFIC_IP+"m/traffic/detail/"+mTrafficModel.getId()).length()-3)+"...";
				}
			try {
				UMShareUtil.getInstance().share(TrafficDetailNewActivity.this,"来听听我分享的语音路况",TrafficRestService.TRAFFIC_IP+"m/traffic/detail/"+mTrafficModel.getId(),content+TrafficRestService.TRAFFIC_IP+"m/traffic/detail/"+mTrafficModel.getId(),"", UMShareUtil.ShareType.Other);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 任务：获取路况评论列表 */
	class GetCommentListTask extends AsyncTask<String, Integer, String> {
		/**
		 * Loads page mPageNum of comments in the background and then updates the footer and the
		 * empty view. The dialog is created only while mNeedDialog is set, and whichever task
		 * dismisses it clears that flag.
		 */
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(TrafficDetailNewActivity.this, "",
						"正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				if(newsId!=null){
					responseString = TrafficRestService.getTrafficInfo(newsId+"",
							mPageNum+"");
				}else{
					responseString = TrafficRestService.getTrafficInfo(mTrafficModel.getId()+"",
							mPageNum+"");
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
				if (mNeedDialog) {
					if (dialog.isShowing()) {
						mNeedDialog = false;
						dialog.dismiss();
					}
				}
				mPullToRefreshListView.onRefreshComplete();
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				if (result != null && !"".equals(result)) {
					parseTrafficData(result);
					//错误码0为成功，4为无数据
					if (mErrorCode == 0) {
						if (mTrafficModelList != null
								&& mTrafficModelList.size() == 0) {
							backCode = Constant.NetworkFeedback.NO_DATA;
							mNoDataLayout.setVisibility(View.VISIBLE);
							if (mListView.getFooterViewsCount() != 0) {
									mListView.removeFooterView(mFootView);
								}
						}
					} else if (mErrorCode != 4) {
						backCode = Constant.NetworkFeedback.DATA_ERROR;
					}
				} else {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
				}
				if (backCode == Constant.NetworkFeedback.SUCCESS) {
					if (mErrorCode != 4) {
						// Example: with 25 in total, 20 loaded keeps or re-adds the footer, and 25
						// loaded removes it.
						mNoDataLayout.setVisibility(View.GONE);
						//判断是否需要移除footer
						if (mTrafficModelList.size() == mTotalNum) {
							//包含footer时，移除
							if (mListView.getFooterViewsCount() != 0) {
								mListView.removeFooterView(mFootView);
							}
						} else {
							//不包含footer时，添加
							if (mListView.getFooterViewsCount() == 0) {
								mListView.addFooterView(mFootView);
							}
						}
					} else {
						mNoDataLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (mListView.getFooterViewsCount() != 0) {
						mListView.removeFooterView(mFootView);
					}
					// A failed page 3 sets mPageNum back to 2, so the next scroll to the bottom
					// asks for page 3 again. A failed page 1 stays at 1.
					if (mPageNum != 1) {
						mPageNum--;
					}
				}
			}
			mTrafficAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Empty or null messages are skipped, so callers need not check.
	 */
	private void showTip(String str) {
		if(!TextUtils.isEmpty(str)) {
			Toast mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The STOP_PLAY broadcast makes any audio started from this screen end when it closes.
		if(trafficDetailReceiver!=null){
		unregisterReceiver(trafficDetailReceiver);}
		
		Intent i = new Intent("com.wxlz.lanzhoutv.STOP_PLAY");
		sendBroadcast(i);
		super.onDestroy();
	}

	/**
	 * Recycles every bitmap in the shared Constant.roadMap and empties it. No view may draw one of
	 * those bitmaps afterwards, since a recycled bitmap cannot be drawn.
	 */
	public void resetBitmap(){
		for (String key : Constant.roadMap.keySet()) {
			if (Constant.roadMap.get(key) != null) 
				Constant.roadMap.get(key).recycle();
		}
		Constant.roadMap.clear();
	}
	
	/**
	 * Returns null for a null URI without calling TrafficImageUtil.
	 */
	private String parseImgPath(Uri uri) {
		String path = null;
		if(uri != null) {
			path = TrafficImageUtil.getPath(mContext, uri);
		}
		return path;
	}

	/**
	 * Only RESULT_OK is handled; cancelled captures leave mImageUri as captureImage set it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		String url = null;
		if(resultCode == RESULT_OK) {
			BitmapFactory.Options opts = new BitmapFactory.Options();  
			// Used only by the picked-file branch. A sample size of 16 decodes, for example, a
			// 3200 x 2400 image at 200 x 150.
			opts.inSampleSize = 16;
			if(requestCode == GET_IMAGE_FROM_CAMERA) {
				boolean isValid = false;
				if(intent != null && intent.getData() != null) {
					LogUtill.i("upload image 111");
					mImageUri = intent.getData();
					url  = parseImgPath(intent.getData());
					isValid = true;
				} else {
					// Without a data URI, the file behind mImageUri is checked. A missing file
					// does nothing; an empty file means nothing was captured, so the media store
					// row inserted by captureImage is deleted; otherwise that file is uploaded.
					LogUtill.i("upload image 222");
					try {
						String temp = parseImgPath(mImageUri);
						LogUtill.i("upload image temp="+temp);
						if(!TextUtils.isEmpty(temp)) {
							File f  = new File(temp);
							if(f.exists()) {
								if(f.length() == 0) {
									getContentResolver().delete(mImageUri, null, null);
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
				// After the upload thread starts, the pending file name is dropped and the roadMap
				// bitmaps are recycled.
				if(isValid) {
					LogUtill.i("upload image local url:"+url);
					uploadImage(url);
					mFilePathString = null;
					resetBitmap();
				}
			} else if(requestCode == GET_IMAGE_FROM_FILE && intent != null && intent.getData() != null) {
			// The picked image replaces whatever roadMap held, since resetBitmap runs before the
			// put.
			mImageUri = intent.getData();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(mImageUri), null, opts);
			resetBitmap();
				Constant.roadMap.put("roadImage", bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			}
		}
	}

	/**上传图片*/
	private void uploadImage(final String path) {
		// Fails at once when mImageUri is missing. Otherwise a background thread shrinks the photo
		// to fit 720 x 1280, writes it back over the same path, uploads it, and posts the returned
		// URL or a failure to mUploadHandler, which creates no views of its own.
		if(mImageUri == null) {
			mUploadHandler.sendEmptyMessage(UPLOAD_IMAGE_FAILED);
		} else {
			mProgressDialog = ProgressDialog.show(this, null, "正在处理，请稍后...");
			mProgressDialog.setCancelable(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The compressed bitmap overwrites the source file, so the upload and any
					// later thumbnail decode read the smaller image.
					Bitmap bitmap = TrafficImageUtil.getCompressImage(path, IMAGE_SIZE_WIDTH, IMAGE_SIZE_HEIGHT);
					TrafficFileUtil.saveImageFile(bitmap, path);
					
					
					// The file name keeps its leading slash; for example "a/b/photo.jpg" gives
					// "/photo.jpg".
					String filename = path.substring(path.lastIndexOf("/"));
					
					String result = TrafficRestService.uploadFile(filename, ""+Constant.userId,"image", "traffic_comment", MD5HashUtil.sign(""+Constant.userId),path);
					LogUtill.i("uploadImage result:"+result);
					if(result != null && !"".equals(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int errorcode = jsonObject.getInt("errorCode");
							if(errorcode == 0) {
								String imgurl = jsonObject.getJSONObject("data").getString("url");
								Message msg = mUploadHandler.obtainMessage(UPLOAD_IMAGE_SUCCESS);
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

	
	/**上传音频*/
	private void uploadAudio(final String path) {
		
		// Called from the tick handler once MP3 encoding succeeds. It follows the same pattern as
		// uploadImage without compressing and reuses the progress dialog that onResult opened.
		if(path == null) {
			mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					String filename = path.substring(path.lastIndexOf("/"));
					
					String result = TrafficRestService.uploadFile(filename, ""+Constant.userId,"audio", "traffic_comment", MD5HashUtil.sign(""+Constant.userId),path);
					LogUtill.i("uploadAudio result:"+result);
					if(result != null && !"".equals(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int errorcode = jsonObject.getInt("errorCode");
							if(errorcode == 0) {
								String url = jsonObject.getJSONObject("data").getString("url");
								Message msg = mUploadHandler.obtainMessage(UPLOAD_AUDIO_SUCCESS);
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
	 * Runs on the UI thread and receives every upload and encode outcome. Image success fills a
	 * photo slot, audio success stores the clip URL and may submit the comment, and audio failure
	 * discards the clip.
	 */
	private Handler mUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UPLOAD_IMAGE_FAILED) {
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				showTip("图片处理失败，请重试！");
			} else if(msg.what == UPLOAD_IMAGE_SUCCESS){
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				String imgurl = (String) msg.obj;
				setUploadImageBg(imgurl);
			}else if(msg.what == UPLOAD_AUDIO_SUCCESS){
				if(mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				voiceUrl = (String) msg.obj;
				voicePoint.setVisibility(View.VISIBLE);
				sendbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_uploadbutton_selector));
				imgTip.setVisibility(View.INVISIBLE);
				hideSoftInput(input);
				// isHasVoice is normally set by now, after a normal release or the 30-second cap,
				// so the last branch runs and the comment is submitted right after the clip
				// uploads, together with any text and photos already attached.
				if(!isHasVoice&&(content==null||"".equals(content))&&!isHasImg1){ 
				}else{
					if(!isHasVoice&&(content==null||"".equals(content))&&isHasImg1){
						imgTip.setVisibility(View.VISIBLE);
					}else{
						isSubmitTraffic = true;
						SubmitTrafficTask submitTrafficTask = new SubmitTrafficTask();
						submitTrafficTask.execute();
					}
				}
			}else if(msg.what == UPLOAD_AUDIO_FAILED) {
				// After an audio failure, resetAudio clears the clip so the user can record again
				// from scratch.
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				showTip("音频处理失败，请重试！");
				resetAudio();
			} 
		}
	};
	
	/**
	 * Shows a successfully uploaded photo in the first free slot. It returns without storing the
	 * URL when the URL or mImageUri is empty or the local file cannot be decoded, so that upload
	 * is then not attached.
	 */
	public void setUploadImageBg (String imgurl){
		if(imgurl==null || "".equals(imgurl) || mImageUri==null)
			return ;
		
		// The thumbnail is decoded from the local copy that uploadImage compressed in place, not
		// downloaded again.
		String localpath = parseImgPath(mImageUri);
		Bitmap bitmap = null;
		if(localpath!=null){
			bitmap = getBitmap(localpath);
			if(bitmap==null){
				LogUtill.i("getBitmap bitmap is null (path="+localpath+")");
		    }
		}
		
		if(bitmap == null)
			return;
		
		// The upload fills the first free slot in order 1, 2, 3. Filling slot 1 reveals slot 2
		// and filling slot 2 reveals slot 3. With all three filled, the new image is not shown.
		if(!isHasImg1){
			imgUrl1 = imgurl;
			imagebtn1.setImageBitmap(bitmap);
			imagebtn1.setEnabled(false);
			imageDelete1.setVisibility(View.VISIBLE);
			isHasImg1 = true;
			imagebtn2.setVisibility(View.VISIBLE);
		}else if(!isHasImg2){
			imgUrl2 = imgurl;
			imagebtn2.setImageBitmap(bitmap);
			imagebtn2.setEnabled(false);
			imageDelete2.setVisibility(View.VISIBLE);
			isHasImg2 = true;
			imagebtn3.setVisibility(View.VISIBLE);
		}else{
			if(!isHasImg3){
				imgUrl3 = imgurl;
				imagebtn3.setImageBitmap(bitmap);
				imagebtn3.setEnabled(false);
				imageDelete3.setVisibility(View.VISIBLE);
				isHasImg3 = true;
			}
		}
		if(isHasImg1||isHasImg2||isHasImg3){
			cameraPoint.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Decodes a local image in two passes: first only the bounds, then the pixels with a sample
	 * size. Null or empty paths, empty files and files the decoder cannot read each show a toast
	 * and return null.
	 */
	private Bitmap getBitmap(String url) {
		if(url == null || url.equals(""))
			DialogHelper.showToast(this, "没有选择任何图片");
		else{
			InputStream fis = null;
			Bitmap bitmap = null;
			try {
				fis = new FileInputStream(url);
			} catch (Exception e) {
				DialogHelper.showToast(this, "图片错误");
				LogUtill.e("载入图片出错 err:"+e.getMessage());
			}
			
			if(fis != null){
				try {
					// A zero-byte stream is rejected before decoding.
					if(fis.available()==0){
						DialogHelper.showToast(this, "图片数据无效");
						return null;
					}
					// The bounds-only pass leaves outWidth and outHeight negative when the data is
					// not an image the decoder recognizes.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(fis,null,options);
					options.inJustDecodeBounds = false;
					if(options.outWidth<0||options.outHeight<0){
						DialogHelper.showToast(getBaseContext(), "上传图片的类型必须是GIF,PNG,JPG格式");
						return null;
					}else{
						// Only images larger than 720 x 1280 are scaled, by the longer side.
						// Example: 3000 x 2000 gives ceil(3000 / 720) = 5; 1000 x 3000 gives
						// ceil(3000 / 1280) = 3.
						int temp=1;
					if(options.outWidth>IMAGE_SIZE_WIDTH||options.outHeight>IMAGE_SIZE_HEIGHT){
						//按较长的一边计算缩放比例
						if(options.outWidth>=options.outHeight){
							temp = (int) Math.ceil(options.outWidth/(float)IMAGE_SIZE_WIDTH);
						}else{
						temp = (int) Math.ceil(options.outHeight/(float)IMAGE_SIZE_HEIGHT);
						}	
					}
					options.inSampleSize=temp;
				
					// The stream is reopened because the bounds pass has already consumed it.
					fis.close();
					fis = new FileInputStream(url);
					bitmap = BitmapFactory.decodeStream(fis,null, options);
					}
				} catch (Exception e) {
					DialogHelper.showToast(this, "图片错误");
					LogUtill.e("载入图片出错 err:"+e.getMessage());
				} finally{
					try {
						if(null != fis) {
							fis.close();
						}
					} catch (Exception e) {
						DialogHelper.showToast(this, e.getMessage());
					}
				}
			}
			return bitmap;
		}
		return null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Opens the full-screen comment popup in voice mode. Each opening creates a new player
	 * manager; the dismiss listener resets photos and audio and releases that player, so stop()
	 * and the player handler can be used only while the popup is open.
	 */
	private void showPopWindow(final Context context) {
		View v = getLayoutInflater().inflate(R.layout.traffic_upload_layout, null);
		isVoiceShow = true;
		isCameraShow = false;
		initPopView(v);
		initPopListener();
		
		playerManager = new TrafficMediaPlayerManager(this, playerHandler);
		// The one local clip path that playback uses and that uploadAudio sends after encoding
		// succeeds.
		voicePath = Constant.AUDIO_DIR + "/" +
				"iat" + ".mp3";
		popWin = new PopupWindow(v,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		popWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popWin.setOutsideTouchable(true);
		popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWin.setTouchable(true);
		popWin.setFocusable(true);
		// Every close path, including a successful submit, ends here, so the next opening starts
		// with no text, photos or clip.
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
		if (popWin != null && !popWin.isShowing()) {
			popWin.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
		}
		
		
	}
	
	/**
	 * Looks up the popup views and makes the three photo slots square. The side is one third of
	 * the screen width less 30 dp; for example (720 - 60) / 3 = 220 px at density 2.
	 */
	private void initPopView (View view) {
		popVoidView = view.findViewById(R.id.traffic_upload_voice_void);
		input = (EditText) view.findViewById(R.id.traffic_upload_input);
		voicebtn = (Button) view.findViewById(R.id.traffic_upload_voicebtn);
		voicePoint = view.findViewById(R.id.traffic_upload_voicebtn_point);
		textbtn = (Button) view.findViewById(R.id.traffic_text);
		camerabtn = (Button) view.findViewById(R.id.traffic_upload_camerabtn);
		cameraPoint = view.findViewById(R.id.traffic_upload_camerabtn_point);
		sendbtn = (Button) view.findViewById(R.id.traffic_upload_sendbtn);
		oprationLayout = (RelativeLayout) view.findViewById(R.id.traffic_upload_opration_layout);
		textLayout = (RelativeLayout) view.findViewById(R.id.traffic_text_layout);
		cameraLayout = (LinearLayout) view.findViewById(R.id.traffic_upload_camera_layout);
		voiceLayout = (LinearLayout) view.findViewById(R.id.traffic_upload_voice_layout);
		cameraLayout = (LinearLayout) view.findViewById(R.id.traffic_upload_camera_layout);
		meDelete = (ImageButton) view.findViewById(R.id.traffic_upload_voice_me_delete);
		meTopTip = (TextView) view.findViewById(R.id.traffic_upload_voice_me_tip);
		meTopTime = (TextView) view.findViewById(R.id.traffic_upload_voice_me_top_time);
		meTimeLayout = (RelativeLayout) view.findViewById(R.id.traffic_upload_voice_me_layout);
		meVoicebtn = (ImageButton) view.findViewById(R.id.traffic_upload_voice_me_cbutton);
		leftVolume = view.findViewById(R.id.traffic_upload_voice_left_volume_view);
		rightVolume = view.findViewById(R.id.traffic_upload_voice_right_volume_view);
		voiceTip = (ImageView) view.findViewById(R.id.traffic_upload_voice_tip);
		imgTip = (ImageView) view.findViewById(R.id.traffic_upload_image_tip);
		
		// Measured on each opening instead of reusing screenwidth.
		DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);   
        int screenWidth = metric.widthPixels;
        int imgWidth = (screenWidth-DensityUtil.dip2px(this, 30))/3;
        
		imagebtn1 = (ImageView) view.findViewById(R.id.traffic_upload_image_img1);
		imagebtn1.getLayoutParams().width = imgWidth;
		imagebtn1.getLayoutParams().height = imgWidth;
		imageDelete1 = (ImageButton) view.findViewById(R.id.traffic_upload_image_delete1);
		imagebtn2 = (ImageView) view.findViewById(R.id.traffic_upload_image_img2);
		imagebtn2.getLayoutParams().width = imgWidth;
		imagebtn2.getLayoutParams().height = imgWidth;
		imageDelete2 = (ImageButton) view.findViewById(R.id.traffic_upload_image_delete2);
		imagebtn3 = (ImageView) view.findViewById(R.id.traffic_upload_image_img3);
		imagebtn3.getLayoutParams().width = imgWidth;
		imagebtn3.getLayoutParams().height = imgWidth;
		imageDelete3 = (ImageButton) view.findViewById(R.id.traffic_upload_image_delete3);
	}
	
	/**
	 * All popup buttons share popOnClickListener, which branches on view id; the mic button gets a
	 * touch listener instead because recording lasts for as long as it is held.
	 */
	private void initPopListener() {
		input.addTextChangedListener(mTextWatcher);
		voicebtn.setOnClickListener(popOnClickListener);
        camerabtn.setOnClickListener(popOnClickListener);
        sendbtn.setOnClickListener(popOnClickListener);
        meDelete.setOnClickListener(popOnClickListener);
        // Touch rather than click, so that press and release can start and stop recognition
        // separately.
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
	 * Inserts an empty media store row to get an output URI, then asks the camera app to write the
	 * photo there. The caller keeps the returned URI in mImageUri, since the result intent may
	 * carry no data.
	 */
	private Uri captureImage(Activity activity, int requestCode, String fileName, String desc) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.DESCRIPTION, desc);
		// fileName is stored only as the row's title; the actual file location comes from the
		// media store.
		Uri imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		activity.startActivityForResult(intent, requestCode);
		return imageUri;
	}
	
	/**
	 * Keeps content equal to the trimmed input on every change. The send button looks enabled when
	 * there is text or a held clip; image-only shows the disabled look.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Other handlers read content rather than the EditText, so this listener is what makes
			// typed text count for sending.
			content = input.getText().toString().trim();
			if(!(content==null||"".equals(content))||isHasVoice){
				sendbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_uploadbutton_selector));
				imgTip.setVisibility(View.INVISIBLE);
			}else{
				sendbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_sendbutton_unenabled));
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Handles every popup tap: the backdrop closes the popup, the voice, text and camera buttons
	 * switch panels, send submits, and the delete and slot buttons edit attachments. The voice and
	 * camera dots mark which attachments exist.
	 */
	private View.OnClickListener popOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The transparent backdrop view acts as the outside-tap area that closes the popup.
			if (id == R.id.traffic_upload_voice_void) {
				hideSoftInput(input);
				
				if(popWin != null && popWin.isShowing()){
				popWin.dismiss();
				popWin =null;
				}
			} else if (id == R.id.traffic_upload_voicebtn) {
				// Voice and text share a toggle: from the voice panel they switch to the keyboard,
				// otherwise back to the voice panel. Either way the photo panel closes.
				isCameraShow = false;
				cameraLayout.setVisibility(View.GONE);
				
				textLayout.setVisibility(View.VISIBLE);
				oprationLayout.setVisibility(View.GONE);
				camerabtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_camera_unpressed));
				
				// With text entered the voice dot is shown, and the camera dot is hidden when no
				// photo is attached.
				if(!(content==null||"".equals(content))){
					voicePoint.setVisibility(View.VISIBLE);
					if(!isHasImg1&&!isHasImg2&&!isHasImg3){
						cameraPoint.setVisibility(View.GONE);
					}
				}
				
				if(isVoiceShow){
					isVoiceShow = false;
					voicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_unpressed));
					voiceLayout.setVisibility(View.GONE);
					voiceTip.setVisibility(View.GONE);
					input.setVisibility(View.VISIBLE);
					showSoftInput(input);
				}else{
					isVoiceShow = true;
					voiceLayout.setVisibility(View.VISIBLE);
					voiceTip.setVisibility(View.VISIBLE);
					input.setVisibility(View.INVISIBLE);
					hideSoftInput(input);
					voicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_keyboard));
				}
				
			} else if (id == R.id.traffic_text) {
				// Same toggle as the voice button, except that the text row is hidden and the
				// operation row shown.
				isCameraShow = false;
				cameraLayout.setVisibility(View.GONE);
				
				textLayout.setVisibility(View.GONE);
				oprationLayout.setVisibility(View.VISIBLE);
				camerabtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_camera_unpressed));
				
				if(!(content==null||"".equals(content))){
					voicePoint.setVisibility(View.VISIBLE);
					if(!isHasImg1&&!isHasImg2&&!isHasImg3){
						cameraPoint.setVisibility(View.GONE);
					}
				}
				
				if(isVoiceShow){
					isVoiceShow = false;
					voicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_unpressed));
					voiceLayout.setVisibility(View.GONE);
					voiceTip.setVisibility(View.GONE);
					input.setVisibility(View.VISIBLE);
					showSoftInput(input);
				}else{
					isVoiceShow = true;
					voiceLayout.setVisibility(View.VISIBLE);
					voiceTip.setVisibility(View.VISIBLE);
					input.setVisibility(View.INVISIBLE);
					hideSoftInput(input);
					voicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_keyboard));
				}
				
			} else if (id == R.id.traffic_upload_camerabtn) {
				// Opening or closing the photo panel always hides the voice panel first; the panel
				// then alternates with the keyboard.
				isVoiceShow = false;
				voiceLayout.setVisibility(View.GONE);
				textLayout.setVisibility(View.VISIBLE);
				voiceTip.setVisibility(View.GONE);
				voicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_unpressed));
				// With text entered the camera dot is shown, and the voice dot is hidden when no
				// clip is held.
				if(!(content==null||"".equals(content))){
					cameraPoint.setVisibility(View.VISIBLE);
					if(!isHasVoice){
						voicePoint.setVisibility(View.GONE);
					}
				}
				
				textLayout.setVisibility(View.GONE);
				
				if(isCameraShow){
					isCameraShow = false;
					camerabtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_camera_unpressed));
					cameraLayout.setVisibility(View.GONE);
					input.setVisibility(View.VISIBLE);
					showSoftInput(input);
				}else{
					isCameraShow = true;
					input.setVisibility(View.INVISIBLE);
					hideSoftInput(input);
					cameraLayout.setVisibility(View.VISIBLE);
					camerabtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_keyboard));
				}
				
			} else if (id == R.id.traffic_upload_sendbtn) {
				// A submit needs text, a held clip or at least one photo. A photo alone shows
				// imgTip instead; for example one photo and no text warns, while one photo plus
				// text submits.
				hideSoftInput(input);
				if(isHasVoice||!(content==null||"".equals(content))||isHasImg1){
					if(!isHasVoice&&(content==null||"".equals(content))&&isHasImg1){
						imgTip.setVisibility(View.VISIBLE);
					}else{
						isSubmitTraffic = true;
						SubmitTrafficTask submitTrafficTask = new SubmitTrafficTask();
						submitTrafficTask.execute();
					}
				}
			} else if (id == R.id.traffic_upload_voice_me_delete) {//删除已录制的音频重置界面
				// Playback of the held clip is stopped before it is discarded.
				if(isHasVoice){
					stop();
					resetAudio();
				}
			} else if (id == R.id.traffic_upload_image_img1 || id == R.id.traffic_upload_image_img2
					|| id == R.id.traffic_upload_image_img3) {
				// Tapping any slot, filled or empty, opens the camera; filled slots are disabled
				// in setUploadImageBg. The millisecond timestamp gives each capture a distinct
				// title.
				mFilePathString = Constant.DOWNLOAD_DIR + "/" + System.currentTimeMillis()
				+ ".jpg";
				try {
					Uri takePhotoUri = captureImage(TrafficDetailNewActivity.this, GET_IMAGE_FROM_CAMERA,
							mFilePathString, "Image capture by camera for "
									+ getResources().getString(R.string.city_app_name));
					if (takePhotoUri != null) {
						mImageUri = takePhotoUri;
					}
				} catch (Exception e) {
					Toast.makeText(TrafficDetailNewActivity.this, "存储打开失败，请确认SD卡是否安装正确", Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.traffic_upload_image_delete1) {
				// Deleting slot 1 shifts later photos down. With three photos, slot 2 moves to 1,
				// slot 3 moves to 2, and slot 3 empties but stays visible. With two, slot 2
				// empties and slot 3 hides. With one, everything clears and the camera dot hides.
				Drawable d = getResources().getDrawable(R.drawable.traffic_upload_image_noimg);
				Bitmap noimagebitmap = convertDrawable2BitmapSimple(d);
				// isHasImg1 stays true in this branch because slot 1 is immediately refilled from
				// slot 2.
				if(isHasImg2){
					Bitmap bitmap = TrafficDetailNewActivity.convertDrawable2BitmapSimple(imagebtn2.getDrawable());
					imagebtn1.setImageBitmap(bitmap);
					imgUrl1 = imgUrl2;
					if(isHasImg3){
						imgUrl2 = imgUrl3;
						imgUrl3 = null;
						Bitmap bitmap2 = TrafficDetailNewActivity.convertDrawable2BitmapSimple(imagebtn3.getDrawable());
						imagebtn2.setImageBitmap(bitmap2);
						isHasImg3 = false;
						imagebtn3.setImageBitmap(noimagebitmap);
						imagebtn3.setEnabled(true);
						imageDelete3.setVisibility(View.GONE);
					}else{
						isHasImg2 = false;
						imgUrl2 = null;
						imagebtn2.setImageBitmap(noimagebitmap);
						imagebtn2.setEnabled(true);
						imageDelete2.setVisibility(View.GONE);
						imagebtn3.setVisibility(View.GONE);
					}
				}else{
					isHasImg1 = false;
					imgUrl1 = null;
					imagebtn1.setImageBitmap(noimagebitmap);
					imagebtn1.setEnabled(true);
					imageDelete1.setVisibility(View.GONE);
					imagebtn2.setVisibility(View.GONE);
					cameraPoint.setVisibility(View.GONE);
				}
			} else if (id == R.id.traffic_upload_image_delete2) {
				Drawable d = getResources().getDrawable(R.drawable.traffic_upload_image_noimg);
				Bitmap noimagebitmap = convertDrawable2BitmapSimple(d);
				// With three photos, slot 3 moves into slot 2 and slot 3 empties. With two, slot 2
				// empties and slot 3 hides again.
				if(isHasImg3){
					imgUrl2 = imgUrl3;
					imgUrl3 = null;
					Bitmap bitmap2 = TrafficDetailNewActivity.convertDrawable2BitmapSimple(imagebtn3.getDrawable());
					imagebtn2.setImageBitmap(bitmap2);
					isHasImg3 = false;
					imagebtn3.setImageBitmap(noimagebitmap);
					imagebtn3.setEnabled(true);
					imageDelete3.setVisibility(View.GONE);
				}else{
					isHasImg2 = false;
					imgUrl2 = null;
					imagebtn2.setImageBitmap(noimagebitmap);
					imagebtn2.setEnabled(true);
					imageDelete2.setVisibility(View.GONE);
					imagebtn3.setVisibility(View.GONE);
				}
			} else if (id == R.id.traffic_upload_image_delete3) {
				// The last slot has nothing behind it to shift, so it just empties and stays
				// visible.
				Drawable d = getResources().getDrawable(R.drawable.traffic_upload_image_noimg);
				Bitmap noimagebitmap = convertDrawable2BitmapSimple(d);
				isHasImg3 = false;
				imgUrl3 = null;
				imagebtn3.setImageBitmap(noimagebitmap);
				imagebtn3.setEnabled(true);
				imageDelete3.setVisibility(View.GONE);
			}
			
		}
	};
	
	/**
	 * Hides the keyboard only when the input method reports itself active.
	 */
	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	private void showSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}
	
	/**
	 * The cast requires a BitmapDrawable, which holds for the slot images because setImageBitmap
	 * wraps bitmaps that way. It returns the drawable's own bitmap, not a copy.
	 */
	public static Bitmap convertDrawable2BitmapSimple(Drawable drawable) {
		BitmapDrawable bd = (BitmapDrawable) drawable;
		return bd.getBitmap();
	}
	
	/**
	 * Message 0 is a one-second recording tick from startTimer. Message 1 carries an encoding
	 * result in arg1: 0 uploads voicePath, and any other value takes the audio failure path.
	 */
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtill.i("timeHandler msg.what:"+msg.what);
			if (msg.what == 0) {
				voiceSeconds ++;
				if(catetype==0)
					meTopTime.setText(voiceSeconds + "\"");
				// On the 30th tick the clip counts as held and listening stops. The flag set here
				// makes the later release only clear isTimeOut instead of toggling the clip.
				if (voiceSeconds >= 30) {
					isTimeOut = true;
					isHasVoice = true;
					if(voiceSeconds!=0)
						meTopTime.setVisibility(View.VISIBLE);
					meTimeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_bg_notime));
					leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume));
					rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume));
					if (iatRecognizer.isListening()) {
						iatRecognizer.stopListening();
						timer.cancel();
					}
				}
			} else if (msg.what == 1) {
				// The encode thread was built with this handler, so its result arrives here on the
				// UI thread.
				int result=msg.arg1;
				if(result==0){
					LogUtill.i("转码成功！");
					uploadAudio(voicePath);
				}else{
					LogUtill.i("转码失败！");
					mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
				}
			}
		}
	};
	
	/**
	 * Playback commands go through playerHandler, the handler given to TrafficMediaPlayerManager.
	 * PLAYER_PLAY plays voicePath, PLAYER_STOP stops, and PLAYER_COMPLETE with arg1 0 resets the
	 * play button.
	 */
	private void play() {
		playerHandler.sendEmptyMessage(TrafficMediaPlayerManager.PLAYER_PLAY);
	}
	
	private void stop() {
		if (playerManager.isPlaying()) {
			playerHandler.sendEmptyMessage(TrafficMediaPlayerManager.PLAYER_STOP);
		}
	}
	
	private Handler playerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtill.i("playerHandler msg.what:"+msg.what);
			if (msg.what == TrafficMediaPlayerManager.PLAYER_PLAY) {
				playerManager.play(voicePath,catetype);
			} else if (msg.what == TrafficMediaPlayerManager.PLAYER_STOP) {
				playerManager.stop();
			} else if (msg.what == TrafficMediaPlayerManager.PLAYER_COMPLETE) {
				int type = msg.arg1;
				if (type == 0) {
					isPlayVoice = false;
					meVoicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_play));
				}
			}
		}
	};
	
	/**
	 * Starts a fresh Timer for each recording, with the first tick after one second and then one
	 * per second. Ticks go through timeHandler so that view updates happen on the UI thread.
	 */
	private void startTimer() {
		timer = new Timer();
		TimerTask timeTask = new TimerTask() {
			
			@Override
			public void run() {
				timeHandler.sendEmptyMessage(0);
			}
		};
		// This timer is cancelled by the cap, a normal release, the last recognizer result or
		// resetAudio.
		timer.schedule(timeTask, 1000, 1000);
	}
	
    
	private View.OnTouchListener popOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.traffic_upload_voice_me_cbutton) {
				
				// With no network the press is refused before anything starts.
				if (!SystemUtil.checkNetworkConnectionState(TrafficDetailNewActivity.this)) {
					StaticMethod.showToastShort(TrafficDetailNewActivity.this, "网络不可用，不能进行上传");
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Example: a release at 10000 ms and a press at 10300 ms gives 300, so nothing
					// starts; a press at 10800 ms gives 800 and recording starts. On the very
					// first press dtime is 0, so the gap is large.
					dtime = System.currentTimeMillis()-dtime;
					// The inner if has no braces and belongs to this one, so a held clip blocks a
					// new recording whatever the gap.
					if (!isHasVoice) 
					if(dtime>500){
						catetype = 0;
						meTopTime.setText("0\"");
						meTopTime.setVisibility(View.VISIBLE);
						meTopTip.setVisibility(View.INVISIBLE);
						meDelete.setVisibility(View.INVISIBLE);
						if (iatRecognizer == null) {
							initIatRecognizer();
						}
						iatRecognizer.startListening(recognizerListener);
						startTimer();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					dtime = System.currentTimeMillis();
					// A recording already ended by the 30 s limit or by a recognizer error only
					// clears isTimeOut here: the capped voice stays held, and the error has
					// already dropped its voice. A normal release marks the voice as held and
					// stops listening. A release while a voice is already held clears isHasVoice.
					if (isTimeOut) {
						isTimeOut = false;
					} else if (!isHasVoice) {
						isHasVoice = true;
						if(voiceSeconds!=0)
							meTopTime.setVisibility(View.VISIBLE);
						meTimeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_bg_notime));
						leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume));
						rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume));
						if (iatRecognizer.isListening()) {
							iatRecognizer.stopListening();
							timer.cancel();
						}
					} else {
						isHasVoice = false;
					}
				}
			}
			return false;
		}
	};
	
	//按住说话
	private RecognizerListener recognizerListener = new RecognizerListener() {
		
		// Maps the reported volume to five meter images: 0 or less, 1 to 6, 7 to 13, 14 to 20, and
		// 21 or more.
		@Override
		public void onVolumeChanged(int volume) {
			LogUtill.i("recognizerListener onVolumeChanged volume:"+volume);
			if (volume <= 0) {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume));
			} else if (volume > 0 && volume < 7) {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume1));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume1));
			} else if (volume >= 7 && volume < 14) {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume2));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume2));
			} else if (volume >= 14 && volume < 21) {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume3));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume3));
			} else {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume4));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume4));
			}
		}
		
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each partial result is appended, so voiceStr ends up holding the whole transcript
			// sent with the comment.
			String text = TrafficIflyJsonParser.parseIatResult(results.getResultString());
			
			voiceStr = voiceStr + text;
			
			// Only the last result ends the recording and decides whether to encode.
			if(isLast){
				if (iatRecognizer.isListening()) {
					iatRecognizer.stopListening();
				}
				timer.cancel();
				
				// Example: a release after 1.5 s allows one tick, so voiceSeconds is 1, which is
				// rejected as too short and cleared.
				if(voiceSeconds <= 1){
					showTip("录音时间太短！");
					resetAudio();
				}else{
					mProgressDialog = ProgressDialog.show(TrafficDetailNewActivity.this, null, "正在处理，请稍后...");
					mProgressDialog.setCancelable(true);
					mp3EncodeThread = new Mp3EncodeThread(timeHandler) ;
					mp3EncodeThread.start();
				}
			}
			
			
		}
		
		@Override
		public void onError(SpeechError err) {
			// Any recognizer error discards the attempt.
			showTip("你好像没有说话哦！");
			if (iatRecognizer.isListening()) {
				iatRecognizer.stopListening();
			}
			// Setting isTimeOut makes the following release only clear it instead of treating
			// the failed attempt as a recorded voice.
			isTimeOut = true;
			resetAudio();
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
			
		}
		
		@Override
		public void onEndOfSpeech() {
			
		}
		
		@Override
		public void onBeginOfSpeech() {
			
		}
	};
	
	/**
	 * Created lazily on the first press and then reused for later recordings.
	 */
	private void initIatRecognizer() {
		iatRecognizer = SpeechRecognizer.createRecognizer(this);
		
		String engine="iat";
		// 设置云端识别引擎
		iatRecognizer.setParameter("cloud_grammar", null);
		iatRecognizer.setParameter("domain", engine);
		
		// 设置采样率
		String rate="rate16k";
		// rate is a fixed local, so the sample rate set is always 16000.
		if ("rate8k".equals(rate)) {
			iatRecognizer.setParameter("sample_rate", "8000");
		} else {
			iatRecognizer.setParameter("sample_rate", "16000");
		}
		
		// The recognizer's captured audio is saved as iat.pcm in the same folder as the iat.mp3
		// that voicePath points to.
		iatRecognizer.setParameter("speech_timeout", "60000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		iatRecognizer.setParameter("vad_eos", "3000");
		
		// 设置音频保存路径
		iatRecognizer.setParameter("asr_audio_path",Constant.AUDIO_DIR + "/" +
				"iat" + ".pcm");
	}
	
	/**
	 * Called only from the popup's dismiss listener. It clears text and photo state, setting the
	 * URLs to "" rather than null, and leaves the slot images alone because that popup view is
	 * discarded.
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
	 * Discards any clip and its recognized text and URL, and returns the mic panel to its idle
	 * look. It is used on delete, too-short, error, audio failure and dismiss.
	 */
	private void resetAudio() {
		if (timer != null)
			timer.cancel();
		// The send button keeps its enabled look when typed text remains.
		if(content==null||"".equals(content))
			sendbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_sendbutton_unenabled));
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
	 * Restores only the views of the mic panel; the voice state flags are cleared by resetAudio.
	 */
	private void resetMeVoice() {
		meTopTime.setText("0\"");
		meTopTime.setVisibility(View.INVISIBLE);
		meTopTip.setVisibility(View.VISIBLE);
		meDelete.setVisibility(View.INVISIBLE);
		meTimeLayout.setBackgroundDrawable(null);
		meVoicebtn.setEnabled(true);
		meVoicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_mic_selector));
		leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume));
		rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume));
	}
	
	/**
	 * Posts the comment with the photo URLs, the clip URL, its seconds, the recognized text and
	 * the typed text. On success it closes the popup, which clears all popup state, plays a short
	 * confirmation sound and reloads page 1.
	 */
	class SubmitTrafficTask extends AsyncTask<String, Integer, String> {
		private Dialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(TrafficDetailNewActivity.this, "",
						"正在上传，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				// Reads the attachment fields on the background thread; the popup stays open until
				// onPostExecute, so they still hold this comment's values.
				responseString = TrafficRestService.addComment(mTrafficModel.getId(),imgUrl1,imgUrl2,imgUrl3,voiceUrl,voiceSeconds+"",voiceStr,content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return responseString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (mNeedDialog) {
					if (dialog.isShowing()) {
						mNeedDialog = false;
						dialog.dismiss();
					}
				}
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				// An empty reply shows the network-failure text, and a reply with a nonzero
				// errorCode shows the server's errorMsg.
				if (result == null || "".equals(result)) {
					backCode=Constant.NetworkFeedback.NETWORK_FAILED;
					StaticMethod.showToastShort(TrafficDetailNewActivity.this, backCode.getValue());
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						int errorcode = jsonObject.getInt("errorCode");
						String errorMsg = jsonObject.getString("errorMsg");
						if (errorcode == 0) {
							StaticMethod.showToastShort(TrafficDetailNewActivity.this, "提交成功！");
							if(popWin != null && popWin.isShowing()){
								popWin.dismiss();
								popWin =null;
							}
							// A new player is created for each success and released in its
							// completion listener once the asset finishes.
							final MediaPlayer mediaPlayer = new MediaPlayer();
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							try {
				                  AssetFileDescriptor fileDescriptor = getApplicationContext().getAssets().openFd("comment_success.mp3");
				                  mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),
				                                    fileDescriptor.getLength());
				                  fileDescriptor.close();
				          } catch (IllegalArgumentException e) {
				                  e.printStackTrace();
				          } catch (IllegalStateException e) {
				                  e.printStackTrace();
				          } catch (IOException e) {
				                  e.printStackTrace();
				          }
							mediaPlayer.prepareAsync();
							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			                    
			                    @Override
			                    public void onPrepared(MediaPlayer mp) {
			                            mediaPlayer.start();
			                    }
			            });
			            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			                    
			                    @Override
			                    public void onCompletion(MediaPlayer mp) {
			                            mediaPlayer.release();
			                    }
			            });
			            
			            // Reloads from page 1 so that the new comment appears, using the same
			            // delayed path as refresh.
			            mPageNum = 1;
						mTrafficModelList.clear();
			            
							mHandler.sendEmptyMessageDelayed(0, 300);
						}else{
							StaticMethod.showToastShort(TrafficDetailNewActivity.this, errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Keeps play indicators in step with the player's broadcasts. A completion for the header
	 * report stops the header animation; a completion for a list row clears that row's play flag.
	 * A stop broadcast affects only the header.
	 */
	private class TrafficDetailReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent data) {
			String action = data.getAction();
			if ("com.wxlz.lanzhoutv.PLAYER_STATE_COMPLETED".equals(action)) {
				TrafficModel model = (TrafficModel) data.getSerializableExtra("TrafficModel");
				// Comparing with the header needs mTrafficModel, so that model must exist before
				// any player broadcast names a report.
				if (model != null && model.getId().equals(mTrafficModel.getId())) {
					//头部语音播放完成，停止动画
					if (progress != null) {
						AnimationDrawable AniDraw = (AnimationDrawable) progress.getBackground();
						AniDraw.stop();
						AniDraw.selectDrawable(0);
					}
				} else {
					//列表中的语音播放完成，刷新播放状态
					int position = getIndex(model);
					// A null model or an id not among the loaded rows gives -1, and nothing
					// changes.
					if (position != -1) {
						TrafficModel mmodel = mTrafficModelList.get(position);
						if (mmodel != null) {
							mmodel.setPlay(false);
						}
						if (mTrafficAdapter != null) {
							mTrafficAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if ("com.wxlz.lanzhoutv.PLAYER_STATE_STOPED".equals(action)) {
				TrafficModel model = (TrafficModel) data.getSerializableExtra("TrafficModel");
				// progress is null until initHeadView has run, so stop broadcasts before then do
				// nothing.
				if (model != null && model.getId().equals(mTrafficModel.getId())
						&& progress != null) {
					AnimationDrawable AniDraw = (AnimationDrawable) progress.getBackground();
					AniDraw.stop();
					AniDraw.selectDrawable(0);
				}
			}
		}
	}
}
