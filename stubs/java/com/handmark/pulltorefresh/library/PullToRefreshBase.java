/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which no registry
 * serves as a jar. A small working replacement written from its callers: a vertical LinearLayout
 * holding a header label, the refreshable view (children declared in XML go into it) and a footer
 * label. Pulling down at the top or up at the bottom past a threshold calls the OnRefreshListener2,
 * and onRefreshComplete() hides the label again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final Indicator headerLayout;
	private final Indicator footerLayout;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> refreshListener;
	private final int touchSlop;
	private float downY;
	private boolean pulling;
	private boolean refreshing;
	private boolean fromStart;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new Indicator(context);
		footerLayout = new Indicator(context);
		refreshableView = createRefreshableView(context, attrs);
		super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Children declared in XML go into the refreshable view, as in the library. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final Indicator start = includeStart ? headerLayout : null;
		final Indicator end = includeEnd ? footerLayout : null;
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence pullLabel) {
				if (start != null) start.pullLabel = pullLabel;
				if (end != null) end.pullLabel = pullLabel;
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				if (start != null) start.refreshingLabel = refreshingLabel;
				if (end != null) end.refreshingLabel = refreshingLabel;
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				if (start != null) start.releaseLabel = releaseLabel;
				if (end != null) end.releaseLabel = releaseLabel;
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				if (start != null) start.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				if (end != null) end.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		};
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.refreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		pulling = false;
		headerLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
	}

	private int threshold() {
		return touchSlop * 6;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || mode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
					pulling = true;
					fromStart = true;
				} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
					pulling = true;
					fromStart = false;
				}
				return pulling;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		float distance = Math.abs(ev.getY() - downY);
		Indicator indicator = fromStart ? headerLayout : footerLayout;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				indicator.setVisibility(View.VISIBLE);
				indicator.setText(distance > threshold() ? indicator.releaseLabel : indicator.pullLabel);
				return true;
			case MotionEvent.ACTION_UP:
				pulling = false;
				if (distance > threshold() && refreshListener != null) {
					refreshing = true;
					indicator.setVisibility(View.VISIBLE);
					indicator.setText(indicator.refreshingLabel);
					if (fromStart) {
						refreshListener.onPullDownToRefresh(this);
					} else {
						refreshListener.onPullUpToRefresh(this);
					}
				} else {
					indicator.setVisibility(View.GONE);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				indicator.setVisibility(View.GONE);
				return true;
			default:
				return true;
		}
	}

	/** The label shown above (pull down) or below (pull up) the refreshable view. */
	static class Indicator extends TextView {
		CharSequence pullLabel = "";
		CharSequence refreshingLabel = "";
		CharSequence releaseLabel = "";

		Indicator(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(pad, pad, pad, pad);
			setVisibility(View.GONE);
		}
	}
}
