package com.sm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.bean.TrackPoint;
import com.sm.ssd.R;

import java.util.List;

public class BossTrackAdapter extends BaseListAdapter {

    public BossTrackAdapter(Context context, List<? extends BaseModel> datas) {
        super(context, datas);
    }

    private class ViewHolder{
        @ViewInject(R.id.pnl_container)
        View vContainer;
        @ViewInject(R.id.tv_number)
        TextView tNumber;
        @ViewInject(R.id.tv_shop_name)
        TextView tName;
        @ViewInject(R.id.tv_shop_address)
        TextView tAddress;
        @ViewInject(R.id.tv_start_time)
        TextView tStart;
    }

    /**
     * Rows alternate between transparent and light grey. The position modulo the array length
     * picks the colour, so row 3 gets index 1.
     */
    int[] bkgColors={0x00000000,0xfff2f3f5};

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.item_track,null);
            holder = new ViewHolder();
            ViewUtils.inject(holder,convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The list is cast item by item, so it must hold only TrackPoint objects or this throws
        // ClassCastException.
        TrackPoint trackPoint = (TrackPoint) mDatas.get(position);
        holder.vContainer.setBackgroundColor(bkgColors[position%bkgColors.length]);
        // Positions start at zero, but displayed numbers start at 1.
        holder.tNumber.setText(Integer.toString(position+1));
        holder.tName.setText(trackPoint.getShopname());
        holder.tAddress.setText("地址："+trackPoint.getAddress());
        holder.tStart.setText("进店时间：" + trackPoint.getStartTime());
        return convertView;
    }
}
