/*
 * Converts between dp, sp and pixels using the given context's display metrics.
 */
package com.sm.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * SizeUtil
 */
public class SizeUtil {

	/**
	 * dp2px
	 */
	public static int dpToPx(Context mContext, int dp) {
		DisplayMetrics displayMetrics = mContext.getResources()
				.getDisplayMetrics();
		// applyDimension multiplies dp by the density; the cast truncates, so 10 dp at density 1.5
		// gives 15 px.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp,
				displayMetrics);
	}

	/**
	 * px2dp
	 */
	public static int pxToDp(Context mContext, int px) {
		DisplayMetrics displayMetrics = mContext.getResources()
				.getDisplayMetrics();
		// The float quotient is truncated toward zero, so 25 px at density 2.0 gives 12 dp.
		return (int) (px / displayMetrics.density);
	}

	/**
	 * sp2px
	 */
	public static int spToPx(Context mContext, int sp) {
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		// Uses the scaled density, which includes the user's font scale.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, sp,
				displayMetrics);
	}
}
