package com.sm.open;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView sizing helpers.
 */
public class Utility {

    /**
     * Sets the list's height to the sum of its rows and dividers, so it shows every row.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int[] size = getListHeight(listView);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = size == null ? 0 : size[1];
        listView.setLayoutParams(params);
    }

    /**
     * {width, height}: the widest row and the rows' total height with dividers; null when the
     * list has no adapter or no rows.
     */
    public static int[] getListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return null;
        }
        int width = 0;
        int height = 0;
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Rows wrap to the list's width once it has one.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY) : spec;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, spec);
            width = Math.max(width, item.getMeasuredWidth());
            height += item.getMeasuredHeight();
        }
        height += listView.getDividerHeight() * (adapter.getCount() - 1);
        return new int[]{width, height};
    }
}
