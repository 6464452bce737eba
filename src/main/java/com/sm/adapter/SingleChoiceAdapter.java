/*
 * Renders SingleChoiceItem rows in a layout chosen by the caller, which must contain tv_title and
 * a CompoundButton rb_choice. getView caches both views in a ViewHolder on the row's tag. It
 * copies the item's title and checked flag onto them on every call, so the items' flags are the
 * only record of the choice.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sm.bean.SingleChoiceItem;
import com.sm.ssd.R;

import java.util.ArrayList;

/**
 * Rows of a single-choice dialog. The caller's row layout (item_user_choice, item_report_choice)
 * holds tv_title and the check button rb_choice; callers flip setChecked and notify.
 */
public class SingleChoiceAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<SingleChoiceItem> mItems;
    private LayoutInflater inflater;
    /**
     * Inflated for each new row. It must hold tv_title and rb_choice, since getView uses both
     * holder fields without a null check.
     */
    int itemLayoutId;

    public SingleChoiceAdapter(Context context, ArrayList<SingleChoiceItem> items, int layoutId) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mItems = items;
        itemLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(itemLayoutId, null);
            holder.tTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.cChoice = (CompoundButton) convertView.findViewById(R.id.rb_choice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SingleChoiceItem item = mItems.get(position);
        holder.tTitle.setText(item.getTitle());
        // The checked state comes from the item on every bind, so a recycled row never keeps
        // another row's check. Toggling the button without updating the item is undone on the next
        // redraw.
        holder.cChoice.setChecked(item.isChecked());
        return convertView;
    }

    private class ViewHolder {
        TextView tTitle;
        CompoundButton cChoice;
    }
}
