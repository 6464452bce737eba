// Stand-in for handmark Android-PullToRefresh 2.1.1 PullToRefreshBase (refresh listener fired on pull and on setRefreshing).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
     */
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    T mRefreshableView;
    private final TextView mRefreshingLabel;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private boolean mRefreshing;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private Mode mPulling; // PULL_FROM_START or PULL_FROM_END while a pull gesture is under way

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshingLabel = new TextView(context);
        // One plain text line stands in for the library's loading layouts with their arrow,
        // spinner and pull and release labels.
        mRefreshingLabel.setText("正在载入...");
        mRefreshingLabel.setGravity(android.view.Gravity.CENTER);
        mRefreshingLabel.setPadding(0, 20, 0, 20);
        mRefreshingLabel.setVisibility(GONE);
        // The wrapper measures to height 0 while the label is gone.
        FrameLayout header = new FrameLayout(context);
        header.addView(mRefreshingLabel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addHeader(header);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Places the "refreshing" header; list subclasses put it into the list as its header view. */
    protected void addHeader(View header) {
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
        mListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
        mListener = null;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Enters the refreshing state and calls the listener (pull-down) once the caller's code has returned. */
    public final void setRefreshing(boolean doScroll) {
        if (mRefreshing) {
            return;
        }
        startRefreshing();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshing) {
                    callListener(true);
                }
            }
        });
    }

    /**
     * The label is hidden at once, whereas the library scrolls its header back smoothly.
     */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mRefreshingLabel.setVisibility(GONE);
        }
    }

    private void startRefreshing() {
        mRefreshing = true;
        mRefreshingLabel.setVisibility(VISIBLE);
    }

    private void callListener(boolean fromStart) {
        if (mListener != null) {
            mListener.onRefresh(this);
        } else if (mListener2 != null) {
            if (fromStart) {
                mListener2.onPullDownToRefresh(this);
            } else {
                mListener2.onPullUpToRefresh(this);
            }
        }
    }

    private boolean canScroll(int direction) {
        if (mRefreshableView instanceof AbsListView) {
            return ((AbsListView) mRefreshableView).canScrollList(direction);
        }
        return mRefreshableView.canScrollVertically(direction);
    }

    /** Decides on a MOVE whether a pull has begun: vertical drag past the slop at the matching end of the list. */
    private boolean checkPull(MotionEvent ev) {
        if (mPulling != null || mRefreshing || mMode == Mode.DISABLED) {
            return mPulling != null;
        }
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX)) {
            return false;
        }
        if (dy > 0 && mMode != Mode.PULL_FROM_END && !canScroll(-1)) {
            mPulling = Mode.PULL_FROM_START;
        } else if (dy < 0 && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && !canScroll(1)) {
            mPulling = Mode.PULL_FROM_END;
        }
        return mPulling != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkPull(ev);
            default:
                return mPulling != null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = null;
                return mMode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                checkPull(ev);
                return true;
            case MotionEvent.ACTION_UP:
                Mode pulled = mPulling;
                mPulling = null;
                // A pull counts once the finger has moved a quarter of the view's height, and
                // nothing moves while pulling, whereas the library drags the content with the
                // finger and refreshes once it is pulled past the header's size.
                if (pulled != null && !mRefreshing && Math.abs(ev.getY() - mDownY) > getHeight() / 4f) {
                    // The label shows at the top even after a pull from the end, where the library
                    // shows its footer layout instead.
                    startRefreshing();
                    callListener(pulled == Mode.PULL_FROM_START);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = null;
                return true;
            default:
                return true;
        }
    }
}
