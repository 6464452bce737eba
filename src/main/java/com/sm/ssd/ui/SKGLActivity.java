/*
 * Lists the current user's outstanding credit records, each with an order id, a time and an
 * amount, and opens a detail screen for a tapped row. Views are bound by xUtils ViewUtils.inject,
 * and the list is reloaded on every onResume through ApiMgr.getQKList. JsonUtil parses the reply
 * into QKListResp, whose "info" object holds a "data" array of records. When res is 1 the contents
 * of datas are replaced in place and the adapter is notified. Any other res shows a toast, and
 * request failures are ignored.
 */
package com.sm.ssd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

//赊款管理
public class SKGLActivity extends BaseActivity {

	@ViewInject(R.id.iv_common_title)
	TextView title;
	
	@ViewInject(R.id.list)
	ListView listView;
	
	/**
	 * Filled in place by clear and addAll in getListDatas, and indexed by row position in the
	 * click listener.
	 */
	ArrayList<QKModel> datas;
	QKAdapter adapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skgl);
		// Must come after setContentView so that the annotated fields can find their views; title
		// is used on the next line.
		ViewUtils.inject(this);
		
		title.setText("赊款管理");
		datas = new ArrayList<QKModel>();
		adapter = new QKAdapter(this, datas);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(instance, SKGLDetailActivity.class);
				// Hands the tapped record's four fields to the detail screen as extras under the
				// keys id, orderId, orderTime and money.
				intent.putExtra("id", datas.get(position).getId());
				intent.putExtra("orderId", datas.get(position).getOrderId());
				intent.putExtra("orderTime", datas.get(position).getTime());
				intent.putExtra("money", datas.get(position).getMoney());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads on every resume, so the list is refreshed after returning from the detail
		// screen.
		getListDatas();
	}
	
	private void getListDatas(){
		ApiMgr.getQKList(SSDApplication.mUSER.getId(), new ICallBack() {
			
			@Override
			public void onSuccess(String result) {
				QKListResp resp = JsonUtil.fromJson(result, QKListResp.class);
				// Only res 1 counts as success; any other value keeps the current rows and shows a
				// toast.
				if(resp.getRes() == 1){
					datas.clear();
					// On success both info and its data array must be present, since a null from
					// either getter would throw here.
					datas.addAll(resp.getData().getDatas());
					adapter.notifyDataSetChanged();
				}else if(instance != null){
					SDToast.makeText(instance, "暂无赊款数据", Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			// A failed request gives no message, and the list keeps its current rows.
			@Override
			public void onFailure(HttpException exception, String msg) {
				
			}
		});
	}
	
	@Override
	@OnClick(value={R.id.bt_back})
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	/**
	 * Gson fills these from the JSON keys order_id, id, publishedtime and money; all are kept as
	 * strings exactly as received.
	 */
	static class QKModel extends BaseModel{
		@SerializedName(value="order_id")
		String orderId;
		@SerializedName(value="id")
		String id;
		@SerializedName(value="publishedtime")
		String time;
		@SerializedName(value="money")
		String money;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		
		public String getOrderId() {
			return orderId;
		}
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
		
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		
		public String getMoney() {
			return money;
		}
		public void setMoney(String money) {
			this.money = money;
		}
	}
	
	/**
	 * Matches a reply shaped {"info":{"data":[...]}} together with the base fields, including res.
	 */
	static class QKListResp extends BaseResp{
		@SerializedName(value="info")
		QKListData data;

		public QKListData getData() {
			return data;
		}
		public void setData(QKListData data) {
			this.data = data;
		}
		
		static class QKListData{
			@SerializedName(value="data")
			ArrayList<QKModel> datas;

			public ArrayList<QKModel> getDatas() {
				return datas;
			}
			public void setDatas(ArrayList<QKModel> datas) {
				this.datas = datas;
			}
		}
	}
	

	static class QKAdapter extends BaseListAdapter{
		/**
		 * Two opaque ARGB colours, used alternately for the row backgrounds.
		 */
		int[] mColors = new int[]{0xff24344e, 0xff374864};
		
		public QKAdapter(Context context, List<? extends BaseModel> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QKModel model = (QKModel) mDatas.get(position);
			
			ViewHolder holder = null;
			if(convertView == null){
				// Inflated only when there is no view to reuse, and the holder is kept in the
				// view's tag so findViewById runs once per row view.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_skgl, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// For example, position 0 gets 0xff24344e, position 1 gets 0xff374864, and position 2
			// gets the first colour again.
			holder.root.setBackgroundColor(mColors[position%mColors.length]);
			holder.orderId.setText(model.getOrderId());
			holder.time.setText(model.getTime());
			holder.qiankuan.setText(model.getMoney());
			
			return convertView;
		}
		
		static class ViewHolder{
			LinearLayout root;
			TextView orderId, time, qiankuan;
			
			public ViewHolder(View view) {
				root = (LinearLayout) view.findViewById(R.id.root);
				orderId = (TextView) view.findViewById(R.id.orderId);
				time = (TextView) view.findViewById(R.id.time);
				qiankuan = (TextView) view.findViewById(R.id.qiankuan);
			}
		}
	}

}
