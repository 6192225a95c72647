/*
 * An abstract ListView that acts as its own scroll listener and exposes touch phases to
 * subclasses. Scroll callbacks keep firstVisibleItem, lastItemIndex and the atTop/atBottom flags
 * in protected fields for subclasses to read. onTouchEvent records the down, move and up points,
 * then calls the matching abstract hook before ListView's own handling. A move that is more
 * horizontal than vertical returns false early, which skips both the hook and the list's scrolling
 * for that event.
 */
package com.syrotro.gris.uiextend.view.pulltorefreshlistview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public abstract class HandyListView extends ListView implements AbsListView.OnScrollListener {
    protected boolean atTop;
    protected boolean atBottom;

    protected Context context;
    protected LayoutInflater inflater;
    protected int firstVisibleItem;
    protected int lastItemIndex;

    protected Point downPoint;
    protected Point movePoint;
    protected Point upPoint;
    
    private float lastX, lastY;
	private float distanceX, distanceY;
    
    public HandyListView(Context context) {
        super(context);
        init(context);
    }

    public HandyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HandyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Registers this instance as the scroll listener, so the onScroll below runs on every
        // scroll. A later call to setOnScrollListener with another object would replace it.
        setOnScrollListener(this);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // getCount includes any header and footer rows, so this is the last adapter-view position,
        // not the last data item.
        lastItemIndex = view.getCount() - 1;

        // atTop is set only when position 1 is the first visible row, and atBottom is left as it
        // was. If the last row is not visible, both flags are cleared. Otherwise atBottom is set
        // and atTop is kept. For example, with 20 rows and position 19 visible, atBottom becomes
        // true.
        if (view.getFirstVisiblePosition() == 1) {
            atTop = true;
        } else if (!(view.getLastVisiblePosition() == view.getCount() - 1)) {
            atTop = false;
            atBottom = false;
        } else {
            lastItemIndex = view.getCount() - 1;
            atBottom = true;
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    
    @Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		    	Log.i("viewpager", "HandyListView onInterceptTouchEvent action:ACTION_DOWN"); 
				break;
			case MotionEvent.ACTION_UP:
				Log.i("viewpager", "HandyListView onInterceptTouchEvent action:ACTION_UP"); 
				break;
			case MotionEvent.ACTION_MOVE:
				Log.i("viewpager", "HandyListView onInterceptTouchEvent action:ACTION_MOVE"); 
				break;
			case MotionEvent.ACTION_CANCEL:
				Log.i("viewpager", "HandyListView onInterceptTouchEvent action:ACTION_CANCEL"); 
				break;
			default:
				break;
		}
		// The switch above only logs, so interception is left entirely to ListView.
		boolean flag = super.onInterceptTouchEvent(event);
		Log.i("viewpager", "HandyListView onInterceptTouchEvent: " + flag); 
		return flag;
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // flag is returned only on the horizontal-move path. Every other path returns the result
        // of super.onTouchEvent.
        boolean flag = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	Log.i("viewpager", "HandyListView ACTION_DOWN");  
                int downX = (int) event.getX();
                int downY = (int) event.getY();

    			// These are reset on each down, so the first move is measured from the touch-down
    			// point.
    			distanceX = 0.0f;
    			distanceY = 0.0f;
    			lastX = event.getX();
    			lastY = event.getY();

                downPoint = new Point(downX, downY);
                onDownTouch(event);
                flag = true;
                break;
            case MotionEvent.ACTION_UP:
            	Log.i("viewpager", "HandyListView ACTION_UP");  
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                upPoint = new Point(upX, upY);
                onUpTouch(event);
                flag = true;
                break;
            case MotionEvent.ACTION_MOVE:
            	Log.i("viewpager", "HandyListView ACTION_MOVE");  
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();

    			// Integer coordinates are compared with the previous float position. For example,
    			// moving from (100, 200) to (110, 203) gives dx 10 and dy 3, so the branch below
    			// returns false. lastX and lastY are still updated first.
    			distanceX = Math.abs(moveX - lastX);
    			distanceY = Math.abs(moveY - lastY);
    			lastX = moveX;
    			lastY = moveY;
                // mostly horizontal movement is not handled by the list
                if (distanceX > distanceY) {
                	Log.i("viewpager", "HandyListView ACTION_MOVE false ");  
                	flag = false;
                	return flag;
                }

                // movePoint is refreshed only for moves that are mostly vertical.
                movePoint = new Point(moveX, moveY);
                onMoveTouch(event);
                flag = true;
                break;
            // Cancel calls no hook, so subclasses do not hear of a gesture that ends without
            // ACTION_UP.
            case MotionEvent.ACTION_CANCEL:
            	Log.i("viewpager", "HandyListView ACTION_CANCEL");  
                break;
            default:
                break;
        }
        // The hooks above have already run for DOWN, UP and vertical MOVE events before ListView
        // handles the event.
        return super.onTouchEvent(event);
    }

    /**
     * Each hook receives the raw event after its point field has been stored.
     */
    public abstract void onDownTouch(MotionEvent event);

    public abstract void onMoveTouch(MotionEvent event);

    public abstract void onUpTouch(MotionEvent event);
}
