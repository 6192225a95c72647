/*
 * An EditText that holds signature images as image spans over placeholder text, inserted at the
 * cursor, and returns them combined through BitmapUtils.mergeGrid; the cursor and delete helpers
 * send synthetic key presses to the editor's own key handling.
 */
package com.syrotro.gris.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.syrotro.android.tools.helpers.BitmapUtils;

public class SignEditText extends EditText {
	
	private Context context;
	
	private int signWidth;
	private int signHeight;
	private int signColumns;

	public SignEditText(Context context) {
		super(context);
		this.context = context;
		signWidth = 100;
		signHeight = 100;
		signColumns = 7;
	}
	
	public SignEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		signWidth = 100;
		signHeight = 100;
		signColumns = 7;
		initView();
	}
	
    /**
     * 初始化
     */
    private void initView() {
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 插入签名图片
	 */
	public void insertSignatureImage(Bitmap signatureImage) {
		// Each image covers placeholder text built from the current length, so an insert into a
		// 3-character field spans "[smile3]".
		String text = "[smile" + getText().length() + "]";
        SpannableString ss = new SpannableString(text);
        // The image is scaled to signWidth by signHeight, 100 by 100 from either constructor.
        Bitmap bm = BitmapUtils.scale(signatureImage, signWidth, signHeight);
        ss.setSpan(new ImageSpan(context, bm, ImageSpan.ALIGN_BASELINE), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int x = getSelectionStart(); 
        // With no cursor (negative) or the cursor at or past the end, the image is appended;
        // otherwise it goes in at the cursor.
        if(x < 0 || x >= getEditableText().length()) {
        	getEditableText().append(ss);
        } else {
        	getEditableText().insert(x, ss);
        }
	}
	
	/**
	 * 获取签名
	 */
	public Bitmap getSignature() {
		Bitmap result = null;
		// Collects every ImageSpan in the text; those made by insertSignatureImage are built from
		// a Bitmap and so hold a BitmapDrawable, which the cast below relies on.
		ImageSpan[] spans = getEditableText().getSpans(0, getText().length(), ImageSpan.class);
		if(spans.length > 0) {
			Bitmap[] bitmaps = new Bitmap[spans.length];
			for(int i = 0; i < spans.length; i ++ ) {
				bitmaps[i] = ((BitmapDrawable) spans[i].getDrawable()).getBitmap();
			}
			// The bitmaps go to mergeGrid with signColumns, 7 from either constructor; with no
			// spans the method returns null.
			result = BitmapUtils.mergeGrid(signColumns, bitmaps);
		}
		return result;
	}
	
	/**
	 * 删除内容
	 */
	public void deleteBackward() {
		// Only a key-down is passed straight to onKeyDown, so the editor deletes before the cursor
		// as it would for a delete key press.
		KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		onKeyDown(deleteKeyEvent.getKeyCode(), deleteKeyEvent);
	}
	
	/**
	 * 左移
	 */
	public void moveCursorLeft() {
		KeyEvent dpadEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		onKeyDown(dpadEvent.getKeyCode(), dpadEvent);
	}
	
	/**
	 * 右移
	 */
	public void moveCursorRight() {
		KeyEvent dpadEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		onKeyDown(dpadEvent.getKeyCode(), dpadEvent);
	}
}
