/*
 * A Gallery that adds only the two-argument constructor that layout inflation calls.
 */
package com.example.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 图片浏览的Gallery
 */
public class MatrixGallery extends Gallery {

	public MatrixGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
