/*
 * Binds Product entries to item_shop_photo grid cells, with the name as label and the first photo
 * URL loaded through xUtils BitmapUtils. getView reuses the ViewHolder from the row's tag and
 * resets the image to xz_pic. It loads a photo only when the product has a photo list.
 */
package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.sm.bean.Product;
import com.sm.ssd.R;

import java.util.ArrayList;

/**
 * New-arrival grid of XPTJActivity on the item_shop_photo cell: product name and its first
 * photo (getPhotoUrls already carries the photo base URL), as XPXQActivity loads it.
 */
public class XPTJAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<Product> mProducts;
    private LayoutInflater inflater;
    /**
     * Created once with the context and shared by all cells.
     */
    private BitmapUtils bitmapUtils;

    public XPTJAdapter(Context context, ArrayList<Product> products) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mProducts = products;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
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
            convertView = inflater.inflate(R.layout.item_shop_photo, null);
            holder.tName = (TextView) convertView.findViewById(R.id.tv_text);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Product product = mProducts.get(position);
        holder.tName.setText(product.getName());
        // Reset first, so a recycled cell does not keep the last product's image and a product
        // without photos shows the default.
        holder.ivPhoto.setImageResource(R.drawable.xz_pic);
        // Only a null list is skipped. The first entry is passed on as it is, with no base URL
        // added here.
        if (product.getPhotoUrls() != null) {
            bitmapUtils.display(holder.ivPhoto, product.getPhotoUrls().get(0));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tName;
        ImageView ivPhoto;
    }
}
