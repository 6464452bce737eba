/*
 * Feeds a ListView with an order's free items, one row per Cxp built from item_dd_confirm.
 * Recycled rows keep their child views in a ViewHolder stored in the view tag, so findViewById
 * runs only when a row is first inflated. Only the name and quantity are shown.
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

public class CxpAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<Cxp> mProducts;
    private LayoutInflater inflater;

    public CxpAdapter(Context context,
                      ArrayList<Cxp> pros) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mProducts = pros;

    }

    /**
     * Two opaque ARGB colours, used in turn row by row.
     */
    int[] mColors = {0xff297994, 0xff4584A7};

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Cxp, so callers that need the item read mProducts.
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

        Cxp pro = mProducts.get(position);
        holder.tProductName.setText(pro.getName());
        // ProsAdapter uses the same layout, and GONE takes the spec and price cells out of this
        // row so only the name and count use space.
        holder.tProductGG.setVisibility(View.GONE);
        holder.tProductPrice.setVisibility(View.GONE);
        holder.tProductSum.setText("数量:" + pro.getNum());


        try {
            // Even rows take the first colour and odd rows the second, so position 3 gives 3 % 2 =
            // 1. Any exception here is ignored, so the row is still returned.
            holder.vBackGround.setBackgroundColor(mColors[position % mColors.length]);
        } catch (Exception ignored) {

        }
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
