/*
 * ListView that implements Pullable for PullToRefreshLayout, allowing a pull only when the list is
 * at its very top or bottom or has no items.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 可下拉刷新、上拉加载的 ListView */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * getChildAt(0) is the first visible row. A top of 0 or more means it is not scrolled partly
	 * out of view.
	 */
	@Override
	public boolean canPullDown() {
		// 没有条目或第一条完全显示在顶部
		return getCount() == 0 || getFirstVisiblePosition() == 0
				&& getChildAt(0).getTop() >= 0;
	}

	/**
	 * The last child is the last visible row. Its bottom must lie inside the list's height for a
	 * pull-up to be allowed.
	 */
	@Override
	public boolean canPullUp() {
		// 没有条目或最后一条完全显示在底部
		return getCount() == 0 || getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight();
	}
}
