package com.syrotro.gris.uiextend.view.swipelistview;

/**
 * SwipeListView 的回调，各方法默认什么都不做，按需覆盖。
 * position 都是列表位置（第0行是下拉刷新头部）。
 */
public class SwipeListViewListener {

	/** 开始滑动一行，action 为 SwipeListView.SWIPE_ACTION_REVEAL */
	public void onStartOpen(int position, int action, boolean right) {
	}

	/** 一行的按钮开始露出 */
	public void onShowing(int position, boolean swing) {
	}

	/** 滑动中，x 为前景视图的位移 */
	public void onMove(int position, float x) {
	}

	/** 一行已滑开 */
	public void onOpened(int position, boolean toRight) {
	}

	/** 一行已合上 */
	public void onClosed(int position, boolean fromRight) {
	}

	/** 点击了一行的前景（行本身） */
	public void onClickFrontView(int position) {
	}

	/** 点击了已滑开一行露出的背景 */
	public void onClickBackView(int position) {
	}

	/** 删除了若干行，位置由大到小 */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
