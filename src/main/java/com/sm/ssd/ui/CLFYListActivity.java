/*
 * Shows the current user's expense entries from the server and reloads them each time the activity
 * resumes. getDatas sends the request through ApiMgr. Its callback shows a waiting dialog on
 * start, rebuilds listDatas from the response's "data" array on success, and cancels the dialog on
 * finish. listDatas is shared by the callback, CLFYAdapter and the item click handler. Tapping an
 * entry of type "货物兑换" splits its "@"-joined product and quantity strings and lists them in a
 * dialog through PopAdapter. onDestroy stops a request that is still running.
 */
package com.sm.ssd.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sm.adapter.BaseListAdapter;
import com.sm.adapter.BaseModel;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CLFYListActivity extends BaseActivity {
	/**
	 * Built once in initView over listDatas; later refreshes refill that same list in place and
	 * then call notifyDataSetChanged.
	 */
	CLFYAdapter listAdapter;
	ArrayList<CLFY> listDatas;

	@ViewInject(R.id.iv_common_title)
	TextView titleView;

	@ViewInject(R.id.lv_clfy)
	PullToRefreshListView listView;

	/**
	 * Created anew in each request's onStart and cancelled in onFinish.
	 */
	Dialog dlgWaitting = null;
	int page = 1;
	/**
	 * Holds the request in flight; onFinish sets it back to null, so onDestroy stops only a
	 * request that has not finished.
	 */
	HttpHandler<String> httpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clfy_list);
		// Must run after setContentView so the @ViewInject fields resolve; titleView on the next
		// line depends on it.
		ViewUtils.inject(this);
		titleView.setText("店面费用");
		initView();
	}

	/**
	 * 初始化listview
	 */
	public void initView() {

		listDatas = new ArrayList<CLFYListActivity.CLFY>();

		listAdapter = new CLFYAdapter(instance, listDatas);
		listView.setAdapter(listAdapter);
		// Pull-to-refresh is off, so the list is reloaded only from onResume.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position counts header views of the inner ListView, so they are subtracted;
				// with one header, position 1 maps to listDatas index 0.
				CLFY clfy = listDatas.get(position
						- listView.getRefreshableView().getHeaderViewsCount());
				//检查类型 
				if(clfy.getType().equals("货物兑换")) {
					// pro and num are parallel "@"-joined strings: "A@B" and "2@5" become
					// ["A","B"] and ["2","5"], and PopAdapter pairs them by index.
					showProDetailDialog(TextUtils.split(clfy.getPro(), "@"), TextUtils.split(clfy.getNum(), "@"));
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from CLFYActivity, so an entry added there
		// shows up.
		getDatas();
	}
	
	void showProDetailDialog(String[] name, String[] num) {
		View view = LayoutInflater.from(instance).inflate(R.layout.clfy_boss_pop, null);
		ListView clfyPopList = (ListView)view.findViewById(R.id.clfy_boss_pop_list);
		PopAdapter clfyPopAdapter = new PopAdapter(name, num);
		clfyPopList.setAdapter(clfyPopAdapter);
		AlertDialog dialog = new AlertDialog.Builder(instance)
		.setView(view).create();
        // A tap outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
	}

	/**
	 * 获取并解析数据
	 */
	void getDatas() {
		// The request is keyed by the logged-in user's id; the handler is kept so onDestroy can
		// stop it.
		httpHandler = ApiMgr.getClfyList(SSDApplication.mUSER.getId(),
				new ICallBack() {
					@Override
					public void onStart() {
						if (instance != null) {
							dlgWaitting = new Dialog(instance,
									R.style.dialog_transfer);
							dlgWaitting.setContentView(R.layout.dlg_waitting);
							dlgWaitting.show();
						}

					}

					@Override
					public void onSuccess(String result) {
						BaseResp resp = JsonUtil.fromJson(result,
								BaseResp.class);
						// The body is parsed twice: once as BaseResp for the res flag, then as a
						// raw JSONObject for the array. Any res other than 1 leaves the old list
						// on screen.
						if (resp.getRes() == 1) {
							// Cleared before parsing so repeated resumes do not duplicate entries.
							listDatas.clear();
							CLFY clfy;
							JSONArray jary;
							try {
								jary = new JSONObject(result)
										.getJSONArray("data");
								if (jary != null) {
									for (int i = 0; i < jary.length(); i++) {
										clfy = new CLFY();
										// getString throws JSONException when a key is missing,
										// which ends the loop at that entry.
										clfy.setShopName(jary.getJSONObject(i)
												.getString("s_name"));
										clfy.setDisplayName(jary.getJSONObject(
												i).getString("display_name"));
										clfy.setType(jary.getJSONObject(i)
												.getString("apply_type"));
										clfy.setMoney(jary.getJSONObject(i)
												.getString("apply_money"));
										clfy.setPro(jary.getJSONObject(i)
												.getString("pro"));
										clfy.setNum(jary.getJSONObject(i)
												.getString("num"));
										clfy.setTime(jary.getJSONObject(i)
												.getString("publishedtime"));

										listDatas.add(clfy);
									}
									listAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								// The list is already cleared or part filled: show what it holds.
								listAdapter.notifyDataSetChanged();
								LogUtils.e("解析列表", e);
							}
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Only logged; the list keeps its previous contents and no message is
						// shown.
						LogUtils.e("解析列表", exception);
					}

					@Override
					public void onFinish() {
						httpHandler = null;
						if (dlgWaitting != null && instance != null) {
							dlgWaitting.cancel();
						}
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpHandler != null) {
			// Stops the unfinished request when the activity is destroyed.
			httpHandler.stop();
		}
	}

	/*----------↓↓↓click事件↓↓↓--------------*/
	@OnClick(R.id.tv_clfy_add)
	public void onClickAdd(View v) {
		startActivity(new Intent(instance, CLFYActivity.class));
	}

	@OnClick(R.id.iv_common_back)
	public void onClickBack(View v) {
		finish();
	}

	/**********
	 * class CLFY 费用条目
	 *******/

	class CLFY extends BaseModel {
		/**
		 * Each field holds the string value of one JSON key: s_name, display_name, apply_type,
		 * apply_money, pro, num and publishedtime.
		 */
		String shopName;
		String displayName;
		String type;
		String money;
		String pro;
		String num;
		String time;

		public String getShopName() {
			return shopName;
		}

		public void setShopName(String shopName) {
			this.shopName = shopName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getPro() {
			return pro;
		}

		public void setPro(String pro) {
			this.pro = pro;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}

	/********
	 * class CLFYAdapter全部listView的适配器
	 ****/
	class CLFYAdapter extends BaseListAdapter {

		public CLFYAdapter(Context context, List<? extends BaseModel> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			CLFY clfy = (CLFY) mDatas.get(position);
			// A new row is inflated and injected only when there is no recycled view; recycled
			// rows reuse the holder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(instance).inflate(
						R.layout.item_clfy_list, null);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tv_shopname.setText(clfy.getShopName());
			viewHolder.tv_displayname.setText(clfy.getDisplayName());
			viewHolder.tv_type.setText(clfy.getType());
			viewHolder.tv_time.setText(clfy.getTime());
			//判断货物兑换还是现金支付
			if (clfy.getType().equals("现金支付")) {
				viewHolder.tv_money.setVisibility(View.VISIBLE);
				viewHolder.pro_detail.setVisibility(View.GONE);
				viewHolder.tv_money.setText("金额：" + clfy.getMoney());
			} else {
				viewHolder.pro_detail.setVisibility(View.VISIBLE);
				viewHolder.tv_money.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.tv_shopname)
			TextView tv_shopname;
			@ViewInject(R.id.tv_displayname)
			TextView tv_displayname;
			@ViewInject(R.id.tv_type)
			TextView tv_type;
			@ViewInject(R.id.tv_money)
			TextView tv_money;
			@ViewInject(R.id.tv_time)
			TextView tv_time;
			@ViewInject(R.id.pro_detail)
			TextView pro_detail;
		}

	}
	/********
	 * class PopAdapter 货物兑换产品列表等listView的适配器
	 ****/
	class PopAdapter extends BaseAdapter {
		/**
		 * name decides the row count; num is read at the same positions, so it needs at least as
		 * many entries as name.
		 */
		String[] name;
		String[] num;
		public PopAdapter(String[] name, String[] num) {
			this.name = name;
			this.num = num;
		}
		@Override
		public int getCount() {
			return name.length;
		}

		@Override
		public Object getItem(int i) {
			return name[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(instance).inflate(R.layout.item_clfy_boss_pop, null);
				holder = new ViewHolder();
				holder.tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
				holder.tv_product_gg = (TextView) view.findViewById(R.id.tv_product_gg);
				holder.ed_product_sum = (TextView) view.findViewById(R.id.ed_product_sum);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv_product_name.setText(name[position]);
			holder.ed_product_sum.setText(num[position]);
			return view;
		}

		class ViewHolder {
			TextView tv_product_name;
			TextView tv_product_gg;
			TextView ed_product_sum;
		}
	}
}
