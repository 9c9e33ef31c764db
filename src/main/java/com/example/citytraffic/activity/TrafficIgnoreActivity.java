/*
 * Screen that shows the ignore layout and wires only the back button, which finishes the activity.
 * initSetting does nothing, so no preferences or other state are loaded.
 */
package com.example.citytraffic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.citytraffic.R;
import com.example.util.BaiduMapUtil;

public class TrafficIgnoreActivity extends Activity implements View.OnClickListener{

	//地图
	private BaiduMapUtil mapUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_ignore_layout);
		
		findView();
		initSetting();
	}

	private void initSetting() {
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
    	// The back button is the only view given this listener, so onClick reacts to no other id.
    	Button btn = (Button) findViewById(R.id.left_btn); // 返回按钮
    	btn.setOnClickListener(this);
    }
    
    /**
     * 点击事件
     */
	@Override
	public void onClick(View v) {
		// 单击
		int id = v.getId();
		// Clicks from any other view fall through and do nothing.
		if (id == R.id.left_btn) {
			this.finish();
		}
	}
}
