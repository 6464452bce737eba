package com.sm.treeview;

import android.util.SparseIntArray;
import android.widget.BaseExpandableListAdapter;

/**
 * Expandable adapter of a TreeView: decides when the pinned group header shows and keeps each
 * group's open (1) / closed (0) state as set by taps. Subclasses fill the header in updateHeader.
 */
public abstract class BaseTreeViewAdapter extends BaseExpandableListAdapter implements ITreeViewHeaderUpdater {
    protected TreeView mTreeView;
    private SparseIntArray mGroupStatus = new SparseIntArray();

    public BaseTreeViewAdapter(TreeView treeView) {
        mTreeView = treeView;
    }

    /**
     * No header over a closed group's row; the last child of a group lets the next group's row
     * push the header up; otherwise the header shows whole.
     */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        if (childPosition == -1 && !mTreeView.isGroupExpanded(groupPosition)) {
            return STATE_GONE;
        }
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            return STATE_VISIBLE_PART;
        }
        return STATE_VISIBLE_ALL;
    }

    @Override
    public void onHeaderClick(int groupPosition, int status) {
        mGroupStatus.put(groupPosition, status);
    }

    @Override
    public int getHeaderClickStatus(int groupPosition) {
        return mGroupStatus.get(groupPosition, 0);
    }
}
