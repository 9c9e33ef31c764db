/*
 * Settings screen with eight on/off image toggles, one for each traffic-category preference key.
 * initSetting loads each flag from shared preferences, defaulting to on, and paints its ImageView.
 * Each click flips the matching flag, swaps the image and writes the new value immediately, so
 * preferences hold the state between launches. onCreate must call findView before initSetting,
 * because initSetting paints the views that findView looks up.
 */
package com.example.citytraffic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.citytraffic.R;
import com.example.mylib.base.StaticMethod;
import com.example.util.BaiduMapUtil;

public class TrafficFilterActivity extends Activity implements View.OnClickListener{
	/**
	 * These strings are the preference keys. Changing one makes stored choices under the old key
	 * unreadable, and the toggle falls back to its default of on.
	 */
	public static final String TRAFFIC_TYPE_ALL = "all";
	public static final String TRAFFIC_TYPE_CHANGTONG = "changtong";
	public static final String TRAFFIC_TYPE_SHIGU = "shigu";
	public static final String TRAFFIC_TYPE_YONGDU = "yongdu";
	public static final String TRAFFIC_TYPE_GUANZHI = "guanzhi";
	public static final String TRAFFIC_TYPE_SHIGONG = "shigong";
	public static final String TRAFFIC_TYPE_ZHANGAI = "zhangai";
	public static final String TRAFFIC_TYPE_YUJING = "yujing";
	
	//地图
	private BaiduMapUtil mapUtil;
	
	//Switch
	private ImageView switch0;
	private ImageView switch1;
	private ImageView switch2;
	private ImageView switch3;
	private ImageView switch4;
	private ImageView switch5;
	private ImageView switch6;
	private ImageView switch7;
	
	/**
	 * Assigned in initSetting; saveState depends on it, so no toggle may be saved before
	 * initSetting has run.
	 */
	private SharedPreferences share;
	
	/**
	 * Each flag mirrors the value stored under its key and changes only together with a write in
	 * onClick.
	 */
	private boolean switch0_on;
	private boolean switch1_on;
	private boolean switch2_on;
	private boolean switch3_on;
	private boolean switch4_on;
	private boolean switch5_on;
	private boolean switch6_on;
	private boolean switch7_on;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_filter_activity);
		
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
	
	/**
     * 查找控件
     */
    private void findView() {
    	// The back button shares this activity's onClick and simply finishes the screen.
    	Button btn = (Button) findViewById(R.id.left_btn); // 返回按钮
    	btn.setOnClickListener(this);
    	
    	switch0 = (ImageView)findViewById(R.id.switch_0);
    	switch0.setOnClickListener(this);
    	
    	switch1 = (ImageView)findViewById(R.id.switch_1);
    	switch1.setOnClickListener(this);

    	switch2 = (ImageView)findViewById(R.id.switch_2);
    	switch2.setOnClickListener(this);
    	
    	switch3 = (ImageView)findViewById(R.id.switch_3);
    	switch3.setOnClickListener(this);
    	
    	switch4 = (ImageView)findViewById(R.id.switch_4);
    	switch4.setOnClickListener(this);
    	
    	switch5 = (ImageView)findViewById(R.id.switch_5);
    	switch5.setOnClickListener(this);

    	switch6 = (ImageView)findViewById(R.id.switch_6);
    	switch6.setOnClickListener(this);
    	
    	switch7 = (ImageView)findViewById(R.id.switch_7);
    	switch7.setOnClickListener(this);
    }
    
    /**
     * 点击事件
     */
	@Override
	public void onClick(View v) {
		// 单击
		int id = v.getId();
		// Only the back button and the eight switches get this listener in findView; the
		// navigation branches below fire only for views that are also wired to it.
		if (id == R.id.left_btn) {
			this.finish();
		} else if (id == R.id.ranking_text) {
			Intent intent = new Intent(this, TrafficRankActivity.class);
			this.startActivity(intent);
		} else if (id == R.id.filter_text) {
			Intent intent = new Intent(this, TrafficFilterActivity.class);
			this.startActivity(intent);
		} else if (id == R.id.ignore_text) {
			Intent intent = new Intent(this, TrafficIgnoreActivity.class);
			this.startActivity(intent);
		} else if (id == R.id.my_traffic) {
			Intent intent = new Intent(this, TrafficMyTrafficActivity.class);
			this.startActivity(intent);
		} else if(id == R.id.switch_0) {
			// For example, if the flag is true, a click sets it false, shows the off image and
			// stores false under "all". The other seven flags are not changed by this toggle.
			switch0_on = !switch0_on;
			this.changeSwitch(switch0, switch0_on);
			this.saveState(TRAFFIC_TYPE_ALL, switch0_on);
		} else if(id == R.id.switch_1) {
			switch1_on = !switch1_on;
			this.changeSwitch(switch1, switch1_on);
			this.saveState(TRAFFIC_TYPE_CHANGTONG, switch1_on);
		} else if(id == R.id.switch_2) {
			switch2_on = !switch2_on;
			this.changeSwitch(switch2, switch2_on);
			this.saveState(TRAFFIC_TYPE_SHIGU, switch2_on);
		} else if(id == R.id.switch_3) {
			switch3_on = !switch3_on;
			this.changeSwitch(switch3, switch3_on);
			this.saveState(TRAFFIC_TYPE_YONGDU, switch3_on);
		} else if(id == R.id.switch_4) {
			switch4_on = !switch4_on;
			this.changeSwitch(switch4, switch4_on);
			this.saveState(TRAFFIC_TYPE_GUANZHI, switch4_on);
		} else if(id == R.id.switch_5) {
			switch5_on = !switch5_on;
			this.changeSwitch(switch5, switch5_on);
			this.saveState(TRAFFIC_TYPE_SHIGONG, switch5_on);
		} else if(id == R.id.switch_6) {
			switch6_on = !switch6_on;
			this.changeSwitch(switch6, switch6_on);
			this.saveState(TRAFFIC_TYPE_ZHANGAI, switch6_on);
		} else if(id == R.id.switch_7) {
			switch7_on = !switch7_on;
			this.changeSwitch(switch7, switch7_on);
			this.saveState(TRAFFIC_TYPE_YUJING, switch7_on);
		}
	}
	
	/**
	 * 切换开关
	 */
	private void changeSwitch(ImageView img, boolean on) {
		// The drawable is the only visible sign of a flag, so every flag change must go through
		// here to keep image and state in step.
		if(on) {
			img.setImageResource(R.drawable.traffic_setting_on);
		} else {
			img.setImageResource(R.drawable.traffic_setting_off);
		}
	}
	
	/**
	 * 加载设置信息
	 */
	private void initSetting() {
		share = StaticMethod.getSharedPreferences(this);
		// Default true means that on a fresh install every category shows as on until the user
		// turns it off.
		switch0_on = share.getBoolean(TRAFFIC_TYPE_ALL, true);
		switch1_on = share.getBoolean(TRAFFIC_TYPE_CHANGTONG, true);
		switch2_on = share.getBoolean(TRAFFIC_TYPE_SHIGU, true);
		switch3_on = share.getBoolean(TRAFFIC_TYPE_YONGDU, true);
		switch4_on = share.getBoolean(TRAFFIC_TYPE_GUANZHI, true);
		switch5_on = share.getBoolean(TRAFFIC_TYPE_SHIGONG, true);
		switch6_on = share.getBoolean(TRAFFIC_TYPE_ZHANGAI, true);
		switch7_on = share.getBoolean(TRAFFIC_TYPE_YUJING, true);
		
		// Paints each switch to match its loaded flag; without this, the images would show the
		// layout's default state.
		changeSwitch(switch0,switch0_on);
		changeSwitch(switch1,switch1_on);
		changeSwitch(switch2,switch2_on);
		changeSwitch(switch3,switch3_on);
		changeSwitch(switch4,switch4_on);
		changeSwitch(switch5,switch5_on);
		changeSwitch(switch6,switch6_on);
		changeSwitch(switch7,switch7_on);
	}
	
	/**
	 * 为了实时的存储设置信息
	 */
	private void saveState(String key, boolean value) {
		// commit() writes synchronously on the calling UI thread, so a flag change is stored
		// before the next click is handled.
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
