/*
 * Puts a pull-down header above a scrollable child inside a vertical LinearLayout. Subclasses
 * create the child and say when it is scrolled to its top. A downward drag from there pulls the
 * header out at half the finger's travel, and the arrow flips once the header is fully out.
 * Letting go past that point enters the refreshing state, shows the progress view and calls the
 * listener. The caller must then call onRefreshComplete, because every touch passes through
 * untouched until it does.
 */
package com.example.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.citytraffic.R;

/**
 * 下拉刷新：在顶部下拉超过头部高度后松开即刷新。头部是本控件的子View，不是列表的HeaderView。
 */
public abstract class PullToRefreshBaseView<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 手指移动距离与头部拉出距离之比 */
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private View mHeaderView;
	private View mArrowView;
	private View mProgressView;
	private TextView mHeaderText;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownY;
	private boolean mIsBeingDragged;
	private boolean mRefreshing;
	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Downward movement smaller than the touch slop is treated as jitter, not as the start of
		// a pull.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_view, this, false);
		mArrowView = mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mProgressView = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		// Measuring with unspecified specs gives the header's natural height before any layout
		// pass; pull uses that height as the refresh threshold.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setVisibility(GONE);
		addView(mHeaderView);
		// This call runs inside the superclass constructor, so fields a subclass initialises
		// itself are not yet set when createRefreshableView runs.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已滚动到顶部时才能下拉 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** 刷新结束，隐藏头部 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a refresh is running, gestures go straight to the child and no new pull can start.
		if (mRefreshing) {
			return false;
		}
		// DOWN only records the start point, so the child still receives the event; a MOVE takes
		// over only if it goes down by more than the slop while the child is at its top. Once that
		// returns true, the child gets a cancel and later events come to onTouchEvent.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mIsBeingDragged = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() - mDownY > mTouchSlop
				&& isReadyForPull()) {
			mIsBeingDragged = true;
			pull(event.getY());
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			// Claims the gesture at DOWN only when a pull could start. DOWN reaches this method
			// only when no child has taken the event.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			mIsBeingDragged = true;
			pull(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A refresh starts only on UP with the header fully out; the final pull call checks
			// the finger's last position. CANCEL or a short drag just hides the header again.
			if (mIsBeingDragged && pull(event.getY()) && event.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				// Zero top padding shows the whole header at its natural height while the refresh
				// runs.
				mHeaderView.setPadding(0, 0, 0, 0);
				mArrowView.setVisibility(GONE);
				mProgressView.setVisibility(VISIBLE);
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				mHeaderView.setVisibility(GONE);
			}
			mIsBeingDragged = false;
			return true;
		}
		return false;
	}

	/**
	 * 按手指位置拉出头部，返回是否已超过刷新的距离
	 */
	private boolean pull(float y) {
		// With FRICTION 2, a finger 300 px below its start gives distance 150. If the header is
		// 100 px tall, release is true.
		int distance = (int) ((y - mDownY) / FRICTION);
		boolean release = distance >= mHeaderHeight;
		mHeaderView.setVisibility(VISIBLE);
		// Negative top padding hides part of the header. At distance 40 with height 100 the
		// padding is -60, so 40 px show; at 150 it is +50, leaving a gap above the header. An
		// upward drag clamps to -100, hiding the header fully.
		mHeaderView.setPadding(0, Math.max(distance, 0) - mHeaderHeight, 0, 0);
		mArrowView.setVisibility(VISIBLE);
		// The arrow turned 180 degrees tells the user that letting go will refresh.
		mArrowView.setRotation(release ? 180 : 0);
		mProgressView.setVisibility(GONE);
		mHeaderText.setText(release ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		return release;
	}
}
