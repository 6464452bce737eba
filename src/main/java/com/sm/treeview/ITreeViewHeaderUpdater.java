/*
 * Contract for a pinned tree header: report its state for a position, redraw it with an alpha, and
 * track clicks per group.
 */
package com.sm.treeview;

import android.view.View;

public interface ITreeViewHeaderUpdater {

    /**
     * Possible results of getHeaderState.
     */
    int STATE_GONE = 0;
    int STATE_VISIBLE_ALL = 1;
    int STATE_VISIBLE_PART = 2;

    int getHeaderState(int groupPosition, int childPosition);

    void updateHeader(View headerView, int groupPosition,
                      int childPosition, int alpha);

    // Handle header view click
    void onHeaderClick(int groupPosition, int status);

    int getHeaderClickStatus(int groupPosition);
}
