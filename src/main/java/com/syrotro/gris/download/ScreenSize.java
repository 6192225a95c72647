package com.syrotro.gris.download;

import android.content.Context;

/**
 * Screen size in pixels, stored by the start-up activities from their DisplayMetrics, and a dip to
 * pixel conversion.
 */
public class ScreenSize {
	public static int screenWidth;
	public static int screenHeight;
	public static int width;
	public static int height;

	public static int dipToPx(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
