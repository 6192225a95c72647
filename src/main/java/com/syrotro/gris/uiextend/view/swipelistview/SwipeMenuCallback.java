package com.syrotro.gris.uiextend.view.swipelistview;

/**
 * 由 SwipeListView 的适配器实现：决定某一行（列表位置，含下拉刷新头部）能否滑开显示按钮。
 */
public interface SwipeMenuCallback {
	boolean isCurrentItemCanOpen(int position);
}
