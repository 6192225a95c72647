package com.syrotro.gris.widget.switchbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮: 圆角滑轨加圆形滑块, 点击切换选中状态, 滑块移动的动画由 FrameScheduler 逐帧驱动。
 */
public class SwitchButton extends CompoundButton {

	private static final int ON_COLOR = Color.rgb(0x4c, 0xd9, 0x64);

	private static final int OFF_COLOR = Color.rgb(0xdd, 0xdd, 0xdd);

	/** 每帧滑块移动的比例 */
	private static final float STEP = 0.2f;

	private Paint paint;

	private RectF rect = new RectF();

	/** 滑块位置, 0 = 关, 1 = 开 */
	private float position;

	private boolean animating;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			float target = isChecked() ? 1f : 0f;
			if (position < target) {
				position = Math.min(target, position + STEP);
			} else if (position > target) {
				position = Math.max(target, position - STEP);
			}
			invalidate();
			if (position != target) {
				FrameScheduler.postFrame(this);
			} else {
				animating = false;
			}
		}
	};

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setBackground(null);
		setClickable(true);
		position = isChecked() ? 1f : 0f;
	}

	@Override
	public void setChecked(boolean checked) {
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		// 构造过程中 (paint 尚未创建) 或未显示时直接跳到终点
		if (paint == null || getWindowToken() == null) {
			position = checked ? 1f : 0f;
			invalidate();
		} else if (changed && !animating) {
			animating = true;
			FrameScheduler.postFrame(frame);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float radius = h / 2;
		// 滑轨: 颜色随位置由灰过渡到绿
		paint.setColor(blend(OFF_COLOR, ON_COLOR, position));
		paint.setAlpha(isEnabled() ? 255 : 128);
		rect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块
		float inset = h * 0.08f;
		float cx = left + radius + (w - h) * position;
		paint.setColor(Color.WHITE);
		paint.setAlpha(isEnabled() ? 255 : 128);
		canvas.drawCircle(cx, top + radius, radius - inset, paint);
	}

	private static int blend(int from, int to, float ratio) {
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
		return Color.rgb(r, g, b);
	}
}
