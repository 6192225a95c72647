/*
 * A signature pad that records finger strokes: touch-down starts a path, moves extend it with
 * smoothed curves, and lift-off draws the path into an off-screen bitmap and starts an idle timer.
 * When the timer fires, a Handler on the touch thread calls the listener's onIdle and then
 * replaces the bitmap with a blank one. onDraw paints the bitmap plus the stroke in progress, and
 * the bitmap exists only once the view has a non-zero size.
 */
package com.syrotro.gris.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class Tablet extends View {
	
    private Paint paint;
    
    //用户绘制手写签名
    private Path path;
    
    //最后一次触屏动作时手指x,y坐标, 用于坐标减小取样以绘制平滑线条
    private float lastX, lastY;
    
    //画板用于缓存绘制图像容器
    private Bitmap buffer;
    
    //画板宽度
    private int bufferWidth;
    
    //画板高度
    private int bufferHeight;
    
    //画板缓存容器canvas
    private Canvas bufferCanvas;
    
    /**
     * Set on each lift-off; the next touch-down cancels it, so drawing again within idleDelay
     * (1000 ms) keeps the signature.
     */
    private Timer idleTimer = null;
    
    private int idleDelay = 1000;
    
    //用户绘制状态改变监听器
    private OnPaintListener paintListener;
    
    public Tablet(Context context) {
        //不要掉了这行
        super(context);
        initPaint();
    }
    
    public Tablet(Context context, AttributeSet attrs) {
        //不要掉了这行
        super(context, attrs);
        Log.d("AttributeSet", "" + attrs.getAttributeCount());
        initPaint();
    }
    
    public Tablet(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        //设置抗锯齿
        paint.setAntiAlias(true);
        //笔粗细
        paint.setStrokeWidth(15);
        //paint样式为仅描边
        paint.setStyle(Style.STROKE);
        
        path = new Path();
    }

    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// The buffer only grows: 400x300 resized to 500x200 becomes 500x300, but any growth makes
    	// a new blank bitmap and drops what was drawn.
    	bufferWidth = buffer != null ? buffer.getWidth() : 0;
    	bufferHeight = buffer != null ? buffer.getHeight() : 0;
    	if(bufferWidth < w || bufferHeight < h) {
    		if(bufferWidth < w) {
    			bufferWidth = w;
    		}
    		if(bufferHeight < h) {
    			bufferHeight = h;
    		}
    		if(bufferWidth > 0 && bufferHeight > 0) {
    			createBuffer();
    		}
    		Log.d("onSizeChanged", "onSizeChanged");
    	}
	}
    
    /**
     * 初始化绘图容器
     */
    private void createBuffer() {
		buffer = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
		buffer.eraseColor(Color.TRANSPARENT);
		if(bufferCanvas == null) {
			bufferCanvas = new Canvas();
		}
		bufferCanvas.setBitmap(buffer);
		if(buffer != null) {
	    	bufferCanvas.drawBitmap(buffer, 0, 0, null);
		}
    }
    
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
    	// Nothing is drawn until onSizeChanged has made a buffer; the live path is painted after
    	// the committed strokes.
    	if(buffer != null) {
    		//确保填满画板背景
    		canvas.drawBitmap(buffer, 0, 0, null);
    		canvas.drawPath(path, paint);
    	}
    }
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The spec size is taken whatever the mode, so the view uses all the space offered.
    	setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        Log.d("onMeasure", "onMeasure");
	}

	private int measureHeight(int heightMeasureSpec) {
    	int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        result = specSize;
		return result;
	}

	private int measureWidth(int widthMeasureSpec) {
    	int result = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        result = specSize;
		return result;
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	float eventX = event.getX();
    	float eventY = event.getY();
    	switch(event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			if(idleTimer != null) {
    				//清除闲置定时器
    				idleTimer.cancel();
    				idleTimer.purge();
    			}
    			paint.setColor(Color.BLACK);
    			lastX = eventX;
    			lastY = eventY;
    			path.moveTo(lastX, lastY);
    			break;
    		case MotionEvent.ACTION_MOVE:
    			extendPath(event);
    			break;
    		case MotionEvent.ACTION_UP:
    			//用户停笔后开启 闲置timer，闲置一段时间后触发onIdle事件
        		idleTimer = new Timer(true);
        		idleTimer.schedule(getTimerTask(), idleDelay);
        		bufferCanvas.drawPath(path, paint);
    			path.reset();
    			break;
    		default:
    			break;
    	}
    	invalidate();
    	// Returning true consumes ACTION_DOWN, which makes the view receive the following move and
    	// up events.
    	return true;
    }
    
    /**
     * 左右滑动延伸线条
     */
    private void extendPath(MotionEvent event) {
    	float eventX = event.getX();
    	float eventY = event.getY();
    	float previousX = lastX;
    	float previousY = lastY;
    	
    	// Moves under 3 px on both axes are skipped and lastX/lastY stay put, so they add up.
    	// Otherwise the curve runs to the midpoint with the previous point as control: from
    	// (10,10) to (16,12) gives quadTo(10,10, 13,11).
    	float dx = Math.abs(eventX - previousX);
        float dy = Math.abs(eventY - previousY);
        //减小取样间距
        if (dx >= 3 || dy >= 3) {
        	//使用 Bessel （贝齐尔）曲线
            float cx = (eventX + previousX) / 2;
            float cy = (eventY + previousY) / 2;
            path.quadTo(previousX, previousY, cx, cy);
            lastX = eventX;
    		lastY = eventY;
        }
    }
    
    /**
     * 清除画板
     */
    public void clear() {
    	createBuffer();
    	invalidate();
    }
    
    /**
     * 获得画板缓存好的图片
     */
    public Bitmap getBitmap() {
    	// Returns the live buffer; clear swaps in a new bitmap, so a reference taken earlier keeps
    	// the old drawing.
    	return buffer != null ? buffer : null;
    }
    
    private TimerTask getTimerTask() {
    	// The Handler binds to the looper of the touch-handling thread, so onIdle and clear run
    	// there while the Timer thread only posts message 1. onIdle comes first so the listener
    	// can still read the drawing through getBitmap.
    	Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					//闲置事件触发
					if(paintListener != null) {
						paintListener.onIdle();
					}
					clear();
					break;
				}
			}
    	};
    	TimerTask result = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		return result;
	}

	/**
     * 注册绘制监听器
     */
    public void setOnPaintListener(OnPaintListener listener) {
    	this.paintListener = listener;
    }
    
    public interface OnPaintListener {
    	/**
    	 * 用户停止绘制指定时间后，触发该事件
    	 */
    	void onIdle();
    }
}
