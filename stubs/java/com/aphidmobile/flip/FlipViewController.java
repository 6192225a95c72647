/*
 * Stand-in for FlipViewController of the android-flip library (com.aphidmobile.flip), which no
 * registry serves. A small working replacement written from its callers: it shows one adapter view
 * (card) at a time and turns to the next or previous card on a vertical swipe, without the 3D
 * page-flip animation.
 */
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {

	private Adapter adapter;
	private int selectedIndex = 0;
	private View currentView;
	private float downY;
	private final int touchSlop;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			showCard();
		}

		@Override
		public void onInvalidated() {
			showCard();
		}
	};

	public FlipViewController(Context context) {
		this(context, null);
	}

	public FlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		selectedIndex = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		showCard();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public int getSelectedItemPosition() {
		return selectedIndex;
	}

	public void setSelection(int position) {
		selectedIndex = position;
		showCard();
	}

	private void showCard() {
		int count = adapter == null ? 0 : adapter.getCount();
		if (selectedIndex >= count) {
			selectedIndex = Math.max(0, count - 1);
		}
		View old = currentView;
		removeAllViews();
		currentView = null;
		if (count > 0) {
			currentView = adapter.getView(selectedIndex, old, this);
			addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				return Math.abs(ev.getY() - downY) > touchSlop;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_UP:
				float dy = ev.getY() - downY;
				int count = adapter == null ? 0 : adapter.getCount();
				if (dy < -touchSlop && selectedIndex < count - 1) {
					selectedIndex++;
					showCard();
				} else if (dy > touchSlop && selectedIndex > 0) {
					selectedIndex--;
					showCard();
				}
				return true;
			default:
				return true;
		}
	}
}
