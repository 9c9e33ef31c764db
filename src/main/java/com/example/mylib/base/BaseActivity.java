/*
 * Base class for the app's screens. It guards against loading the layout twice, keeps an optional
 * full-screen no-network image in step with connectivity on every resume, and gates actions behind
 * a login check.
 */
package com.example.mylib.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.example.citytraffic.R;
import com.example.util.SystemUtil;

/**
 * 页面基类：登录检查和无网络提示图
 */
public class BaseActivity extends Activity {
	/** 屏幕宽度（像素），由子类设置 */
	public int screenwidth;
	private boolean mIsNeedNotNetPic;
	private ImageView mNotNetView;

	/**
	 * 设置页面布局；已经setContentView过的页面不再重新加载
	 */
	protected void setInitLayout(int layoutResID) {
		ViewGroup content = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
		// The content frame is empty only before the first setContentView, so later calls keep the
		// existing views.
		if (content.getChildCount() == 0) {
			setContentView(layoutResID);
		}
	}

	/**
	 * 设为true时，没有网络则在页面上显示没网的图片
	 */
	public void setIsNeedNotNetPic(boolean need) {
		mIsNeedNotNetPic = need;
		showNotNetPic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showNotNetPic();
	}

	private void showNotNetPic() {
		// The image is added once over the whole content and removed when the network returns or
		// the flag is cleared; the null check keeps it from being added twice.
		boolean show = mIsNeedNotNetPic && !SystemUtil.checkNetworkConnectionState(this);
		if (show && mNotNetView == null) {
			mNotNetView = new ImageView(this);
			mNotNetView.setImageResource(R.drawable.nonetwork);
			mNotNetView.setScaleType(ImageView.ScaleType.CENTER);
			addContentView(mNotNetView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else if (!show && mNotNetView != null) {
			((ViewGroup) mNotNetView.getParent()).removeView(mNotNetView);
			mNotNetView = null;
		}
	}

	/**
	 * 已登录返回true；未登录时提示登录并返回false
	 */
	public boolean isLogin() {
		// Returns false at once while the dialog is still open, so callers must stop their action.
		// The login screen is opened by class name, so only that string links the two.
		if (Constant.userId != 0) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您还没有登录，请登录后继续");
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClassName(BaseActivity.this, "com.example.personal.LoginActivity");
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
		return false;
	}
}
