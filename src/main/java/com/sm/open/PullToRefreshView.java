/*
 * Keeps a small state machine in state. It is NONE while idle, and PULL_DOWN or PULL_UP once a
 * drag past the touch slop is claimed. A far enough release sets REFRESHING, which lasts until the
 * matching complete call. onInterceptTouchEvent takes the gesture only when pullFor allows a pull;
 * then onTouchEvent resizes the bar through drag and decides the outcome in release. The bars are
 * TextViews whose height is set directly, so no animation plays.
 */
package com.sm.open;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container around one scrolling child (its first child in XML). Dragging down while
 * the child is at its top opens a header; released past the threshold it calls
 * OnHeaderRefreshListener. Dragging up at the child's bottom does the same with a footer and
 * OnFooterRefreshListener. The header or footer stays open until onHeaderRefreshComplete() or
 * onFooterRefreshComplete().
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /** Pull model bits: header refresh and footer refresh. 513 (0x201) is header only. */
    public static final int PULL_HEADER = 0x1;
    public static final int PULL_FOOTER = 0x2;

    /**
     * REFRESHING blocks every new pull in pullFor until a complete call resets state to NONE.
     */
    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3;

    private final TextView header;
    private final TextView footer;
    private View content;
    /**
     * 60 dp in pixels: at density 3 that is 180 px, and because the bar grows by half the finger's
     * travel, the finger must move 360 px.
     */
    private final int threshold;
    private final int touchSlop;
    /**
     * Both pulls are on until setPullModel changes them.
     */
    private int pullModel = PULL_HEADER | PULL_FOOTER;
    private int state = NONE;
    /**
     * The y of the last ACTION_DOWN, shared by intercept and touch handling; every dy is measured
     * from it.
     */
    private float downY;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = newBar(context);
        footer = newBar(context);
    }

    private TextView newBar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        // Height 0 keeps the bar hidden until a drag gives it room.
        bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must be read before the header is inserted at index 0; otherwise the header would be
        // taken as the content.
        content = getChildAt(0);
        if (content != null) {
            // The content takes the room left by the header and footer.
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            lp.weight = 1f;
            content.setLayoutParams(lp);
        }
        // The header goes first and the footer last, with the content between them.
        addView(header, 0);
        addView(footer);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    /**
     * Which pulls are active: PULL_HEADER and/or PULL_FOOTER bits.
     */
    public void setPullModel(int model) {
        pullModel = model;
    }

    public void onHeaderRefreshComplete() {
        // Either complete call resets state to NONE, whichever bar was open.
        setBar(header, 0, null);
        state = NONE;
    }

    public void onFooterRefreshComplete() {
        setBar(footer, 0, null);
        state = NONE;
    }

    private void setBar(TextView bar, int height, String text) {
        bar.setText(text);
        LayoutParams lp = (LayoutParams) bar.getLayoutParams();
        lp.height = height;
        bar.setLayoutParams(lp);
    }

    /**
     * Picks the pull direction for a drag of dy, or NONE.
     */
    private int pullFor(float dy) {
        if (content == null || state == REFRESHING) {
            return NONE;
        }
        // canScrollVertically(-1) is false when the content is at its top. Example: with touchSlop
        // 24, a dy of 30 and the list at its top, this gives PULL_DOWN.
        if (dy > touchSlop && (pullModel & PULL_HEADER) != 0 && !content.canScrollVertically(-1)) {
            return PULL_DOWN;
        }
        // The mirror case: dy is negative, and the content cannot scroll further down.
        if (dy < -touchSlop && (pullModel & PULL_FOOTER) != 0 && !content.canScrollVertically(1)) {
            return PULL_UP;
        }
        return NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A new touch clears a finished or cancelled pull but keeps REFRESHING, so a drag cannot
        // start a second refresh.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            if (state != REFRESHING) {
                state = NONE;
            }
            // Returns false so that the child still receives taps and normal scrolling.
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE && state == NONE) {
            state = pullFor(ev.getY() - downY);
            // Returning true takes the rest of the gesture from the child, which then receives
            // ACTION_CANCEL.
            return state != NONE;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event, for example when the touch lands on
                // an open bar.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == NONE) {
                    // Chooses the direction here when the gesture came straight to this view
                    // rather than through interception.
                    state = pullFor(dy);
                }
                // drag does nothing while state is NONE or REFRESHING.
                drag(dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (state == NONE) {
                    state = pullFor(dy);
                }
                release(dy);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled pull closes its bar; a refresh that is already running is left open.
                if (state == PULL_DOWN) {
                    onHeaderRefreshComplete();
                } else if (state == PULL_UP) {
                    onFooterRefreshComplete();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void drag(float dy) {
        // Half the finger's travel, as resistance.
        int distance = (int) Math.abs(dy) / 2;
        if (state == PULL_DOWN) {
            setBar(header, distance, distance >= threshold ? "松开后刷新" : "下拉刷新");
        } else if (state == PULL_UP) {
            setBar(footer, distance, distance >= threshold ? "松开后加载" : "上拉加载更多");
        }
    }

    private void release(float dy) {
        // Uses the same halved distance as drag, so the label shown at release matches the
        // outcome.
        boolean far = (int) Math.abs(dy) / 2 >= threshold;
        if (state == PULL_DOWN) {
            if (far) {
                state = REFRESHING;
                // While refreshing, the bar is held at exactly threshold, whatever the drag
                // distance was.
                setBar(header, threshold, "正在刷新...");
                // Without a listener, the view stays in REFRESHING until some other code calls
                // onHeaderRefreshComplete.
                if (headerListener != null) {
                    headerListener.onHeaderRefresh(this);
                }
            } else {
                // A short pull only closes the header, and no listener is called.
                onHeaderRefreshComplete();
            }
        } else if (state == PULL_UP) {
            if (far) {
                state = REFRESHING;
                setBar(footer, threshold, "正在加载...");
                if (footerListener != null) {
                    footerListener.onFooterRefresh(this);
                }
            } else {
                onFooterRefreshComplete();
            }
        }
    }
}
