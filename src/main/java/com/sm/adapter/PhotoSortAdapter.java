/*
 * Binds each PhotoSort to a reusable item_shop_photo cell through a ViewHolder cached in the
 * view's tag. getView sets the title, then either cancels any pending Picasso load for the
 * recycled ImageView and shows the placeholder drawable, or starts a load of the local file tagged
 * with mContext. The list is shared with the caller, so getCount and getView read its current size
 * and entries on every call.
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

import com.sm.bean.PhotoSort;
import com.sm.ssd.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Photo-part grid of PMPZActivity on the item_shop_photo cell: the part's title and its local
 * photo, or the camera placeholder while none was taken. Loads are tagged with the context,
 * which PMPZActivity pauses during flings.
 */
public class PhotoSortAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<PhotoSort> mPhotoSorts;
    private LayoutInflater inflater;

    public PhotoSortAdapter(Context context, ArrayList<PhotoSort> photoSorts) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // Kept by reference: PMPZActivity sets file paths in place and notifies.
        mPhotoSorts = photoSorts;
    }

    @Override
    public int getCount() {
        return mPhotoSorts.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotoSorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and its two views looked up once; a recycled cell reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_shop_photo, null);
            holder.tTitle = (TextView) convertView.findViewById(R.id.tv_text);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoSort photoSort = mPhotoSorts.get(position);
        holder.tTitle.setText(photoSort.getTitle());
        // An empty or null path means no photo yet. Cancelling first stops a load started for this
        // reused ImageView's previous row from landing on it afterwards.
        if (TextUtils.isEmpty(photoSort.getFilePath())) {
            Picasso.with(mContext).cancelRequest(holder.ivPhoto);
            holder.ivPhoto.setImageResource(R.drawable.paizhao_bg);
        } else {
            // The same drawable serves as placeholder while loading and as error image, so a
            // missing or unreadable file looks the same as a cell with no photo.
            Picasso.with(mContext).load(new File(photoSort.getFilePath())).tag(mContext)
                    .placeholder(R.drawable.paizhao_bg).error(R.drawable.paizhao_bg)
                    .into(holder.ivPhoto);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tTitle;
        ImageView ivPhoto;
    }
}
