/*
 * Draws a pinned header over the list for the group whose row or child is on top, and turns group
 * taps into expand or collapse through the adapter's ITreeViewHeaderUpdater. Each dispatchDraw
 * draws the rows, then asks the updater for a header state, fills and places the header, possibly
 * pushed up, and draws it last on top. The visibility and position left by that draw decide, on
 * the next ACTION_DOWN, whether a gesture goes to the header instead of the rows.
 */
package com.sm.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

/**
 * ExpandableListView that pins the header of the top group (setHeaderView) above the rows,
 * filled and placed through the adapter's ITreeViewHeaderUpdater. Tapping the header closes its
 * group. A plain ListAdapter is shown as one childless group per row.
 */
public class TreeView extends ExpandableListView implements ExpandableListView.OnGroupClickListener {
    private static final int MAX_ALPHA = 255;

    private View mHeaderView;
    private ITreeViewHeaderUpdater mUpdater;
    /**
     * Set on every draw by configureHeader and read by dispatchTouchEvent to decide whether a
     * touch can land on the header.
     */
    private boolean mHeaderVisible;
    /**
     * True from an ACTION_DOWN on the shown header until that gesture's UP or CANCEL; meanwhile
     * the rows get none of its events.
     */
    private boolean mHeaderTouched;

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnGroupClickListener(this);
    }

    public void setHeaderView(View view) {
        mHeaderView = view;
        setFadingEdgeLength(0);
        // The new layout leads to a draw, in which configureHeader measures and places the new
        // header.
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // An adapter without ITreeViewHeaderUpdater leaves mUpdater null, which turns off both the
        // header and the custom group clicks.
        mUpdater = adapter instanceof ITreeViewHeaderUpdater ? (ITreeViewHeaderUpdater) adapter : null;
        super.setAdapter(adapter);
    }

    /** ExpandableListView refuses a ListAdapter (ApplyStockActivity's search results). */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        setAdapter(new BaseExpandableListAdapter() {
            public int getGroupCount() { return adapter.getCount(); }
            // Every row becomes a group with no children, and this wrapper is no
            // ITreeViewHeaderUpdater, so no header is pinned for it.
            public int getChildrenCount(int g) { return 0; }
            public Object getGroup(int g) { return adapter.getItem(g); }
            public Object getChild(int g, int c) { return null; }
            public long getGroupId(int g) { return adapter.getItemId(g); }
            public long getChildId(int g, int c) { return 0; }
            public boolean hasStableIds() { return adapter.hasStableIds(); }
            public View getGroupView(int g, boolean expanded, View v, ViewGroup parent) {
                return adapter.getView(g, v, parent);
            }
            public View getChildView(int g, int c, boolean last, View v, ViewGroup parent) { return null; }
            public boolean isChildSelectable(int g, int c) { return false; }
            // The flat adapter's notifyDataSetChanged refreshes the list.
            public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
            public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        });
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false leaves the click to ExpandableListView's default handling.
        if (mUpdater == null) {
            return false;
        }
        // A group with nothing recorded reads as 0, closed, so its first tap opens it; the stored
        // status flips on each later tap.
        if (mUpdater.getHeaderClickStatus(groupPosition) == 0) {
            mUpdater.onHeaderClick(groupPosition, 1);
            expandGroup(groupPosition);
        } else {
            mUpdater.onHeaderClick(groupPosition, 0);
            collapseGroup(groupPosition);
        }
        return true;
    }

    private int topGroup() {
        // Group of the first visible flat position; negative when that position maps to no group,
        // so callers check group >= 0.
        return getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
    }

    /** Fills and places the header for the rows now on screen. */
    private void configureHeader() {
        // Cleared first, so every early return leaves the header hidden for this frame and for
        // touch handling.
        mHeaderVisible = false;
        if (mHeaderView == null || mUpdater == null || getChildCount() == 0) {
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        if (group < 0) {
            return;
        }
        // child is -1 when the group row itself is on top, which getHeaderState uses to hide the
        // header over a closed group.
        int state = mUpdater.getHeaderState(group, child);
        if (state == ITreeViewHeaderUpdater.STATE_GONE) {
            return;
        }
        int height = measureHeader();
        int y = 0;
        // Once the top row's bottom rises above the header's height, y turns negative and the
        // header slides up with that row.
        if (state == ITreeViewHeaderUpdater.STATE_VISIBLE_PART) {
            // The next group's row pushes the header up.
            y = Math.min(0, getChildAt(0).getBottom() - height);
        }
        // Alpha falls as the header is pushed: height 60 and top row bottom 20 give y = min(0, 20
        // - 60) = -40 and alpha 255 * (60 - 40) / 60 = 85; height 0 skips the division and uses
        // full alpha.
        mUpdater.updateHeader(mHeaderView, group, child, height == 0 ? MAX_ALPHA : MAX_ALPHA * (height + y) / height);
        // Measured again: updateHeader changed its texts.
        mHeaderView.layout(0, y, getWidth(), y + measureHeader());
        mHeaderVisible = true;
    }

    private int measureHeader() {
        // Width is fixed to the list's width and height is left free, so the measured height is
        // the header's own content height.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mHeaderView.getMeasuredHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Run after the rows are drawn, so the header is placed for the current scroll position
        // and painted over them.
        configureHeader();
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A gesture that starts on the pinned header belongs to it; a tap closes the top group.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit test uses the header's bottom from the last draw, so a header that is pushed
            // up catches only its visible strip.
            mHeaderTouched = mHeaderVisible && ev.getY() < mHeaderView.getBottom();
        }
        if (!mHeaderTouched) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mHeaderTouched = false;
            int group = topGroup();
            // The finger must also be released over the header; a gesture dragged off it does
            // nothing.
            if (ev.getY() < mHeaderView.getBottom() && group >= 0) {
                // Closes the top group, records it as closed so its next row tap opens it again,
                // and brings that group's row to the top.
                collapseGroup(group);
                mUpdater.onHeaderClick(group, 0);
                setSelectedGroup(group);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mHeaderTouched = false;
        }
        // Every event of a header gesture is consumed, so the rows never scroll or click from it.
        return true;
    }
}
