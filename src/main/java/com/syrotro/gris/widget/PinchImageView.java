package com.syrotro.gris.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that zooms with two fingers, between its fitted size and four times that.
 */
public class PinchImageView extends ImageView {

	private final Matrix imageMatrix = new Matrix();
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
				scale *= factor;
				if (getScaleType() != ScaleType.MATRIX) {
					imageMatrix.set(getImageMatrix());
				}
				imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(imageMatrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scaleDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
