/*
 * Plays an animated GIF through Movie. The movie comes from a raw resource given by the gif
 * attribute or setMovieResource, or from a Movie passed in directly. onMeasure shrinks the movie
 * to fit the measure spec using one uniform factor, onLayout centers it, and onDraw sets the
 * movie's time and draws it through a scaled canvas. While not paused, each draw derives the
 * position from uptime modulo duration and requests the next frame, so animation is a
 * self-repeating draw loop. The loop stops once the view, window or screen reports it is not
 * visible, and setPaused freezes or resumes it at the stored movieTime.
 */
package com.syrotro.android.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.view.View;

import com.syrotro.android.tools.R2;

import java.io.IOException;
import java.io.InputStream;

/**
 * View that plays an animated GIF through {@link Movie}, scaled down to fit the measured size.
 */
public class GifMovieView extends View {

	private Movie movie;

	/**
	 * Uptime in milliseconds that corresponds to movie position 0; zero means not started, so the
	 * first animated draw sets it to the current uptime.
	 */
	private long movieStartTime;

	/**
	 * Position in milliseconds passed to Movie.setTime; it is kept while paused so that resuming
	 * continues from it.
	 */
	private int movieTime = 0;

	private int movieResId;

	private volatile boolean paused = false;

	/**
	 * Cleared by the layout, visibility and screen-state callbacks; while false, the draw loop
	 * stops requesting new frames.
	 */
	private boolean visible = true;

	/**
	 * Uniform factor of at most 1 set in onMeasure; drawFrame scales the canvas by it.
	 */
	private float scale;

	private int scaledWidth;

	private int scaledHeight;

	private float offsetX;

	private float offsetY;

	public GifMovieView(Context context) {
		this(context, null);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, R2.Styleable.CustomTheme_gifMoviewViewStyle);
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// Forces a software layer for this view on API 11 and later, where layer types exist.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		TypedArray a = context.obtainStyledAttributes(attrs, R2.Styleable.GifMoviewView, defStyleAttr, R2.Style.Widget_GifMoviewView);
		// -1 means no gif attribute was given, so no movie is decoded and the view measures to its
		// suggested minimum size.
		movieResId = a.getResourceId(R2.Styleable.GifMoviewView_gif, -1);
		paused = a.getBoolean(R2.Styleable.GifMoviewView_paused, false);
		a.recycle();

		if (movieResId != -1) {
			movie = decodeMovie(movieResId);
		}
	}

	public void setMovieResource(int movierResource) {
		movieResId = movierResource;
		movie = decodeMovie(movieResId);
		requestLayout();
	}

	private Movie decodeMovie(int resId) {
		InputStream is = getResources().openRawResource(resId);
		try {
			// The stream is closed in finally whether decoding returns or throws, and errors from
			// close are ignored.
			return Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
		requestLayout();
	}

	public Movie getMovie() {
		return movie;
	}

	public void setMovieTime(int time) {
		movieTime = time;
		invalidate();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			// Back-dates the start by the current position so playback resumes instead of jumping;
			// for example, paused at 300 ms with uptime 10000 gives a start of 9700.
			movieStartTime = android.os.SystemClock.uptimeMillis() - movieTime;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			int movieWidth = movie.width();
			int movieHeight = movie.height();

			/*
			 * Calculate horizontal scaling
			 */
			float scaleH = 1f;
			int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);

			// UNSPECIFIED imposes no limit, so this axis keeps a factor of 1.
			if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
				int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
				if (movieWidth > maximumWidth) {
					scaleH = (float) movieWidth / (float) maximumWidth;
				}
			}

			/*
			 * Calculate vertical scaling
			 */
			float scaleW = 1f;
			int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);

			if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
				int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
				if (movieHeight > maximumHeight) {
					scaleW = (float) movieHeight / (float) maximumHeight;
				}
			}

			// The larger overshoot wins so that both sides fit and the movie is never enlarged; a
			// 400x200 movie in a 200x200 spec gives factors 2 and 1, a scale of 0.5, and a
			// measured size of 200x100.
			scale = 1f / Math.max(scaleH, scaleW);
			scaledWidth = (int) (movieWidth * scale);
			scaledHeight = (int) (movieHeight * scale);

			setMeasuredDimension(scaledWidth, scaledHeight);
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Centers the scaled movie within the laid-out size, which can be larger than the measured
		// size.
		offsetX = (getWidth() - scaledWidth) / 2f;
		offsetY = (getHeight() - scaledHeight) / 2f;
		visible = getVisibility() == VISIBLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			if (!paused) {
				updateMovieTime();
				drawFrame(canvas);
				invalidateIfVisible();
			} else {
				drawFrame(canvas);
			}
		}
	}

	@SuppressLint("NewApi")
	private void invalidateIfVisible() {
		if (visible) {
			// On API 16 and later the next redraw is timed to the display frame; older versions
			// invalidate directly.
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	private void updateMovieTime() {
		long now = android.os.SystemClock.uptimeMillis();
		if (movieStartTime == 0) {
			movieStartTime = now;
		}
		int duration = movie.duration();
		if (duration == 0) {
			duration = 1000;
		}
		// Wraps elapsed time into one loop, using 1000 ms when the movie reports zero duration;
		// for example, 2500 ms elapsed with a 1000 ms duration gives 500.
		movieTime = (int) ((now - movieStartTime) % duration);
	}

	private void drawFrame(Canvas canvas) {
		movie.setTime(movieTime);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		// The offsets are divided by scale because the canvas is already scaled, so they land at
		// the pixel offsets computed in onLayout.
		movie.draw(canvas, offsetX / scale, offsetY / scale);
		canvas.restore();
	}

	@Override
	@SuppressLint("NewApi")
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		visible = screenState == SCREEN_STATE_ON;
		invalidateIfVisible();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = visibility == VISIBLE;
		invalidateIfVisible();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = visibility == VISIBLE;
		invalidateIfVisible();
	}
}
