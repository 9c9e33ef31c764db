/*
 * Full-screen photo browser: it takes a list of image URLs and a start index from the launching
 * Intent, shows them in a gallery, and keeps the title in the form position/total. Pressing save
 * runs FileUtil.copyFile on a worker thread with a name derived from the selected URL. The integer
 * result is posted to mHandler, which turns it into a toast on the UI thread. If the URL list or
 * index is invalid, initBody shows an error and finishes before the gallery is built.
 */
package com.example.citytraffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.example.citytraffic.R;
import com.example.citytraffic.adapter.TrafficDiclosureImageDetailAdapter;
import com.example.mylib.base.BaseActivity;
import com.example.mylib.base.DialogHelper;
import com.example.mylib.base.StaticMethod;
import com.example.util.BaiduMapUtil;
import com.example.util.FileUtil;
import com.example.views.MatrixGallery;

import java.util.ArrayList;
import java.util.List;

public class TrafficDisclosurePhotoActivity extends BaseActivity{
	/**
	 * Callers must put the start index under this key; a missing value falls back to 0.
	 */
	public static final String BUDLE_PICTURE_INDEX = "DisclosurePhotoActivity.bundle_index_key";
	/**
	 * Callers must put an ArrayList<String> under this key, because onCreate casts the
	 * serializable extra to that type.
	 */
	public static final String Bundle_PICTURE_KEY = "DisclosurePhotoActivity.bundle_picture_key";
	
	private List<String> mUrls; //公示图片大图的url集合
	private int mIndex;
	/** 标题栏 */
	private Button mBack;
	private Button mSave;
	private TextView mTitle;
	
	/** 车辆公示大图*/
	private MatrixGallery mMatrixGallery;
	
	// 地图相关
    private BaiduMapUtil mapUtil;
    private String titleString; // titleBar 标题文字：1/9等
    
    private final int DOWNLOAD_IMAGE = 1;
    
    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and can show toasts. It maps copy results: 0 means failed, 1 saved,
     * 2 already exists, 3 no SD card. Any other value shows nothing.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DOWNLOAD_IMAGE) {
				int result = msg.arg1;
				if(result == 0) {
					StaticMethod.showToast(TrafficDisclosurePhotoActivity.this, "下载失败");
				} else if(result == 1) {
					StaticMethod.showToast(TrafficDisclosurePhotoActivity.this, "下载成功");
				} else if(result == 2) {
					StaticMethod.showToast(TrafficDisclosurePhotoActivity.this, "文件已存在");
				} else if(result == 3) {
					StaticMethod.showToast(TrafficDisclosurePhotoActivity.this, "请插入SD卡");
				}
			}
		}
    };
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.traffic_disclosure_picture);
    	Intent intent = getIntent();
    	// The cast is unchecked, and the value is null when the extra is absent; initBody rejects
    	// null or empty lists.
    	mUrls = (ArrayList<String>)intent.getSerializableExtra(Bundle_PICTURE_KEY);
    	mIndex = intent.getIntExtra(BUDLE_PICTURE_INDEX, 0);
    	
    	initTitleBar();
    	initBody();
    }
	 
	/**
     * 初始化标题栏
     */
   	private void initTitleBar() {
   		mSave = (Button)findViewById(R.id.disclosure_picture_detail_top_all_image);
   		mBack = (Button)findViewById(R.id.disclosure_picture_detail_top_back);
   		mTitle = (TextView)findViewById(R.id.disclosure_picture_detail_top_title);
   		
   		//返回按钮
   		mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TrafficDisclosurePhotoActivity.this.finish();
				}
			});
   		
   		//保存按钮
   		mSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only an empty list is filtered here; the position is read again inside the
					// thread at the moment it runs.
					if(mUrls.size() != 0) {
						DialogHelper.showToast(TrafficDisclosurePhotoActivity.this, "正在下载……");
						// The copy runs off the UI thread, and its result comes back through
						// mHandler, because toasts must be shown from the main thread.
						Thread mThread = new Thread(){
							public void run(){
								Message message = new Message();
								message.what = DOWNLOAD_IMAGE;
								// The name is the URL string's hashCode plus ".png". For example,
								// a hash of -42 gives "-42.png", so names can start with '-'. The
								// same URL always maps to the same name, which is how the "already
								// exists" result can occur.
								message.arg1 = FileUtil.copyFile("" + mUrls.get(mMatrixGallery.getSelectedItemPosition()).hashCode() + ".png");
								mHandler.sendMessage(message);
							}
						};
						mThread.start();
					}
				}
			});
   	}
   	
   	/**
   	 * 退出图片浏览器时的切换动画
   	 */
   	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish() so these animations replace the default exit
		// transition; every finish path, including the error path in initBody, uses them.
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}
   	
   	/**
   	 * 加载图片列表
   	 */
	private void initBody() {
		setInitLayout(R.layout.traffic_disclosure_picture);// 初始化页面布局
		
		// Rejects null, empty, or out-of-range indexes; for example, index 9 with 9 URLs fails,
		// because valid positions are 0 to 8.
		if(mUrls == null || mUrls.size() == 0 || mIndex >= mUrls.size()) {
			DialogHelper.showToast(this, "图片地址解析错误，请退出后重试");
			finish();
			// Returning here means no adapter or listeners are attached to the gallery.
			return;
		}
		
		//gallery的布局
		mMatrixGallery = (MatrixGallery)findViewById(R.id.disclosure_gallery);
		
		TrafficDiclosureImageDetailAdapter adapter = new TrafficDiclosureImageDetailAdapter(this, mUrls);
		mMatrixGallery.setAdapter(adapter);
		
		//选中某项时更新标题
		mMatrixGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) { 
				// The position is zero-based, so selecting position 2 of 9 images shows "3/9".
				titleString = "" + (position + 1) + "/" + mUrls.size();
				mTitle.setText(titleString);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mMatrixGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		// Selecting the start item makes the gallery report it through onItemSelected, which sets
		// the first title.
		mMatrixGallery.setSelection(mIndex); // 初始选择项
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
