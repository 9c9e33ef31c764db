/*
 * Callback that receives each move event from MyDragView.
 */
package com.example.citytraffic.uitl.widget;

import android.view.MotionEvent;

public interface MyDragListener {
	void onDragEvent(MotionEvent event);
}
