/*
 * A vertical letter index strip. It draws each entry of LETTERS in an equal-height row, from top
 * to bottom. A touch is mapped to a row index, and that index is stored in selectedIndex. When the
 * index changes, the listener is notified and the optional TextView shows the letter. onDraw then
 * highlights the same index. selectedIndex is the only state that touch handling and drawing
 * share, and -1 means no letter is selected.
 */
package com.syrotro.gris.uiextend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**    
 * @Description: 联系人列表点击和触摸滑动的相应事件 
 */
public class SideBar extends View { 
    /**
     * This array is static and not final, so every SideBar shares it. Changing it changes the row
     * count, the row height and the touch mapping of every instance.
     */
    public static  String[] LETTERS =  {  "A", "B", "C",  "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N","O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    private TextView textView;
    /**
     * -1 never equals a loop index in onDraw, so no row is highlighted.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    
    private OnTouchingLetterChangedListener listener;   
    public SideBar(Context context) {
        super(context);
    }
    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setTextView(TextView textView) {
        this.textView = textView;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        // Integer division, so any leftover pixels at the bottom belong to no row. For example, a
        // height of 545 with 27 letters gives rows of 20 pixels and leaves 5 pixels unused.
        int singleHeight = height / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(Color.parseColor("#01aef0"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(25);

            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#ffffff"));
                paint.setFakeBoldText(true);
            }
            // Centres the glyph horizontally by subtracting half its measured width from the
            // middle of the view.
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits at the bottom of row i. Row 0 draws at singleHeight, and row 2
            // draws at 3 * singleHeight.
            float yPos = singleHeight * i + singleHeight;

            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // Reset clears the white colour and fake bold of a selected row, so that each next
            // letter starts from the default style set at the top of the loop.
            paint.reset();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final float x = event.getX();  
        final int oldSelectedIndex = selectedIndex;  
        final OnTouchingLetterChangedListener listener = this.listener;  
        // Converts y into a row index with float division. For example, y = 100 on a height of 540
        // with 27 letters gives 100 / 540 * 27 = 5, which is "F". Results outside
        // 0..LETTERS.length-1 are ignored below.
        final int c = (int) (y / getHeight() * LETTERS.length);  

        switch (action) {
            // Only ACTION_UP ends the gesture here. DOWN, MOVE, CANCEL and every other action fall
            // to the default branch.
            case MotionEvent.ACTION_UP: 
                setBackgroundDrawable(new ColorDrawable(0x00000000));  
                selectedIndex = -1;  
                invalidate();
                if (null != textView) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // Any non-UP event with x beyond 500 pixels clears the selection and hides the
                // letter. It returns false, so that event is not consumed.
                if (x > 500) {
                    setBackgroundDrawable(new ColorDrawable(0x00000000));
                    selectedIndex = -1;
                    invalidate();
                    if (null != textView) {
                        textView.setVisibility(View.INVISIBLE);
                    }
                    return false;
                } else if (oldSelectedIndex != c && c >= 0 && c < LETTERS.length) {
                    if (null != listener) {
                        listener.onTouchingLetterChanged(LETTERS[c]);
                    }
                    if (null != textView) {
                        textView.setText(LETTERS[c]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    selectedIndex = c;
                    invalidate();
                }
                break;
        }
        // Every other path consumes the event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }  
    
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }
}
