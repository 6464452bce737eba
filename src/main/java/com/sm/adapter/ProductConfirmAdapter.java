/*
 * Fills item_dd_confirm rows from a shared Product list. getView reuses the ViewHolder stored in
 * the row's tag, hands the text fields to bind(), then paints the row background. Subclasses
 * override bind() only, so holder setup and the row striping stay in one place for every variant.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.Product;
import com.sm.ssd.R;

import java.util.ArrayList;

/**
 * Product rows (name, spec, price, bought count) on the item_dd_confirm layout: the Product
 * twin of todayorder.detail.ProsAdapter. Subclasses change what a row shows through bind().
 */
public class ProductConfirmAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<Product> mProducts;
    private LayoutInflater inflater;

    /**
     * Two ARGB colours for alternating row backgrounds, picked by position modulo the array
     * length.
     */
    int[] mColors = {0xff24344E, 0xff374864};

    public ProductConfirmAdapter(Context context, ArrayList<Product> products) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // Kept by reference: callers add to the list and call notifyDataSetChanged.
        mProducts = products;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_dd_confirm, null);
            holder.vBackGround = view.findViewById(R.id.pnl_background);
            holder.tProductName = (TextView) view.findViewById(R.id.tv_product_name);
            holder.tProductGG = (TextView) view.findViewById(R.id.tv_product_gg);
            holder.tProductPrice = (TextView) view.findViewById(R.id.tv_product_price);
            holder.tProductSum = (TextView) view.findViewById(R.id.tv_product_sum);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bind(holder, mProducts.get(position));
        // Set after bind(), so an override of bind() cannot change the stripe. With two colours,
        // rows 0, 2 and 4 get the first and rows 1 and 3 the second.
        holder.vBackGround.setBackgroundColor(mColors[position % mColors.length]);
        return view;
    }

    /**
     * Called on every getView, for new and recycled rows alike. Overrides choose which product
     * fields fill the four text views.
     */
    protected void bind(ViewHolder holder, Product product) {
        holder.tProductName.setText(product.getName());
        holder.tProductGG.setText(product.getSpec());
        holder.tProductPrice.setText(product.getPrice());
        holder.tProductSum.setText(product.getExBuyNumbers());
    }

    /**
     * Static and package-visible so subclasses in this package can reach the views from their
     * bind() override.
     */
    static class ViewHolder {
        TextView tProductName;
        TextView tProductGG;
        TextView tProductPrice;
        TextView tProductSum;
        View vBackGround;
    }
}
