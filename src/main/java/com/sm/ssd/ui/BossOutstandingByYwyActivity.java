/*
 * Lists one salesperson's credit orders page by page, for the id and name passed in the intent,
 * and opens an order's detail when a row is tapped. Pull-down resets page to 1 and pull-up
 * advances it. getDatas then fetches that page through ApiMgr, clears the list on page 1, appends
 * the parsed rows to listDatas and updates the two total fields. Tapping a row requests the
 * order's detail and starts TodayOrderDetailAcitivty with the parsed result. onDestroy stops the
 * request held in httpHandler, if any.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.adapter.BaseListAdapter;
import com.sm.adapter.BaseModel;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.todayorder.detail.SkDetail;
import com.sm.todayorder.detail.TodayOrderDetailAcitivty;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BossOutstandingByYwyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the intent's userId in onCreate and sent with every page request.
	 */
	String ywyId;
	Dialog dlgWaitting = null;
	@ViewInject(R.id.iv_common_title)
	TextView titleView;
	/**高额赊销*/
	@ViewInject(R.id.tv_total)
	TextView totalView;
	/**赊销总计*/
	@ViewInject(R.id.tv_money)
	TextView moneyView;
	
	@ViewInject(R.id.lv_outstanding)
	PullToRefreshListView listView;
	OrderAdapter listAdapter;
	/**
	 * The list handed to OrderAdapter; getDatas mutates it and then notifies the adapter.
	 */
	ArrayList<OrderSk> listDatas;
	/**
	 * One-based page number; pull-down sets it to 1, pull-up increments it, and a failed request
	 * past page 1 decrements it.
	 */
	int page = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_outstanding_ywy);
		ViewUtils.inject(this);
		
		titleView.setText(getIntent().getStringExtra("userName")+"赊款明细");
		ywyId = getIntent().getStringExtra("userId");
		
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listDatas = new ArrayList<BossOutstandingByYwyActivity.OrderSk>();
		// The adapter is created once here, so later loads only change listDatas and notify it.
		listAdapter = new OrderAdapter(instance, listDatas);
		listView.setAdapter(listAdapter);
		listView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getDatas();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page is requested only after a later page has already been loaded, or
				// when the first page returned at least 10 rows. A shorter first page is treated
				// as the whole list, and the pull just ends.
				if(page!=1 || listDatas.size()>=10){
					page++;
					getDatas();	
				}else{
					listView.onRefreshComplete();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions from the pull-to-refresh list include its header views, so the header
				// count is subtracted; e.g. with one header, tapping position 1 selects listDatas
				// index 0.
				requestDetail(listDatas.get(position-listView.getRefreshableView().getHeaderViewsCount()).getId(),2);
			}
		});
		listView.setRefreshing(false);
	}

	HttpHandler<String> httpHandler;
	/**
	 * The type is both sent with the request and forwarded to the detail activity; the row click
	 * always passes 2.
	 */
	private void requestDetail(String orderId,final int type) {
			httpHandler = ApiMgr.getTodayOrderDetail(orderId, type, new ICallBack() {

				@Override
				public void onSuccess(String result) {
					Intent intent = new Intent(instance, TodayOrderDetailAcitivty.class);
					intent.putExtra("type", type);
					// The whole response is parsed into SkDetail and passed as a serialized extra.
					SkDetail  skDetail = JsonUtil.fromJson(result, SkDetail.class);
			    	intent.putExtra("detail", skDetail);
			    	intent.putExtra("sk_money",skDetail);
			    	intent.putExtra("boss", true);
					instance.startActivity(intent);				
				}

				@Override
				public void onStart() {
					if(instance!=null){
						dlgWaitting = new Dialog(instance,R.style.dialog_transfer);
						dlgWaitting.setContentView(R.layout.dlg_waitting);
						dlgWaitting.show();
					}
				}

				@Override
				public void onFinish() {
					httpHandler = null;
					if(dlgWaitting!=null){
						if(instance!=null){
							dlgWaitting.cancel();
						}
					}
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					
				}
			});
		}
	
	void getDatas(){
		ApiMgr.getOutstandingYwy(ywyId, page, new ICallBack() {
			
			@Override
			public void onSuccess(String result) {
				
				try {
					// Clearing happens only once a response arrives, so a failed page-1 refresh
					// keeps the rows already shown.
					if(page == 1){
						listDatas.clear();
					}
					JSONObject res = new JSONObject(result);
					
					// Both totals are overwritten by every page's response, not summed across
					// pages.
					totalView.setText(res.getString("max_money"));
					moneyView.setText(res.getString("sum_money"));
					
					JSONArray jary = res.getJSONArray("data");
					
					int size = jary.length();
					for (int i = 0; i < size; i++) {
						OrderSk order = new OrderSk();
						// Each element must have order_id, s_name and money; a missing key throws
						// JSONException and stops parsing the rest of the page.
						order.setId(jary.getJSONObject(i).getString("order_id"));
						order.setName(jary.getJSONObject(i).getString("s_name"));
						order.setMoney(jary.getJSONObject(i).getString("money"));
						listDatas.add(order);
						
						listAdapter.notifyDataSetChanged();
					}
					
					
				} catch (JSONException e) {
				}
				
				
			}
			
			@Override
			public void onStart() {
				if(instance!=null){
					dlgWaitting = new Dialog(instance,R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
			}
			
			@Override
			public void onFinish() {
				// Ends the pull gesture whether the request succeeded or failed.
				listView.onRefreshComplete();
				httpHandler = null;
				if(dlgWaitting!=null){
					if(instance!=null){
						dlgWaitting.cancel();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				// A failed pull-up asks for the same page again next time.
				if(page > 1){
					page--;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		}
	}
	
	
	/**
	 * Row model: id is used for the detail request, while name and money are shown in the row.
	 */
	class OrderSk extends BaseModel {

		String id;
		String name;
		String money;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

	}
	
	/**
	 * Stops the request still held in httpHandler before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if(httpHandler!=null){
			httpHandler.stop();
		}
		super.onDestroy();
	}
	/**
	 * Binds OrderSk rows to today_order_item views, reusing recycled views through a ViewHolder
	 * stored as the view's tag.
	 */
	class OrderAdapter extends BaseListAdapter {

		public OrderAdapter(Context context, List<? extends BaseModel> datas) {
			super(context, datas);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because getDatas adds only OrderSk items to the list.
			OrderSk order = (OrderSk) mDatas.get(position);
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(instance).inflate(R.layout.today_order_item, null);
				// Fills the holder's annotated TextViews from the new row view once, so recycled
				// views skip the lookups.
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.shopName.setText(order.getName());
			holder.skMoney.setText(order.getMoney());
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.tv_name)
			TextView shopName;
			@ViewInject(R.id.money)
			TextView skMoney;
		}
	}
}
