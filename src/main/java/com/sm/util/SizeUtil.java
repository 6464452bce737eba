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
		// The int cast truncates the float result toward zero, so fractional pixels are dropped.
		DisplayMetrics displayMetrics = mContext.getResources()
				.getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp,
				displayMetrics);

		return px;
	}

	/**
	 * px2dp
	 */
	public static int pxToDp(Context mContext, int px) {
		DisplayMetrics displayMetrics = mContext.getResources()
				.getDisplayMetrics();
		// Truncated toward zero by the int cast, like dpToPx.
		int dip = (int) (px / displayMetrics.density);
		return dip;
	}

	/**
	 * px2sp
	 */
	public static int pxToSp(Context mContext, int px) {
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		int sp = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, px,
				displayMetrics);
		return sp;
	}
}
