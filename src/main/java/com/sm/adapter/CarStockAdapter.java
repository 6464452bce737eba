package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.CarStockProduct;
import com.sm.ssd.R;

import java.util.ArrayList;

public class CarStockAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	Context mContext;
	ArrayList<CarStockProduct> mProducts;
	
	/**
	 * Two alternating blues stripe the rows by position parity.
	 */
	int[] mColors = {0xff297994,0xff4584A7};
	
	public CarStockAdapter(Context context,ArrayList<CarStockProduct> products){
		mContext = context;
        inflater = LayoutInflater.from(mContext);
        mProducts = products;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the product, so callers must index mProducts
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder{
    	View vBackGround;
    	TextView tProductName,tProductPrice,tProductSum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        // Child views are looked up once per inflated row and cached in the tag. Recycled rows
        // reuse that holder.
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = inflater.inflate(R.layout.item_dd_carstock, null);
        	
        	holder.vBackGround = convertView.findViewById(R.id.pnl_background); 
        	holder.tProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
        	holder.tProductPrice = (TextView) convertView.findViewById(R.id.tv_product_price);
        	holder.tProductSum = (TextView) convertView.findViewById(R.id.tv_product_sum);
        	convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        
        CarStockProduct product = mProducts.get(position);
        
        holder.tProductName.setText(product.getName());
        holder.tProductPrice.setText(product.getPrice());
        holder.tProductSum.setText(product.getNum());
        
        // The background is set on every bind because a recycled view still carries the colour of
        // the row it showed before.
        holder.vBackGround.setBackgroundColor(mColors[position%mColors.length]);
        return convertView;
    }
}
