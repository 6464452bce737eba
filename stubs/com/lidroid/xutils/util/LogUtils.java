// Stand-in for xUtils 2 LogUtils: android.util.Log output gated by the allow* flags.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    /**
     * A fixed tag; xUtils builds it from the caller's class, method and line.
     */
    private static final String TAG = "xUtils";

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;

    public static void d(String content) {
        if (allowD) {
            Log.d(TAG, String.valueOf(content));
        }
    }

    public static void e(String content) {
        if (allowE) {
            Log.e(TAG, String.valueOf(content));
        }
    }

    public static void e(String content, Throwable tr) {
        if (allowE) {
            Log.e(TAG, String.valueOf(content), tr);
        }
    }
}
