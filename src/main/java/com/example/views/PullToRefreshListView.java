/*
 * Supplies a ListView as the refreshable child and allows a pull only when the list is empty or
 * its first row sits fully in view at the top.
 */
package com.example.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView，布局中使用
 */
public class PullToRefreshListView extends PullToRefreshBaseView<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// The ListView is built from this view's XML attributes and would take its id as well;
		// clearing it leaves the layout id with the wrapper alone.
		listView.setId(NO_ID);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		// A child count of zero covers an empty list, where getChildAt(0) would be null. A first
		// row whose top sits above the padding is partly scrolled away.
		return listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}
}
