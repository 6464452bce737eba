/*
 * Shows toast messages through one shared Toast object that every call reuses. Each show method
 * builds the toast on its first call, and on later calls only swaps its text and duration. Each
 * one then re-applies a centered position, shifted vertically by the title height, before showing.
 * hideToast cancels whichever message is current.
 */
package com.sm.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.sm.ssd.R;

/**
 * 优化Toast，显示完毕立即消失，节约一定的显示时间
 *
 */
public class ToastUtil {
    protected static final String TAG = "CustomToast";

    /**
     * Null until the first show call; later calls keep the toast built with that first context.
     */
    private static Toast mtoast;

    /**
     * Needs mtoast to be non-null; calling this before any show method throws a
     * NullPointerException.
     */
    public static void initToastXY(Context c) {
        mtoast.setGravity(Gravity.CENTER, 0,
                c.getResources().getDimensionPixelOffset(R.dimen.title_height));
    }

    /**
     * show toast with string res
     */
    public static void showShort(Context context, int reID) {
        if (mtoast == null) {
            // The first call builds the toast with this context; later calls only resolve the
            // string through their own context.
            mtoast = Toast.makeText(context, context.getString(reID),
                    Toast.LENGTH_SHORT);
        } else {
            mtoast.setText(context.getString(reID));
            mtoast.setDuration(Toast.LENGTH_SHORT);
        }
        initToastXY(context);
        mtoast.show();
    }

    /**
     * show toast with string
     */
    public static void showShort(Context context, CharSequence message) {
        if (mtoast == null) {
            mtoast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            mtoast.setText(message);
            mtoast.setDuration(Toast.LENGTH_SHORT);
        }
        initToastXY(context);
        mtoast.show();
    }

    /**
     * show toast with long mode
     */
    public static void showLong(Context context, int reID) {
        if (mtoast == null) {
            mtoast = Toast.makeText(context, context.getString(reID),
                    Toast.LENGTH_LONG);
        } else {
            mtoast.setText(context.getString(reID));
            mtoast.setDuration(Toast.LENGTH_LONG);
        }
        initToastXY(context);
        mtoast.show();
    }

    /**
     * show toast with long mode
     */
    public static void showLong(Context context, CharSequence message) {
        if (mtoast == null) {
            mtoast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        } else {
            mtoast.setText(message);
            mtoast.setDuration(Toast.LENGTH_LONG);
        }
        initToastXY(context);
        mtoast.show();
    }

    /**
     * Display customized toast.
     */
    public static void show(Context context, CharSequence message,
                            int duration) {
        if (mtoast == null) {
            // The duration goes straight to Toast, normally LENGTH_SHORT or LENGTH_LONG.
            mtoast = Toast.makeText(context, message, duration);
        } else {
            mtoast.setText(message);
            mtoast.setDuration(duration);
        }
        initToastXY(context);
        mtoast.show();
    }

    /**
     * Display customized toast.
     */
    public static void show(Context context, int message,
                            int duration) {
        if (mtoast == null) {
            // This overload treats message as a string resource id, not as text.
            mtoast = Toast.makeText(context, message, duration);
        } else {
            // setText with an int also resolves a string resource.
            mtoast.setText(message);
            mtoast.setDuration(duration);
        }
        initToastXY(context);
        mtoast.show();
    }

    public static void hideToast() {
        // If no toast has been shown yet, this does nothing.
        if (mtoast != null) {
            mtoast.cancel();
        }
    }
}
