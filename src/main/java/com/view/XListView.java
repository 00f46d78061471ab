/*
 * ListView with a pull-down header: touch moves grow or shrink the height of the header's content,
 * and a release past the header's natural height calls onRefresh and holds the header open.
 * stopRefresh collapses it again and lets pulls start. onLoadMore is declared in the listener
 * interface, but this class never calls it. The listener must be set before the first release past
 * the threshold, since it is called without a null check.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bishe.R;

/**
 * 下拉刷新的 ListView：在顶部下拉超过头部高度后松手调用 onRefresh，stopRefresh 收起头部。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	IXListViewListener listener;
	/** 头部中高度随下拉变化的部分 */
	View headerContent;
	TextView hint;
	/** 头部完全显示时的高度 */
	int headerHeight;
	/**
	 * -1 marks that no ACTION_DOWN has been seen since the last release, so the first move of such
	 * a gesture counts as no movement.
	 */
	float lastY = -1;
	/**
	 * While true, moves do not change the header, so its height stays at headerHeight until
	 * stopRefresh.
	 */
	boolean refreshing;
	boolean pulling;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = View.inflate(context, R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		hint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// measure(0, 0) passes unspecified specs, so the header reports its natural height,
		// recorded before it is collapsed.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header);
		// Starts collapsed: only the content's layout height changes, and the header row stays in
		// the list.
		setVisibleHeight(0);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		refreshing = false;
		hint.setText(R.string.xlistview_header_hint_normal);
		setVisibleHeight(0);
	}

	void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Clamped at 0, so a fast upward drag cannot produce a negative height.
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int visible = headerContent.getLayoutParams().height;
			// Applies only with the header row at the top. Once the header is showing, moving up
			// shrinks it; from 0 only a downward move opens it.
			if (!refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				// 阻尼：头部只随手指移动一半
				visible += (int) (dy / 2);
				// A 30 px drag adds 15 px. With an 80 px natural height, 160 px of finger travel
				// reaches the ready text.
				setVisibleHeight(visible);
				hint.setText(visible > headerHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				pulling = true;
				// Consuming the move here keeps the list from scrolling while the header is being
				// resized.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pulling) {
				pulling = false;
				// Past the natural height: lock into refreshing and show the header at exactly its
				// natural height. Otherwise collapse it.
				if (headerContent.getLayoutParams().height > headerHeight) {
					refreshing = true;
					hint.setText(R.string.xlistview_header_hint_loading);
					setVisibleHeight(headerHeight);
					listener.onRefresh();
				} else {
					setVisibleHeight(0);
				}
				// 下拉过的手势不再当作点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		// The event, possibly rewritten to ACTION_CANCEL, is still passed on so the list ends its
		// own gesture handling.
		return super.onTouchEvent(ev);
	}
}
