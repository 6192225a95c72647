package com.syrotro.gris.uiextend.view.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrotro.gris.R;

/**
 * 下拉刷新列表。列表的第0行是下拉刷新的头部，所以数据行的点击位置要减1。
 * 在顶部下拉超过头部高度后松开，回调 RefreshListener.onRefresh()，
 * 数据加载完后调用 onRefreshComplete() 收起头部。
 */
public class RefreshListView extends HandyListView {

	public interface RefreshListener {
		void onRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	private LinearLayout headerView;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;
	private int state = STATE_DONE;
	private boolean recording;
	private int startY;
	private RefreshListener refreshListener;

	public RefreshListView(Context context) {
		super(context);
		initHeader(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	private void initHeader(Context context) {
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		headerView.setPadding(0, pad, 0, pad);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerText = new TextView(context);
		headerText.setText(R.string.refresh_list_pull_down);
		headerText.setPadding(pad, 0, 0, 0);
		headerView.addView(headerProgress);
		headerView.addView(headerText);
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		setHeaderTop(-headerHeight);
		addHeaderView(headerView, null, false);
	}

	private void setHeaderTop(int top) {
		headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(), headerView.getPaddingBottom());
	}

	public void setOnRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 数据加载完成，收起头部 */
	public void onRefreshComplete() {
		state = STATE_DONE;
		updateHeader();
	}

	@Override
	public void onDownTouch(MotionEvent event) {
		recording = (firstVisibleItem == 0 && state != STATE_REFRESHING);
		startY = (int) event.getY();
	}

	@Override
	public void onMoveTouch(MotionEvent event) {
		int y = (int) event.getY();
		if (!recording && firstVisibleItem == 0 && state != STATE_REFRESHING) {
			recording = true;
			startY = y;
		}
		if (!recording || state == STATE_REFRESHING) {
			return;
		}
		int pulled = (y - startY) / RATIO;
		if (pulled <= 0) {
			if (state != STATE_DONE) {
				state = STATE_DONE;
				updateHeader();
			}
			return;
		}
		setSelection(0);
		state = pulled >= headerHeight ? STATE_RELEASE : STATE_PULL;
		headerText.setText(state == STATE_RELEASE ? R.string.refresh_list_release : R.string.refresh_list_pull_down);
		setHeaderTop(pulled - headerHeight);
	}

	@Override
	public void onUpTouch(MotionEvent event) {
		if (state == STATE_RELEASE) {
			state = STATE_REFRESHING;
			updateHeader();
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		} else if (state == STATE_PULL) {
			state = STATE_DONE;
			updateHeader();
		}
		recording = false;
	}

	private void updateHeader() {
		switch (state) {
			case STATE_REFRESHING:
				setHeaderTop(headerView.getPaddingBottom());
				headerProgress.setVisibility(View.VISIBLE);
				headerText.setText(R.string.refresh_list_loading);
				break;
			default:
				setHeaderTop(-headerHeight);
				headerProgress.setVisibility(View.GONE);
				headerText.setText(R.string.refresh_list_pull_down);
				break;
		}
	}
}
