/*
 * Forwards only ACTION_MOVE events to an optional listener and consumes every touch itself.
 */
package com.example.citytraffic.uitl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent overlay on the map. While it is shown it takes every touch, so the map stays
 * still, and hands each drag move to its listener.
 */
public class MyDragView extends View {
	private MyDragListener mMyDragListener;

	public MyDragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyDragListener(MyDragListener listener) {
		mMyDragListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE && mMyDragListener != null) {
			mMyDragListener.onDragEvent(event);
		}
		// Returning true even for ACTION_DOWN is what makes the view receive the rest of the
		// gesture; with no listener set, the moves are dropped.
		return true;
	}
}
