package com.syrotro.android.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.syrotro.android.tools.R2;

/**
 * TextView whose text size is multiplied by a global and a per-view font scale.
 * Null text is shown as an empty string.
 */
@SuppressLint("Recycle")
public class HandyTextView extends TextView {
	// Global scale applied to each HandyTextView.
	public static float fontScale = 1;

	// Per-view scale, read from the font_scale attribute.
	private float fontScaleCustom = 1;

	public HandyTextView(Context context) {
		super(context);
		applyFontScale();
	}

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs, R2.Styleable.HandyTextView);
		fontScaleCustom = a.getFloat(R2.Styleable.HandyTextView_font_scale, 1);
		applyFontScale();
	}

	public HandyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs, R2.Styleable.HandyTextView);
		// With the attribute absent, the default of 1 leaves the size unchanged.
		fontScaleCustom = a.getFloat(R2.Styleable.HandyTextView_font_scale, 1);
		applyFontScale();
	}

	// Multiplies the current text size by the global and per-view scales.
	private void applyFontScale() {
		// Each call multiplies the current size, so it runs once per construction. For example, 14
		// px with a global 1.2 and a custom 1.5 becomes 25.2 px. Changing fontScale later only
		// affects views created afterwards.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * fontScale * fontScaleCustom);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text == null ? "" : text, type);
	}
}
