/*
 * Feeds a ListView with an order's ordered goods, one row per Pro built from item_dd_confirm, the
 * layout CxpAdapter also uses. Recycled rows keep their child views in a ViewHolder held in the
 * view tag, so lookups run only on first inflation. All four text cells are filled: name, spec,
 * total and quantity.
 */
package com.sm.todayorder.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.ssd.R;

import java.util.ArrayList;

public class ProsAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<Pro> mProducts;
    private LayoutInflater inflater;

    public ProsAdapter(Context context,
                       ArrayList<Pro> pros) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mProducts = pros;

    }

    /**
     * Two opaque ARGB colours used in turn by row, a different pair from CxpAdapter's.
     */
    int[] mColors = {0xff24344E, 0xff374864};

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Pro.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_dd_confirm,
                    null);

            holder.vBackGround = view.findViewById(R.id.pnl_background);
            holder.tProductName = (TextView) view
                    .findViewById(R.id.tv_product_name);
            holder.tProductGG = (TextView) view
                    .findViewById(R.id.tv_product_gg);
            holder.tProductPrice = (TextView) view
                    .findViewById(R.id.tv_product_price);
            holder.tProductSum = (TextView) view
                    .findViewById(R.id.tv_product_sum);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // All four cells are rewritten on every call, so a recycled row never shows the text of
        // the item it held before.
        Pro pro = mProducts.get(position);
        holder.tProductName.setText(pro.getName());
        holder.tProductGG.setText(pro.getSpec());
        holder.tProductPrice.setText(pro.getTotal());
        holder.tProductSum.setText(pro.getNum());


        // Position 0 takes the first colour, 1 the second, and 2 the first again (2 % 2 = 0).
        holder.vBackGround.setBackgroundColor(mColors[position % mColors.length]);
        return view;
    }

    private class ViewHolder {
        TextView tProductName;
        TextView tProductGG;
        TextView tProductPrice;
        TextView tProductSum;
        View vBackGround;
    }

}
