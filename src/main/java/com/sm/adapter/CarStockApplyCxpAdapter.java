package com.sm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sm.bean.ApplyStockCxp;
import com.sm.ssd.R;

import java.util.ArrayList;

public class CarStockApplyCxpAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	Context mContext;
	ArrayList<ApplyStockCxp> cxps;
	int   mMode;

	int[] mColors;
	
	public CarStockApplyCxpAdapter(Context context,ArrayList<ApplyStockCxp> products,int mode){
		mContext = context;
        inflater = LayoutInflater.from(mContext);
        cxps = products;
        // Mode 1 and mode 2 each pick a two-colour stripe palette. Any other value gets a single
        // transparent entry, so every row is transparent.
        if(mode == 1){
        	int[] colors = {0xff24344E,0xff374864};
        	mColors = colors;
        }
        else if(mode == 2){
        	int[] colors = {0xff1C548F,0xff3C6BA3};
        	mColors = colors;
        }
        else{
        	int[] colors = {0x00000000};
        	mColors = colors;
        }
        
        mMode = mode;
    }

    @Override
    public int getCount() {
        return cxps.size();
    }

    @Override
    public Object getItem(int position) {
        return cxps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder{
    	View vBackGround;
    	TextView eNum;
    	TextView tProductName,tProductNum,tSub,tAdd;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	ApplyStockCxp product = cxps.get(position);
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = inflater.inflate(R.layout.item_apply_stock_cxp, null);
        	
        	holder.vBackGround = convertView.findViewById(R.id.pnl_background); 
        	holder.tProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
        	holder.tProductNum = (TextView) convertView.findViewById(R.id.tv_product_numlast);
        	holder.tSub = (TextView) convertView.findViewById(R.id.tv_sub);
        	holder.tAdd = (TextView) convertView.findViewById(R.id.tv_add);
        	holder.eNum = (TextView) convertView.findViewById(R.id.tv_num);

        	convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        
        holder.tProductName.setText(product.getName());
        holder.tProductNum.setText(product.getNum());
        holder.eNum.setText(product.getTarNum()+"");
        // The position tags are rewritten on every bind because a recycled row now stands for a
        // different item. The listener reads them at click time.
        holder.tSub.setTag(position);
        holder.tAdd.setTag(position);
        // The count view carries the mode and the position under two separate tag keys.
        holder.eNum.setTag(R.id.tag_first,mMode);
        holder.eNum.setTag(R.id.tag_second,position);

        holder.tSub.setOnClickListener(new lvButtonListener(holder.tSub));
        holder.tAdd.setOnClickListener(new lvButtonListener(holder.tAdd));
        holder.vBackGround.setBackgroundColor(mColors[position%mColors.length]);
        return convertView;
    }
    
    class  lvButtonListener implements View.OnClickListener
	{
    	TextView  mTextView =  null;
		lvButtonListener(TextView textView)
		{
			mTextView = textView;
		}
		@Override
		public void onClick(View v)
		{
			// 在onclick事件中, 我们根据不同的button id来执行不同的操作
			int position = (Integer) mTextView.getTag();
			switch (v.getId()) {
			case R.id.tv_sub:{
				// The count view is found among the clicked button's siblings, so tv_num must
				// share the buttons' direct parent.
				TextView ed = (TextView) ((View)v.getParent()).findViewById(R.id.tv_num);
				// Throws NumberFormatException if the shown text is not a plain integer.
				int cNum = Integer.parseInt(ed.getText().toString());
				// The count never drops below zero.
				cNum = Math.max(cNum-1, 0);
				ed.setText(Integer.toString(cNum));
				// Writing back to the model keeps the value when the row scrolls away, because
				// getView redraws from getTarNum.
				cxps.get(position).setTarNum(cNum);
			}
			
				break;
			case R.id.tv_add:{
				TextView ed = (TextView) ((View)v.getParent()).findViewById(R.id.tv_num);
				int cNum = Integer.parseInt(ed.getText().toString());
				cNum = cNum+1;
				// The count is capped at getSynum(). With a synum of 5 and a current count of 5,
				// the result stays 5.
				cNum = Math.min(cNum, cxps.get(position).getSynum());
				ed.setText(Integer.toString(cNum));
				cxps.get(position).setTarNum(cNum);
			}
				
				break;
			default:
				break;
			}
		}
	}
}
