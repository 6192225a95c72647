package com.syrotro.gris.uiextend.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import com.syrotro.gris.R;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshExpandableList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 可侧滑的下拉刷新列表：行布局里 id 为 swipe_front 的前景视图向左滑开，
 * 露出其下靠右放置的 swipe_back（行的按钮）。没有 swipe_front 的行不能滑动。
 * 点击行时通过 SwipeListViewListener.onClickFrontView 回调，位置是列表位置（含头部）。
 */
public class SwipeListView extends RefreshExpandableList {

	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;
	public static final int SWIPE_ACTION_REVEAL = 0;

	private int swipeMode = SWIPE_MODE_DEFAULT;
	private boolean closeAllItemsWhenMoveList = true;
	private SwipeListViewListener swipeListener;
	private ListAdapter rawAdapter;
	private final Set<Integer> openedPositions = new HashSet<Integer>();

	private int touchSlop;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private int downBackWidth;
	private float startTranslation;
	private boolean swiping;
	private boolean moved;

	public SwipeListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
		if (swipeMode == SWIPE_MODE_NONE) {
			closeOpenedItems();
		}
	}

	public void setSwipeCloseAllItemsWhenMoveList(boolean closeAllItemsWhenMoveList) {
		this.closeAllItemsWhenMoveList = closeAllItemsWhenMoveList;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		rawAdapter = adapter;
		openedPositions.clear();
		super.setAdapter(adapter);
	}

	/** 合上指定位置的行 */
	public void closeItem(int position) {
		if (!openedPositions.remove(position)) {
			return;
		}
		View front = frontViewAt(position);
		if (front != null) {
			front.animate().translationX(0).setDuration(150).start();
		}
		if (swipeListener != null) {
			swipeListener.onClosed(position, false);
		}
	}

	/** 合上所有已滑开的行 */
	public void closeOpenedItems() {
		for (Integer position : new ArrayList<Integer>(openedPositions)) {
			closeItem(position);
		}
	}

	private View frontViewAt(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.swipe_front);
	}

	private int backWidthOf(View row) {
		View back = row == null ? null : row.findViewById(R.id.swipe_back);
		return back == null ? 0 : back.getWidth();
	}

	/** 复用的行视图要按它现在所在的位置恢复滑开或合上的状态 */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			View front = row.findViewById(R.id.swipe_front);
			if (front != null && !(swiping && front == downFront)) {
				front.setTranslationX(openedPositions.contains(first + i) ? -backWidthOf(row) : 0);
			}
		}
	}

	private boolean canSwipe(int position) {
		if (swipeMode == SWIPE_MODE_NONE || position == INVALID_POSITION) {
			return false;
		}
		if (position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
			return false;
		}
		if (downFront == null || downBackWidth <= 0) {
			return false;
		}
		if (rawAdapter instanceof SwipeMenuCallback) {
			return ((SwipeMenuCallback) rawAdapter).isCurrentItemCanOpen(position);
		}
		return true;
	}

	private void onDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		moved = false;
		downPosition = pointToPosition((int) downX, (int) downY);
		View row = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
		downFront = row == null ? null : row.findViewById(R.id.swipe_front);
		downBackWidth = backWidthOf(row);
		startTranslation = downFront == null ? 0 : downFront.getTranslationX();
	}

	/** 横向移动超过阈值时开始滑动这一行，返回是否已在滑动 */
	private boolean checkStartSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
			moved = true;
		}
		if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canSwipe(downPosition)) {
			swiping = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			if (swipeListener != null) {
				swipeListener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, dx > 0);
				swipeListener.onShowing(downPosition, true);
			}
		} else if (!swiping && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && closeAllItemsWhenMoveList) {
			closeOpenedItems();
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (checkStartSwipe(ev)) {
					return true;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				boolean wasSwiping = swiping;
				if (checkStartSwipe(ev)) {
					if (!wasSwiping) {
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					float x = Math.max(-downBackWidth, Math.min(0, startTranslation + ev.getX() - downX));
					downFront.setTranslationX(x);
					if (swipeListener != null) {
						swipeListener.onMove(downPosition, x);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					finishSwipe();
					return true;
				}
				if (ev.getAction() == MotionEvent.ACTION_UP && !moved && onTap(ev)) {
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void finishSwipe() {
		boolean open = downFront.getTranslationX() < -downBackWidth / 2f;
		downFront.animate().translationX(open ? -downBackWidth : 0).setDuration(150).start();
		if (open) {
			openedPositions.add(downPosition);
			if (swipeListener != null) {
				swipeListener.onOpened(downPosition, false);
			}
		} else {
			boolean wasOpen = openedPositions.remove(downPosition);
			if (wasOpen && swipeListener != null) {
				swipeListener.onClosed(downPosition, true);
			}
		}
	}

	/** 点击：已滑开的行点背景回调 onClickBackView，点前景则合上；其他行回调 onClickFrontView。返回是否已处理 */
	private boolean onTap(MotionEvent ev) {
		if (swipeListener == null || downPosition == INVALID_POSITION
				|| downPosition < getHeaderViewsCount() || downPosition >= getCount() - getFooterViewsCount()) {
			return false;
		}
		if (openedPositions.contains(downPosition)) {
			if (ev.getX() >= getWidth() - downBackWidth) {
				int position = downPosition;
				closeItem(position);
				swipeListener.onClickBackView(position);
			} else {
				closeItem(downPosition);
			}
			return true;
		}
		if (!openedPositions.isEmpty() && closeAllItemsWhenMoveList) {
			closeOpenedItems();
			return true;
		}
		swipeListener.onClickFrontView(downPosition);
		return false;
	}
}
