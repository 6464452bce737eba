/*
 * Binds KeyValue photos to item_shop_photo rows, with the key as label and the value as image
 * source loaded through xUtils BitmapUtils. getView reuses the ViewHolder from the row's tag and
 * resets the image to the xz_pic default. It starts a load only when the value is non-empty.
 */
package com.sm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.sm.bean.KeyValue;
import com.sm.ssd.R;
import com.sm.ssd.ui.Vars;

import java.util.ArrayList;

/**
 * Shop photos on the item_shop_photo row: key is the label, value the photo. A relative value
 * (Shop.photoUrl is the raw "s_photo") gets the photo base URL in front.
 */
public class ShopPhotoAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<KeyValue> mPhotos;
    private LayoutInflater inflater;
    /**
     * One BitmapUtils per adapter, created with the context, serves all rows.
     */
    private BitmapUtils bitmapUtils;

    public ShopPhotoAdapter(Context context, ArrayList<KeyValue> photos) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mPhotos = photos;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotos.get(position);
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
            holder.tTitle = (TextView) convertView.findViewById(R.id.tv_text);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        KeyValue photo = mPhotos.get(position);
        holder.tTitle.setText(photo.getKey());
        // Resetting before the load keeps a recycled row from showing the previous row's photo
        // while the new one loads. It also leaves the default in place when the value is empty.
        holder.ivPhoto.setImageResource(R.drawable.xz_pic);
        String url = photo.getValue();
        if (!TextUtils.isEmpty(url)) {
            // Values starting with "http" are used as they are; any other value is appended to
            // Vars.URL_PHOTO. For example "a/1.jpg" becomes Vars.URL_PHOTO + "a/1.jpg", with no
            // separator added.
            bitmapUtils.display(holder.ivPhoto, url.startsWith("http") ? url : Vars.URL_PHOTO + url);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tTitle;
        ImageView ivPhoto;
    }
}
