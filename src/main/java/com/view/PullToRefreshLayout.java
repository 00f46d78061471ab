/*
 * Layout that moves its header, content and footer together by one offset, driven by vertical
 * drags. dispatchTouchEvent turns finger movement into offset changes, calls requestLayout, and
 * onLayout places the three children around the offset. Releasing past the header or footer height
 * sets busy, parks the offset at that height and calls the listener. The listener must then call
 * refreshFinish or loadmoreFinish, which shows the result and a second later resets offset and
 * busy. The listener must be set before the first release past a threshold, because it is called
 * without a null check.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.bishe.R;

/**
 * 下拉刷新、上拉加载的布局。子 View 依次为：头部(refresh_head)、实现 Pullable 的内容、尾部(load_more)。
 * 内容可下拉时下拉超过头部高度松手调用 onRefresh，可上拉时上拉超过尾部高度松手调用 onLoadMore。
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * The three child fields and the two state labels stay null until the first onLayout.
	 */
	OnRefreshListener listener;
	View head, content, foot;
	TextView headState, footState;
	/** 内容的偏移：大于 0 为下拉，小于 0 为上拉 */
	float offset;
	/**
	 * The y of the previous event, so that each move is measured against the one before it.
	 */
	float lastY;
	/**
	 * Set only when a move actually changed the offset, so a release after a plain tap or scroll
	 * leaves the offset alone.
	 */
	boolean pulling;
	/** 正在刷新或加载，期间不响应拖动 */
	boolean busy;
	Handler handler = new Handler();

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 刷新结束：0 成功，1 失败；结果显示一秒后收起头部 */
	public void refreshFinish(int result) {
		// Any result other than 0 shows the failure text.
		headState.setText(result == 0 ? R.string.refresh_succeed : R.string.refresh_fail);
		hideLater();
	}

	/** 加载结束：0 成功，1 失败；结果显示一秒后收起尾部 */
	public void loadmoreFinish(int result) {
		footState.setText(result == 0 ? R.string.load_succeed : R.string.load_fail);
		hideLater();
	}

	/**
	 * Posts the reset to the main thread after 1000 ms. Clearing busy there is what lets drags
	 * move the offset again.
	 */
	void hideLater() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				offset = 0;
				busy = false;
				requestLayout();
			}
		}, 1000);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The children are looked up once, on the first layout, so they must already be in head,
		// content, foot order at that point.
		if (head == null) {
			head = getChildAt(0);
			content = getChildAt(1);
			foot = getChildAt(2);
			headState = (TextView) head.findViewById(R.id.state_tv);
			footState = (TextView) foot.findViewById(R.id.loadstate_tv);
		}
		// With an offset of 120 and a 100 px header, the header spans 20 to 120, the content
		// starts at 120 and the footer follows it. A negative offset moves all three up the same
		// way.
		int y = (int) offset;
		int bottom = y + content.getMeasuredHeight();
		head.layout(0, y - head.getMeasuredHeight(), head.getMeasuredWidth(), y);
		content.layout(0, y, content.getMeasuredWidth(), bottom);
		foot.layout(0, bottom, foot.getMeasuredWidth(), bottom + foot.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Tracking happens here, not in onInterceptTouchEvent, so the layout sees every event
		// before its children do.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 阻尼：内容只随手指移动一半
			float dy = (ev.getY() - lastY) / 2;
			// The content view must implement Pullable, or this cast throws on the first move.
			lastY = ev.getY();
			Pullable pullable = (Pullable) content;
			// While a refresh or load is running, moves pass to the children unchanged.
			if (busy) {
				break;
			} else if (offset > 0 || offset == 0 && dy > 0 && pullable.canPullDown()) {
				offset = Math.max(0, offset + dy);
				headState.setText(offset > head.getMeasuredHeight() ? R.string.release_to_refresh
						: R.string.pull_to_refresh);
			} else if (offset < 0 || offset == 0 && dy < 0 && pullable.canPullUp()) {
				offset = Math.min(0, offset + dy);
				footState.setText(-offset > foot.getMeasuredHeight() ? R.string.release_to_load
						: R.string.pullup_to_load);
			} else {
				break;
			}
			// The rewritten ACTION_CANCEL that follows tells the children to drop this gesture, so
			// the content neither scrolls nor takes it as a click.
			pulling = true;
			requestLayout();
			// 拖动期间内容不滚动，也不会把这次手势当作点击
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				break;
			}
			pulling = false;
			// A 100 px header is crossed by 200 px of finger travel, because of the halving above.
			if (offset > head.getMeasuredHeight()) {
				busy = true;
				// The offset is parked at exactly the header height, so the header stays fully
				// visible while the listener works.
				offset = head.getMeasuredHeight();
				headState.setText(R.string.refreshing);
				listener.onRefresh(this);
			} else if (-offset > foot.getMeasuredHeight()) {
				busy = true;
				offset = -foot.getMeasuredHeight();
				footState.setText(R.string.loading);
				listener.onLoadMore(this);
			} else {
				// Releasing short of either threshold springs back to rest.
				offset = 0;
			}
			requestLayout();
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		}
		// Every event, rewritten or not, still reaches the children, so they always receive an end
		// to the gesture.
		return super.dispatchTouchEvent(ev);
	}
}
