/*
 * Sets single-line mode and marquee ellipsis in code, so layouts need not declare them.
 */
package com.example.citytraffic.uitl.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A single-line TextView whose text, when too long, scrolls on and on (marquee).
 */
public class ScrollTextView extends TextView {

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A marquee needs a single line, which setSingleLine provides; -1 repeats the scroll
		// without end.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * The marquee runs only on a focused view, so this one always says it is.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
