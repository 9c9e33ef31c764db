/*
 * Hosts three content activities as tabs with blank built-in indicators, and uses three ImageViews
 * as the tab buttons. onCreate logs in to the iFlytek speech service and makes sure the audio
 * folder on external storage exists. It then publishes that folder's path in Constant.AUDIO_DIR
 * and builds the tabs before wiring the buttons. A "select" intent extra can open another tab at
 * launch, and button clicks switch the tab and swap the focus images.
 */
package com.example.citytraffic.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.example.citytraffic.R;
import com.example.mylib.base.Constant;
import com.example.util.BaiduMapUtil;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechUser;

import java.io.File;

/**
 * 交通首页公共类
 * 
 * @ClassName: TrafficTabActivity
 * 
 */
public class TrafficTabActivity extends TabActivity implements View.OnClickListener {
	
	/**
	 * Folder on external storage for audio files; mkdirs creates it together with any missing
	 * parent folders on first launch.
	 */
	File audioFile = null;

	private BaiduMapUtil mapUtil;

	// 视图
	private TabHost mTabHost;

	private ImageView mVoiceImageView;
	private ImageView mVideoImageView;
	private ImageView mFiltrateImageView;

	// 标签索引
	private final int TAB_VOICE = 0;
	private final int TAB_VIDEO = 1;
	private final int TAB_FILTRATE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.traffic_tab_activity);
		
		// The listener field is initialized when the activity is constructed, so it is already set
		// here; a failed login only produces a toast, and the setup below runs regardless.
		SpeechUser.getUser().login(
				TrafficTabActivity.this, null,
				null, "appid=YOUR_IFLY_APPID",
				listener);
		audioFile = new File(Environment.getExternalStorageDirectory() + "/WISECITY/audio/");
		if (!audioFile.exists()) {
			audioFile.mkdirs();
		}
		Constant.AUDIO_DIR = audioFile.getAbsolutePath();

		// findView must run first, because initView attaches listeners to the image views it looks
		// up.
		findView();

		initView();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * findView(初始化视图)
	 */
	private void findView() {

		// The tab host must be fetched before addTabSpec, which adds to it; tabs get indices 0, 1
		// and 2 in the order they are added, matching TAB_VOICE, TAB_VIDEO and TAB_FILTRATE.
		mTabHost = getTabHost();

		// 1. 语音Activity (Intent返回值：无)
		addTabSpec("voice", TrafficVoiceActivity.class);

		// 2. 视频Activity (Intent返回值：无)
		addTabSpec("video", TrafficVideoWebActivity.class);

		// 3. 筛选Activity (Intent返回值：无)
		addTabSpec("filtrate", TrafficSettingActivity.class);

		mVoiceImageView = (ImageView) this
				.findViewById(R.id.traffic_tab_voice);
		mVideoImageView = (ImageView) this
				.findViewById(R.id.traffic_tab_video);
		mFiltrateImageView = (ImageView) this
				.findViewById(R.id.traffic_tab_filtrate);

		// A missing extra or 0 keeps the first tab; for example, select 2 opens the filter tab and
		// dims only the voice button.
		int select = getIntent().getIntExtra("select", 0);
		if (select != 0) {
			mTabHost.setCurrentTab(select);
			mVoiceImageView.setImageResource(R.drawable.traffic_tab_voice_unfocus);
		}
	}

	/**
	 * initView(初始化一些属性)
	 */
	private void initView() {
		mVoiceImageView.setOnClickListener(this);
		mVideoImageView.setOnClickListener(this);
		mFiltrateImageView.setOnClickListener(this);
	}

	/**
	 * addTabSpec(加入标签)
	 */
	private void addTabSpec(String tagString, Class<?> classes) {
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tagString);
		// 设置不创建图标
		tabSpec.setIndicator("");
		// Each tab runs the given activity class as its content.
		tabSpec.setContent(new Intent(this, classes));
		mTabHost.addTab(tabSpec);
	}

	/**
	 * onClick(实现onClick接口)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 1.语音
		case R.id.traffic_tab_voice:
			mTabHost.setCurrentTab(TAB_VOICE);

			mVoiceImageView.setImageResource(R.drawable.traffic_tab_voice_focus);
			mVideoImageView.setImageResource(R.drawable.traffic_tab_video_unfocus);
			mFiltrateImageView.setImageResource(R.drawable.traffic_tab_filtrate_unfocus);

			break;

		// 2.视频：不切换标签
		case R.id.traffic_tab_video:
		case R.id.traffic_tab_accident:
			break;

		// 3.筛选
		case R.id.traffic_tab_filtrate:
			mTabHost.setCurrentTab(TAB_FILTRATE);

			mVoiceImageView.setImageResource(R.drawable.traffic_tab_voice_unfocus);
			mVideoImageView.setImageResource(R.drawable.traffic_tab_video_unfocus);
			mFiltrateImageView.setImageResource(R.drawable.traffic_tab_filtrate_focus);

			break;

		default:
			break;
		}
	}
	
	
	
	/**
	 * 设置科大讯飞初始化
	 */
	private SpeechListener listener = new SpeechListener() {
		
		@Override
		public void onEvent(int eventType, Bundle param) {

		}
		
		@Override
		public void onData(byte[] data) {

		}
		
		@Override
		public void onCompleted(SpeechError error) {
			if (error != null) {
				Toast.makeText(TrafficTabActivity.this, "ifly login failed", Toast.LENGTH_SHORT).show(); 
			}
		}
	};
}
