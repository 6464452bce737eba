package com.sm.adapter;

import android.content.Context;
import android.view.View;

import com.sm.bean.Product;

import java.util.ArrayList;

/**
 * Returned goods: name, spec and the returned count (exNumbers, "pro_num"). A return line has
 * no price, so that view is hidden.
 */
public class ReturnDetailsAdapter extends ProductConfirmAdapter {

    public ReturnDetailsAdapter(Context context, ArrayList<Product> products) {
        super(context, products);
    }

    @Override
    protected void bind(ViewHolder holder, Product product) {
        holder.tProductName.setText(product.getName());
        holder.tProductGG.setText(product.getSpec());
        holder.tProductPrice.setVisibility(View.GONE);
        holder.tProductSum.setText(product.getExNumbers());
    }
}
