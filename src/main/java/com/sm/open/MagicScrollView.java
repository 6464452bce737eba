package com.sm.open;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A ScrollView that starts the count-up of its registered MagicTextViews once they are scrolled
 * into the visible part of the window.
 */
public class MagicScrollView extends ScrollView {

    private final ArrayList<MagicTextView> listeners = new ArrayList<MagicTextView>();

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            checkVisible();
        }
    };

    public MagicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void AddListener(MagicTextView view) {
        listeners.add(view);
    }

    /**
     * Checks the counters after delayMs, as a scroll would.
     */
    public void sendScroll(int what, int delayMs) {
        handler.sendEmptyMessageDelayed(what, delayMs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkVisible();
    }

    private void checkVisible() {
        int bottom = getRootView().getHeight();
        if (bottom <= 0) {
            bottom = getResources().getDisplayMetrics().heightPixels;
        }
        for (MagicTextView view : listeners) {
            // The recorded window y moves up by the scroll offset.
            if (view.getLocHeight() - getScrollY() < bottom) {
                view.start();
            }
        }
    }
}
