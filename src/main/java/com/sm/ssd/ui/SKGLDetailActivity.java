/*
 * Shows the goods of one credit order and lets the user submit a repayment amount against it.
 * onCreate reads the order id, order time, owed amount and record id from the launching intent and
 * fills the header. It then starts an asynchronous fetch whose rows are appended into the list the
 * adapter displays. The confirm button checks the typed amount against the owed amount before
 * sending it with the record id and order id, and a response with res 1 closes the screen. The
 * nested model classes mirror the JSON returned by the detail request.
 */
package com.sm.ssd.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sm.adapter.BaseListAdapter;
import com.sm.adapter.BaseModel;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.open.SDToast;
import com.sm.open.ScrollViewWithListView;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 赊欠(回款)管理详情
 */
public class SKGLDetailActivity  extends BaseActivity{
	@ViewInject(R.id.iv_common_title)
	TextView title;
	@ViewInject(R.id.tv_order_id)
	TextView orderIdTv;
	@ViewInject(R.id.tv_order_bill)
	TextView orderMoneyTv;
	@ViewInject(R.id.tv_order_datetime)
	TextView orderTimeTv;
	@ViewInject(R.id.lv_goods)
	ScrollViewWithListView listView;
	@ViewInject(R.id.ed_qingqian)
	EditText qkEdit;
	/**
	 * The adapter holds this same list object, so appending to it and then calling
	 * notifyDataSetChanged is how fetched rows appear on screen.
	 */
	ArrayList<QKGood> datas;
	QKDetailAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skgl_detail);
		// Must run after setContentView so the annotated views exist to be bound; it also binds
		// the back view's click to onBackPressed through @OnClick.
		ViewUtils.inject(this);
		
		orderIdTv.setText("订单编号: " + getIntent().getStringExtra("orderId"));
		orderTimeTv.setText("订单时间: " + getIntent().getStringExtra("orderTime"));
		// The owed amount is shown without a label; the same extra is parsed again in the click
		// handler as the upper limit for the repayment.
		orderMoneyTv.setText(getIntent().getStringExtra("money"));
		
		title.setText("赊款明细");
		datas = new ArrayList<SKGLDetailActivity.QKGood>();
		adapter = new QKDetailAdapter(this, datas);
		listView.setAdapter(adapter);
		
		
		// The id extra keys both this detail fetch and the later repayment submission.
		getListDatas(getIntent().getStringExtra("id"));
		
		findViewById(R.id.sureBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String QkValue = qkEdit.getText().toString();
				
				if(TextUtils.isEmpty(QkValue)){
					SDToast.makeText(instance, "清欠金额不能为空", Toast.LENGTH_SHORT);
					return;
				}
				// Only a zero amount or an amount above the "money" extra is rejected. An amount
				// equal to the owed amount is accepted; one that is no number (".") counts as zero.
				float money;
				try {
					money = Float.parseFloat(QkValue);
				} catch (NumberFormatException e) {
					money = 0f;
				}
				if(money == 0f || money > Float.parseFloat(getIntent().getStringExtra("money"))){
					SDToast.makeText(instance, "清欠金额应大于0并且小于欠款金额", Toast.LENGTH_SHORT);
				}else{
					// The parsed float is sent back as text, so an input of "50" goes out as
					// "50.0".
					ApiMgr.submitQQ(getIntent().getStringExtra("id"), getIntent().getStringExtra("orderId"), String.valueOf(money), new ICallBack() {
						
						@Override
						public void onSuccess(String result) {
							
							BaseResp  resp = JsonUtil.fromJson(result, BaseResp.class);
							// Only res 1 counts as success; any other value keeps the screen open
							// so the user can try again.
							if (resp.getRes() == 1) {
								SDToast.makeText(instance, "清欠成功", Toast.LENGTH_SHORT);
								finish();
							}else{
								SDToast.makeText(instance, "提交失败，请重试", Toast.LENGTH_SHORT);
							}
						}
						
						@Override
						public void onStart() {
							
						}
						
						@Override
						public void onFinish() {
							
						}
						
						@Override
						public void onFailure(HttpException exception, String msg) {
							
						}
					});
				}
				  
			}
		});
	}
	
	/**
	 * Fetches the goods for one record. On res 1 the rows are appended to the existing list rather
	 * than replacing it, so each call adds its rows again.
	 */
	private void getListDatas(String id){
		ApiMgr.getQKDetailList(id, new ICallBack() {
			
			@Override
			public void onSuccess(String result) {
				QKDetailResp resp = JsonUtil.fromJson(result, QKDetailResp.class);
				if (resp.getRes() == 1) {
					datas.addAll(resp.getData().getDatas());
					adapter.notifyDataSetChanged();
				}else{
					SDToast.makeText(instance, "暂无赊款数据", Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				
			}
		});
	}
	
	static class QKDetailAdapter extends BaseListAdapter{

		int mColors [] = null;
		public QKDetailAdapter(Context context, List<? extends BaseModel> datas) {
			super(context, datas);
			// Two row colors that alternate by position parity.
			mColors = new int[]{0xff24344e, 0xff374864};
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QKGood good = (QKGood) mDatas.get(position);
			
			ViewHolder holder;
			// Rows are recycled: a view is inflated and its holder stored as the tag only when no
			// view is passed in, and reused views take the holder back from the tag.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dd_confirm, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			holder.name.setText(good.getName());
			holder.spec.setText(good.getSpec());
			holder.price.setText(good.getPrice());
			holder.num.setText(good.getNum());
			
			// Even positions get the first color and odd ones the second; position 3 gives 3 % 2 =
			// 1, so 0xff374864.
			holder.root.setBackgroundColor(mColors[position % 2]);
			return convertView;
		}
		
		
		static class ViewHolder{
			@ViewInject(R.id.tv_product_name)
			TextView name;
			@ViewInject(R.id.tv_product_sum)
			TextView num;
			@ViewInject(R.id.tv_product_price)
			TextView price;
			@ViewInject(R.id.tv_product_gg)
			TextView spec;
			@ViewInject(R.id.pnl_background)
			View root;
			
			public ViewHolder(View view){
				ViewUtils.inject(this, view);
			}
		}
		
	}
	
	
	/**
	 * One row of the detail JSON. The annotations map pro_name, num, pro_spec and pro_price onto
	 * string fields that getView shows as they are.
	 */
	static class QKGood extends BaseModel{
		@SerializedName("pro_name")
		String name;
		@SerializedName("num")
		String num;
		public String getNum() {
			return num;
		}
		public void setNum(String num) {
			this.num = num;
		}
		@SerializedName("pro_spec")
		String spec;
		@SerializedName("pro_price")
		String price;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getSpec() {
			return spec;
		}
		public void setSpec(String spec) {
			this.spec = spec;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
	}
	
	
	/**
	 * Response shape read by getListDatas: the rows sit under info, then data, beside the res code
	 * taken from the base response.
	 */
	static class QKDetailResp extends BaseResp{
		@SerializedName("info")
		QKListData data;
	

		public QKListData getData() {
			return data;
		}

		public void setData(QKListData data) {
			this.data = data;
		}



		static class QKListData{
			@SerializedName("data")
			ArrayList<QKGood> datas;

			public ArrayList<QKGood> getDatas() {
				return datas;
			}

			public void setDatas(ArrayList<QKGood> datas) {
				this.datas = datas;
			}
			
			
			
		}
	}
	
	@Override
	@OnClick(R.id.iv_common_back)
	public void onBackPressed() {
		super.onBackPressed();
	}
}
