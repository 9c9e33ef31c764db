/*
 * Runs the settings screen: row taps open other traffic screens, and the "my traffic" row first
 * asks the user to log in when no user id is set. One image switch shows and toggles the "wurao"
 * flag kept in shared preferences. onCreate binds the views before reading the stored flag,
 * because drawing the switch needs the ImageView.
 */
package com.example.citytraffic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.example.citytraffic.R;
import com.example.mylib.base.Constant;
import com.example.mylib.base.StaticMethod;
import com.example.util.BaiduMapUtil;

/**
 * 设置界面
 */
public class TrafficSettingActivity extends Activity implements OnClickListener {
	/**
	 * Preference key names; in this class only TRAFFIC_TYPE_WURAO is read or written.
	 */
	public static final String TRAFFIC_TYPE_WURAO = "wurao";
	public static final String TRAFFIC_TYPE_YONGDU = "yongdu";
	public static final String TRAFFIC_TYPE_SHIGONG = "shigong";
	public static final String TRAFFIC_TYPE_SHIGU = "shigu";
	public static final String TRAFFIC_TYPE_ZHANGAI = "zhangai";
	public static final String TRAFFIC_TYPE_YUJING = "yujing";
	public static final String TRAFFIC_TYPE_GUANZHI = "guanzhi";
	public static final String TRAFFIC_TYPE_CHANGTONG = "changtong";
	
	private BaiduMapUtil mapUtil;
	private ImageView switch1;
	
	/**
	 * Mirrors the stored flag, which is true when it has never been saved.
	 */
	private boolean switch1_on;

	private SharedPreferences share;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.left_btn) {
			finish();
		} else if (id == R.id.ranking_text) {
			Intent intent = new Intent(TrafficSettingActivity.this, TrafficRankActivity.class);
			startActivity(intent);
		} else if (id == R.id.my_traffic) {
			// A user id of 0 counts as not logged in, so a dialog offers the login screen.
			if (Constant.userId == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");  
				builder.setMessage("您还没有登录，请登录后继续");  
				builder.setPositiveButton("登录", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// The login activity is named by its class string and resolved when the
						// intent starts.
						intent.setClassName(TrafficSettingActivity.this, "com.example.personal.LoginActivity");
						startActivity(intent);
					}  
				});
				builder.setNegativeButton("取消", null);  
				builder.show(); 
			} else {
				Intent intent = new Intent(TrafficSettingActivity.this, TrafficMyTrafficActivity.class);
				startActivity(intent);
			}

		} else if (id == R.id.filter_text) {
			Intent intent = new Intent(TrafficSettingActivity.this, TrafficFilterActivity.class);
			startActivity(intent);
		} else if (id == R.id.ignore_text) {
			Intent intent = new Intent(TrafficSettingActivity.this, TrafficIgnoreActivity.class);
			startActivity(intent);
		} else if (id == R.id.switch_1) {
			// Each tap flips the image, the stored value and the field together, so they stay in
			// agreement.
			if (switch1_on) {
				changeSwitch(switch1, false);
				saveState(TRAFFIC_TYPE_WURAO,false);
				switch1_on = false;
			} else {
				changeSwitch(switch1, true);
				saveState(TRAFFIC_TYPE_WURAO,true);
				switch1_on = true;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_setting_main);
		// findView must run first, because initSetting draws switch1.
		findView();
		initSetting();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	private void initSetting() {
		// Reads the stored flag to draw the switch's starting image.
		share = StaticMethod.getSharedPreferences(TrafficSettingActivity.this);
		// 免打扰开关
		switch1_on = share.getBoolean(TRAFFIC_TYPE_WURAO, true);
		changeSwitch(switch1, switch1_on);
	}

	private void findView() {
		Button leftButton = (Button) this.findViewById(R.id.left_btn);
		leftButton.setOnClickListener(this);
		this.findViewById(R.id.ranking_text).setOnClickListener(this);
		this.findViewById(R.id.my_traffic).setOnClickListener(this);
		this.findViewById(R.id.filter_text).setOnClickListener(this);
		this.findViewById(R.id.ignore_text).setOnClickListener(this);
		switch1 = (ImageView) findViewById(R.id.switch_1);
		switch1.setOnClickListener(this);
	}

	private void changeSwitch(ImageView iv, boolean on) {
		if (on) {
			iv.setImageResource(R.drawable.traffic_setting_on);
		} else {
			iv.setImageResource(R.drawable.traffic_setting_off);
		}
	}

	private void saveState(String key,boolean flag) {
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(key,flag);
		// commit writes the change synchronously before returning.
		editor.commit();
	}
}
