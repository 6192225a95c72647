package com.syrotro.gris.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可横向滑动退出的布局: 手指横向拖动时内容跟随移动, 松手时超过宽度的三分之一(或快速甩动)
 * 即滑出并通知 OnScrollExitListener, 否则弹回原位。
 * swipeMode: 1 = 只允许向右滑(返回), 2 = 只允许向左滑, 3 = 两个方向都允许, 0 = 不滑动。
 */
public class ScrollLinearLayout extends LinearLayout {

	public static final int SWIPE_NONE = 0;
	public static final int SWIPE_BACK = 1;
	public static final int SWIPE_FORWARD = 2;
	public static final int SWIPE_BOTH = 3;

	private int swipeMode = SWIPE_BACK;

	private OnScrollExitListener exitListener;

	private Scroller scroller;

	private VelocityTracker velocityTracker;

	private int touchSlop;

	private int minFlingVelocity;

	private float downX, downY, lastX;

	private boolean dragging;

	/** 滑出动画结束后要通知的方向, null 表示没有滑出 */
	private Boolean pendingExit;

	public interface OnScrollExitListener {
		/** @param isBack true 向右滑出(返回), false 向左滑出 */
		void onScrollExit(boolean isBack);
	}

	public ScrollLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public ScrollLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setOnSrollExitListener(OnScrollExitListener listener) {
		this.exitListener = listener;
	}

	private boolean allowed(float dx) {
		return (dx > 0 && (swipeMode & SWIPE_BACK) != 0)
				|| (dx < 0 && (swipeMode & SWIPE_FORWARD) != 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2 && allowed(dx)) {
				dragging = true;
				lastX = ev.getX();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (!dragging && Math.abs(dx) > touchSlop && allowed(dx)) {
				dragging = true;
			}
			if (dragging) {
				int target = getScrollX() - (int) (event.getX() - lastX);
				// 只在允许的方向上移动
				if ((target < 0 && (swipeMode & SWIPE_BACK) == 0) || (target > 0 && (swipeMode & SWIPE_FORWARD) == 0)) {
					target = 0;
				}
				scrollTo(target, 0);
			}
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float vx = velocityTracker.getXVelocity();
				int scrollX = getScrollX();
				int width = getWidth();
				boolean exit = event.getActionMasked() == MotionEvent.ACTION_UP
						&& (Math.abs(scrollX) > width / 3
								|| (Math.abs(vx) > minFlingVelocity && Math.signum(vx) == -Math.signum(scrollX)));
				if (exit && scrollX != 0) {
					pendingExit = scrollX < 0;
					scroller.startScroll(scrollX, 0, (scrollX < 0 ? -width : width) - scrollX, 0);
				} else {
					pendingExit = null;
					scroller.startScroll(scrollX, 0, -scrollX, 0);
				}
				invalidate();
			}
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (pendingExit != null) {
			boolean isBack = pendingExit;
			pendingExit = null;
			// 回到原位, 以便向左滑出(打开新页面)后返回时内容仍在
			scrollTo(0, 0);
			if (exitListener != null) {
				exitListener.onScrollExit(isBack);
			}
		}
	}
}
