/*
 * A ScrollView that reports fast vertical flings to an OnScrollListener when the finger lifts.
 * onInterceptTouchEvent takes over the gesture once vertical movement passes the touch slop.
 * onTouchEvent then feeds move events into a VelocityTracker, but only while the content is
 * shorter than the view or is scrolled to the top or bottom. On ACTION_UP, the last computed state
 * picks onFlingDown or onFlingUp. resetFlingState clears the state and releases the tracker on up,
 * cancel and detach, and onTouchEvent always passes the event on to ScrollView as well.
 */
package com.syrotro.android.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * <pre>
 * 通过继承ScrollView，通过状态监控，检测出了快速向上和快速向下的两种状态。
 * 需要事件的拦截
 * </pre>
 */

public class GrisScrollView extends ScrollView {

	private String tag = this.getClass().getSimpleName();

	private OnScrollListener scrollListener;

	private VelocityTracker velocityTracker;

	private final int flingDownState = 1;

	private final int flingUpState = 2;

	/**
	 * 0 means no fling. It is overwritten by each qualifying move, so the state at lift reflects
	 * the last sample rather than the fastest one.
	 */
	private int scrollState = 0;

	private int touchSlop;

	private float downX;

	private float downY;

	public GrisScrollView(Context context) {
		super(context);
		initTouchSlop();
	}

	public GrisScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchSlop();
	}

	public GrisScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouchSlop();
	}

	private void initTouchSlop() {
		// Platform distance in pixels that a touch must travel before it counts as a scroll.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Set the scroll listener
	 *
	 * @param listener listener notified of fast flings
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		final int action = event.getAction();

		float x = event.getX();

		float y = event.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				break;

			case MotionEvent.ACTION_MOVE:
				// Only vertical distance from the down point is compared; past the slop the
				// gesture is taken from the children so that onTouchEvent receives the moves.
				if (Math.abs(y - downY) > touchSlop)
					return true;
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollY = GrisScrollView.this.getScrollY();
				int height = GrisScrollView.this.getHeight();
				int scrollViewMeasuredHeight = GrisScrollView.this.getChildAt(0).getMeasuredHeight();

				// Velocity is sampled only when nothing can scroll or the content sits at its top
				// or bottom edge; moves in the middle leave the previous state untouched.
				if (height > scrollViewMeasuredHeight) {
					scrollState = computeScrollState(event);
				} else if (scrollY <= 0) {

					scrollState = computeScrollState(event);
				} else if (scrollY + height >= scrollViewMeasuredHeight) {// 滚动到底部

					scrollState = computeScrollState(event);
				}

				break;
			case MotionEvent.ACTION_UP:
				// 抬起手指，需要回调
				switch (scrollState) {
					case flingDownState:
						// 快速向下滑动
						if (scrollListener != null) {
							scrollListener.onFlingDown();
						}
						break;

					case flingUpState:
						// 快速向上滑动
						if (scrollListener != null) {
							scrollListener.onFlingUp();
						}
						break;
				}
				resetFlingState();
				break;
			case MotionEvent.ACTION_CANCEL:
				resetFlingState();
				break;
		}

		return super.onTouchEvent(event);
	}

	private void resetFlingState() {
		scrollState = 0;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the tracker if the view is removed in the middle of a gesture.
		resetFlingState();
	}

	/*
	 * 获得滑动速率
	 */
	private int computeScrollState(MotionEvent event) {
		int state = 0;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		// Units of 500 give pixels per half second, so the threshold of 2000 equals 4000 pixels
		// per second.
		velocityTracker.computeCurrentVelocity(500);
		int velocityY = (int) velocityTracker.getYVelocity();
		Log.d(tag, "velocityY:" + velocityY);
		// Positive velocity means the finger moves down; for example, 2500 gives flingDownState,
		// -2500 gives flingUpState, and anything in between gives 0.
		if (velocityY > 2000) {
			// 快速向下滑动
			state = flingDownState;
		} else if (velocityY < -2000) {
			// 快速向上滑动
			state = flingUpState;
		}
		return state;
	}

	/*
	 * 滑动监听
	 */
	public interface OnScrollListener {
		void onFlingDown();

		void onFlingUp();
	}

}
