package com.sm.search;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter for AutoCompleteTextView whose filter keeps the items whose toString() contains
 * the typed text anywhere (ignoring case), and which can colour that text in the rows.
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {
    private List<T> mAll;
    private List<T> mShown;
    private int mFieldId;
    private String mIndexColor;
    private String mKey = "";
    private Filter mFilter;

    public MyArrayAdapter(Context context, int resource, List<T> objects) {
        this(context, resource, 0, objects);
    }

    public MyArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        mFieldId = textViewResourceId;
        mAll = objects;
        mShown = objects;
    }

    /** An HTML font colour such as "'yellow'" for the typed text; null shows plain rows. */
    public void setIndexColor(String htmlColor) {
        mIndexColor = htmlColor;
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public T getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        String text = getItem(position).toString();
        int start = mKey.length() == 0 ? -1 : text.toLowerCase().indexOf(mKey.toLowerCase());
        if (mIndexColor != null && start >= 0) {
            int end = start + mKey.length();
            TextView textView = (TextView) (mFieldId == 0 ? view : view.findViewById(mFieldId));
            textView.setText(Html.fromHtml(TextUtils.htmlEncode(text.substring(0, start))
                    + "<font color=" + mIndexColor + ">" + TextUtils.htmlEncode(text.substring(start, end))
                    + "</font>" + TextUtils.htmlEncode(text.substring(end))));
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String key = constraint == null ? "" : constraint.toString().toLowerCase();
                    List<T> found = new ArrayList<T>();
                    for (T item : new ArrayList<T>(mAll)) {
                        if (item.toString().toLowerCase().contains(key)) {
                            found.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mKey = constraint == null ? "" : constraint.toString();
                    mShown = (List<T>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return mFilter;
    }
}
