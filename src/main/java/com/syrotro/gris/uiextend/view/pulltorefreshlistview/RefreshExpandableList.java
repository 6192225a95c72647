/*
 * A list that draws a section header pinned over its top edge. The adapter must implement
 * PinnedHeaderAdapter. On every scroll, and after every layout, updatePinnedHeader asks the
 * adapter for the state of the first visible position. State 0 hides the header, 1 pins it at the
 * top, and 2 slides it upward and fades it as the next section pushes in. The header view is never
 * added as a child. This class measures it in onMeasure, positions it in onLayout and draws it
 * after the children in dispatchDraw. setPinnedHeaderView must be called to enable any of this,
 * and it requests a layout so that measuring happens.
 */
package com.syrotro.gris.uiextend.view.pulltorefreshlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**    
 * @Description: 类似索引条效果的悬停头部 
 */
@SuppressWarnings("all")
public class RefreshExpandableList extends RefreshListView {  
  
    private PinnedHeaderAdapter headerAdapter;  
  
    private boolean headerVisible; 
  
    private View headerView;  
  
    private int headerWidth, headerHeight;  
  
    public RefreshExpandableList(Context context) {  
        super(context);  
        // Registers itself as the listener so that the onScroll override below receives scroll
        // events.
        this.setOnScrollListener(this);  
    }  
  
    public RefreshExpandableList(Context context, AttributeSet attrs,  
            int defStyle) {  
        super(context, attrs, defStyle);  
        this.setOnScrollListener(this);  
    }  
  
    public RefreshExpandableList(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        this.setOnScrollListener(this);  
    }  
    
    public interface PinnedHeaderAdapter {  
        public int getHeaderState(int position); 
  
        public void configureHeader(View header, int position, int alpha);  
    }  
  
    @Override  
    public void onScroll(AbsListView view, int firstVisibleItem,  
            int visibleItemCount, int totalItemCount) {  
    	super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        System.out.println("firstVisibleItem: " + firstVisibleItem);  
          
        // The list is registered as its own listener, so view is normally this instance. The check
        // keeps the cast from failing for any other view.
        if (view instanceof RefreshExpandableList) {  
        	RefreshExpandableList list = (RefreshExpandableList) view;  
            list.updatePinnedHeader(firstVisibleItem);  
        }  
    }  
    
    @Override  
    public void setAdapter(ListAdapter adapter) {  
        super.setAdapter(adapter);  
  
        // An adapter that does not implement PinnedHeaderAdapter throws ClassCastException here.
        // updatePinnedHeader calls headerAdapter unguarded once a header view is set, so a
        // matching adapter must be in place before the first scroll or layout.
        headerAdapter = (PinnedHeaderAdapter) adapter;  
    }  
  
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
        System.out.println("RefreshExpandableList onMeasure");  
        if (headerView != null) {  
            // The header is measured with the list's own specs, and its size is cached for the
            // layout calls below.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);  
            headerWidth = headerView.getMeasuredWidth();  
            headerHeight = headerView.getMeasuredHeight();  
        }  
    }  
  
    @Override  
    protected void dispatchDraw(Canvas canvas) {  
        super.dispatchDraw(canvas);  
        System.out.println("RefreshExpandableList dispatchDraw");  
        if (headerVisible && headerView != null) { 
            // Drawing after the children makes the header cover the first visible rows.
            drawChild(canvas, headerView, getDrawingTime()); 
        }  
    }  
  
    @Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {  
        super.onLayout(changed, l, t, r, b);  
        System.out.println("RefreshExpandableList onLayout");  
        if (headerView != null) {  
            // Resets the header to the top with its measured size, then recomputes its state for
            // the new layout.
            headerView.layout(0, 0, headerWidth, headerHeight);  
            updatePinnedHeader(getFirstVisiblePosition());  
        }  
  
    }  
  
    public void setPinnedHeaderView(View headerView) {  
        this.headerView = headerView;  
  
        if (this.headerView != null) {  
            // Turning off the fading edge keeps it from being drawn over the pinned header.
            setFadingEdgeLength(0);  
        }  
        requestLayout();  
    }  
  
    public void updatePinnedHeader(int firstVisibleItem) { 
        if (headerView != null) { 
            // The adapter maps the first visible position to one of the states handled below. Any
            // other value leaves headerVisible unchanged.
            int state = headerAdapter.getHeaderState(firstVisibleItem);  
            System.out.println("headview state: " + state);  
              
            int alpha = 255;   
            int delta = 0;  
              
            switch (state) {  
            case 0: // header hidden
                headerVisible = false; 
                break;  
      
            case 1: // header pinned at the top
                headerAdapter.configureHeader(headerView, firstVisibleItem, alpha);  
                if (headerView.getTop() != 0) {  
                    headerView.layout(0, 0, headerWidth, headerHeight); 
                }  
                headerVisible = true;  
                break;  
      
            case 2: { // header pushed up by the next section
                View firstView = getChildAt(0);  
                // This assumes the list has at least one child. The local headerHeight is the
                // laid-out height and shadows the measured field used below. For example, with a
                // height of 60 and a first-child bottom of 45, delta is -15 and alpha is 255 * 45
                // / 60 = 191. The header then spans -15 to 45, so its bottom meets the first
                // child's bottom.
                int bottom = firstView.getBottom();  
                int headerHeight = headerView.getHeight();  
                if (bottom < headerHeight) { 
                    delta = bottom - headerHeight; 
                    alpha = 255 * (headerHeight + delta) / headerHeight;
                }  
                headerAdapter.configureHeader(headerView, firstVisibleItem, alpha);  
                // Layout runs only when the offset changes, which avoids a layout on each scroll
                // event while the header sits still.
                if (headerView.getTop() != delta) {  
                    headerView.layout(0, delta, headerWidth, this.headerHeight + delta);  
                }  
                headerVisible = true;  
                break;  
            }  
            }  
        }  
    }  
}
