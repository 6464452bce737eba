package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.Outstand;
import com.sm.ssd.R;

import java.util.ArrayList;

public class OutstandingAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    Context mContext;
    ArrayList<Outstand> mOutstandings;

    /**
     * Two alternating dark colours stripe the rows.
     */
    int[] mColors = {0xff24344E,0xff374864};

    public OutstandingAdapter(Context context,ArrayList<Outstand> outstandings){
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mOutstandings = outstandings;
    }
    @Override
    public int getCount() {
        return mOutstandings.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Outstand item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder{
        View vBackGround;
        TextView tShopname,tYwy,tMoney,tCatalog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_outstand,null);

            holder.vBackGround = convertView.findViewById(R.id.pnl_background);
            holder.tShopname = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.tYwy = (TextView) convertView.findViewById(R.id.tv_ywy);
            holder.tMoney = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tCatalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        Outstand item = mOutstandings.get(position);
        holder.tShopname.setText(item.getShopname());
        holder.tYwy.setText("业务员："+item.getSaleman());
        holder.tMoney.setText(item.getMoney());
        // The header text is the date with a leading space.
        holder.tCatalog.setText(" "+item.getOutstandingDT());
        //分类日期显示
        if(!item.getOutstandingDT().equals(mOutstandings.get(Math.max(0,position-1)).getOutstandingDT())){
            // A date header shows only where the date differs from the previous row, so the list
            // must be ordered by date for each date to appear once.
            holder.tCatalog.setVisibility(View.VISIBLE);
        }else{
            // Row 0 is compared with itself, since max(0, -1) is 0, so it must be made visible
            // explicitly.
            holder.tCatalog.setVisibility(position == 0?View.VISIBLE:View.GONE);
        }

        holder.vBackGround.setBackgroundColor(mColors[position%mColors.length]);
        return convertView;
    }
}
