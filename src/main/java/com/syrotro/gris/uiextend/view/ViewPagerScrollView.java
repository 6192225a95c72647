/*
 * A ViewPager subclass that tracks the pointer and logs it while it decides whether to intercept
 * touches from its children. It records the down position and the per-move distances. It then
 * returns ViewPager's own interception result unchanged, so the tracking does not alter paging
 * behaviour.
 */
package com.syrotro.gris.uiextend.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ViewPagerScrollView extends ViewPager{
	/**
	 * These fields are reset on ACTION_DOWN and then updated on each move.
	 */
	private float lastX, lastY;
	private float distanceX, distanceY;
    private int state,mode;
    
    public ViewPagerScrollView(Context context) {
        super(context);
        state = 0;
        mode = 1;
      }
    public ViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = 0;
        mode = 1;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean flag = false;  
        
        switch (event.getAction()) {  
        	case MotionEvent.ACTION_DOWN:
        		distanceX = 0.0f;
        		distanceY = 0.0f;
        		lastX = event.getX();
        		lastY = event.getY();
        		Log.i("viewpager", "viewpager ACTION_DOWN");  
        	    break;
        	case MotionEvent.ACTION_MOVE:
        		float moveX = event.getX();
    			float moveY = event.getY();

    			// These are deltas between consecutive events, not totals since the down event.
    			// For example, down at x 100, then moves to 130 and 140, gives 30 and then 10.
    			distanceX = Math.abs(moveX - lastX);
    			distanceY = Math.abs(moveY - lastY);
    			lastX = moveX;
    			lastY = moveY;
        		Log.i("viewpager", "viewpager ACTION_MOVE start");  
        		Log.i("viewpager", "viewpager ACTION_MOVE mDistanceX: " + distanceX);
 			    Log.i("viewpager", "viewpager ACTION_MOVE mDistanceY: " + distanceY);
        		Log.i("viewpager", "viewpager ACTION_MOVE end");  
        		break;
    		case MotionEvent.ACTION_UP:
    			Log.i("viewpager", "viewpager ACTION_UP"); 
    			break;
    		default:
    			;
    			break;
    	}
        // Every action reaches this call, so the interception decision is always ViewPager's own.
        flag = super.onInterceptTouchEvent(event);
        Log.i("viewpager", "flag: " + flag); 
        return flag;
    }
}
