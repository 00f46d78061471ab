/*
 * A ListView that stretches its first visible row by growing that row's top padding while the user
 * drags downward with the list at its top, then animates the padding back on release. The scroll
 * listener from registerListener keeps istop current. onLayout caches the first child.
 * onTouchEvent sends moves to dealwith and the release to done. flag marks the first move of each
 * drag, so starty is recorded before any padding changes.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;

import com.adapter.Fg_Me_ListViewAdapter;

public class MyListView extends ListView {

	Context context;
	Handler hander;
	int orgHeight;
	int measureHeight;
	boolean istop;
	View firstChildView;
	float bi = 1.0f;
	int flag = 1;
	float starty;
	int nowY;
	int endY;
	int range;

	public MyListView(Context context) {
		super(context);

		this.context = context;
		
		registerListener();

	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
		registerListener();

	}

	public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.context = context;
		
		registerListener();
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Refreshed on every layout pass, so it always points at the row currently shown first.
		firstChildView = this.getChildAt(0);

		measureHeight = firstChildView.getMeasuredHeight();

		orgHeight = measureHeight;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// istop follows the scroll position, so only drags while the first item is visible stretch
		// the first child.
		if (istop) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				done();
				break;
			case MotionEvent.ACTION_MOVE:
				dealwith(ev);
				break;
			default:
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	private void done() {
		// Captures the padding reached at release; MyAnimation runs from this value down to 20.
		endY = firstChildView.getPaddingTop();

		MyAnimation ani = new MyAnimation();

		firstChildView.startAnimation(ani);

		// Resets to the first-move state so the next drag records a fresh baseline.
		flag = 1;
	}

	public void dealwith(MotionEvent ev) {
		// Computed before the flag check; on the first move of a drag starty is stale, so this
		// value is discarded.
		range = (int) (ev.getY() - starty);
		if (flag == 1) {
			// The first move of a drag only records the baseline Y and switches flag to tracking
			// mode.
			starty = (int) ev.getY();
			flag++;

		} else {
			if (range > 0) {
				if (range > 0) {
					// Damps the drag: a 50 px finger move adds 30 px of top padding.
					range = (int) (range * 0.6);
					firstChildView.setPadding(0,
							range + firstChildView.getPaddingTop(), 0, 0);

					firstChildView.invalidate();
					// Resets the baseline so each move adds only the distance since the previous
					// event.
					starty = (int) ev.getY();
				}
			}
		}

	}

	public class MyAnimation extends Animation {

		public MyAnimation() {

			this.setDuration(500);
			this.setInterpolator(new AccelerateInterpolator());
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {

			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Example: with endY = 120, t = 0.5 gives 120 - 100 * 0.5 = 70, and t = 1 gives 20;
			// AccelerateInterpolator makes the shrink start slowly.
			int paddingTop = (int) (endY - ((endY - 20) * interpolatedTime));

			firstChildView.setPadding(0, paddingTop, 0, 0);
			firstChildView.invalidate();
			Log.d("789789789", String.valueOf(paddingTop) + "  "
					+ String.valueOf(interpolatedTime));
			super.applyTransformation(interpolatedTime, t);
		}

	}
	
	/**
	 * Called from every constructor, so each construction path installs the adapter and the scroll
	 * tracking.
	 */
	public void registerListener() {
		Fg_Me_ListViewAdapter adapter = new Fg_Me_ListViewAdapter(context);
		this.setAdapter(adapter);
		this.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				istop = firstVisibleItem == 0;

			}
		});
	}

}
