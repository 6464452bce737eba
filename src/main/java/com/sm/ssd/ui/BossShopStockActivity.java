/*
 * Shows a boss's stock of one product across shops for a chosen month. The product list is fetched
 * first, in onCreate, and only when that succeeds are the autocomplete box, the product popup and
 * the stock list's refresh listener wired up. Picking a product from either the autocomplete or
 * the popup sets searchProId, and the month picker sets searchTime. The search button or a pull on
 * the list then calls getDatas, which pages results into listDatas. Both requests share the
 * httpHandler field, which onDestroy stops.
 */
package com.sm.ssd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sm.http.response.BaseResp;
import com.sm.open.MyDatePickerDialog;
import com.sm.open.SDToast;
import com.sm.search.MyArrayAdapter;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.util.AndroidUtil;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 老板端店铺库存
 * 
 */
public class BossShopStockActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Waiting dialog for the product load: created in onStart and cancelled in onFinish of
	 * getAllProduct.
	 */
	Dialog dlgWaitting;
	/**
	 * Popup listing every product; it stays null until the product list loads, which
	 * showShopPopWindow checks before using it.
	 */
	PopupWindow pop;
	PopAdapter popAdapter;
	ListView popList;
	// 查询年月
	@ViewInject(R.id.tv_time)
	TextView timeView;
	/**
	 * Reset to today each time the month picker opens and passed to it as the starting date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	@ViewInject(R.id.iv_common_title)
	TextView titleView;

	StockAdapter listAdapter;
	@ViewInject(R.id.lv_common)
	PullToRefreshListView listView;
	/**
	 * Backing list shared with listAdapter and changed in place, so notifyDataSetChanged alone
	 * refreshes the rows.
	 */
	ArrayList<StockTemp> listDatas;
	/**
	 * Page number sent to the server: pull-down resets it to 1, pull-up adds one, and a failed
	 * request rolls the increment back.
	 */
	int page;

	@ViewInject(R.id.ed_search)
	AutoCompleteTextView produckEdit;
	MyArrayAdapter<ProTemp> produckAdapter;
	/**
	 * Only one request is tracked: a newer request overwrites it, and onFinish sets it back to
	 * null.
	 */
	HttpHandler<String> httpHandler;
	/**
	 * searchProId comes from either product picker and searchTime from the month picker, as
	 * "year-MM"; getDatas refuses to query unless both are set.
	 */
	String searchProId, searchTime;//查询条件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_shopstock);
		ViewUtils.inject(this);

		titleView.setText("店铺库存");
		getAllProduct();
	}

	/**
	 *初始化适配器
	 */
	void init(ArrayList<ProTemp> pros) {
		// Runs once, from a successful product load; the list only gets its adapter and refresh
		// listener here.
		produckAdapter = new MyArrayAdapter<BossShopStockActivity.ProTemp>(
				instance, R.layout.clfy_pop_item, R.id.tv_clfy_name, pros);
		produckAdapter.setIndexColor("'yellow'");
		produckEdit.setAdapter(produckAdapter);
		produckEdit.setDropDownWidth(AndroidUtil.getSceenWidth(instance) - 50);
		produckEdit.setDropDownVerticalOffset(10);
		produckEdit.setDropDownBackgroundDrawable(new ColorDrawable(0xff1c5078));
		produckEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The name is shown but the id is what the query uses; editing the text afterwards
				// leaves the last picked id in place.
				produckEdit.setText(produckAdapter.getItem(position).getName());
				searchProId = produckAdapter.getItem(position).getId();
				AndroidUtil.hideSoftInput(produckEdit);
			}
		});

		listDatas = new ArrayList<BossShopStockActivity.StockTemp>();
		listAdapter = new StockAdapter(instance, listDatas);
		listView.setAdapter(listAdapter);
		// BOTH lets pull-down reload page 1 and pull-up fetch the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getDatas();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				getDatas();
			}
		});
	}

	/**
	 * 获取门店库存
	 */
	void getDatas() {
		// Without both conditions it only shows a toast, and it still ends the refresh so the
		// spinner doesn't hang.
		if (!TextUtils.isEmpty(searchProId) && !TextUtils.isEmpty(searchTime)) {// 条件搜索
			httpHandler = ApiMgr.getBossShopStock(searchProId, searchTime, page + "", new ICallBack() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(String res) {
					BaseResp baseResp = JsonUtil.fromJson(res, BaseResp.class);
					// BaseResp is used only for the status code; the rows are read again with
					// org.json from info.data, using s_name and stock.
					if (baseResp.getRes() == 1) {
						try {
							JSONObject obj = new JSONObject(res);
							JSONArray array = obj.getJSONObject("info").getJSONArray("data");
							int len = array.length();
							// Page 1 replaces the list and later pages append to it. If a
							// JSONException stops the loop, the rows parsed so far stay.
							if (page == 1) {// 第一页时清空旧数据
								listDatas.clear();
							}

							for (int i = 0; i < len; i++) {
								StockTemp temp = new StockTemp();
								temp.setName(array.getJSONObject(i).getString("s_name"));
								temp.setStock(array.getJSONObject(i).getString("stock"));
								listDatas.add(temp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// On a non-success status, page 1 clears the old query's rows so they
						// aren't shown as this query's result; on later pages the rows already
						// loaded are kept.
						if (page == 1) {
							listDatas.clear();
						}
						SDToast.makeText(instance, "没有找到相关店铺", Toast.LENGTH_SHORT);
					}
					// Runs for both statuses, so a cleared list is redrawn empty.
					listAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed pull-up is asked for again by the next one.
					if (page > 1) page--;
					SDToast.makeText(instance, "加载失败, 请重试!", Toast.LENGTH_SHORT);
				}

				@Override
				public void onFinish() {
					// Runs after success or failure, so the pull indicator always stops.
					listView.onRefreshComplete();
					httpHandler = null;
				}
			});

		} else {
			SDToast.makeText(instance, "请补全搜索条件", Toast.LENGTH_SHORT);
			listView.onRefreshComplete();
		}
	}

	/**
	 * 获取所有的产品
	 */
	void getAllProduct() {
		// Shows the waiting dialog, then builds the product list from info.data using id, pro_name
		// and pro_spec.
		httpHandler = ApiMgr.getBossAllProducts(new ICallBack() {

			@Override
			public void onStart() {
				if (instance != null) {
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
			}

			@Override
			public void onSuccess(String res) {
				BaseResp baseResp = JsonUtil.fromJson(res, BaseResp.class);
				if (baseResp.getRes() == 1) {
					try {
						JSONObject obj = new JSONObject(res);
						JSONArray array = obj.getJSONObject("info").getJSONArray("data");
						int len = array.length();
						ArrayList<ProTemp> pros = new ArrayList<BossShopStockActivity.ProTemp>();
						for (int i = 0; i < len; i++) {
							ProTemp temp = new ProTemp();
							temp.setId(array.getJSONObject(i).getString("id"));
							temp.setName(array.getJSONObject(i).getString("pro_name"));
							temp.setSpec(array.getJSONObject(i).getString("pro_spec"));
							pros.add(temp);
						}
						// The same list object backs both the autocomplete adapter and the popup
						// adapter.
						init(pros);// 自动补全搜索
						initProsPopWindow(pros);// 下拉列表
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					SDToast.makeText(instance, "产品获取失败", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				SDToast.makeText(instance, "产品获取失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFinish() {
				httpHandler = null;
				// The dialog exists only if onStart ran with a live instance.
				if (dlgWaitting != null && instance != null) {
					dlgWaitting.cancel();
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void showMonthPicker() {
		// 设置默认显示
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(instance, new MyDatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(boolean setdate, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is 0-based and is padded to two digits: 2 becomes "03" and 10
				// becomes "11".
				String monStr = (monthOfYear + 1) > 9 ? (monthOfYear + 1) + "" : "0" + (monthOfYear + 1);
				searchTime = year + "-" + monStr;
				timeView.setText(searchTime);
			}
		}, mYear, mMonth, mDay);
		// 设置不能在外部点击取消
		datePickerDialog.setCanceledOnTouchOutside(false);
		if (AndroidUtil.getCurrentSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			// The calendar still holds the current time, so this maximum is now.
			datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
			datePickerDialog.getDatePicker().setCalendarViewShown(false);
		}
		datePickerDialog.setShowDay(false);
		datePickerDialog.show();
	}

	/**
	 *初始化产品PopWindow窗体
	 */
	public void initProsPopWindow(ArrayList<ProTemp> pros) {
		// Builds the popup once from the loaded products; it is shown later by showShopPopWindow.
		popList = (ListView) LayoutInflater.from(instance).inflate(R.layout.login_pop, null);
		popAdapter = new PopAdapter(pros);
		popList.setAdapter(popAdapter);
		popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProTemp curTemp = (ProTemp) popAdapter.getItem(position);
				searchProId = curTemp.getId();
				// On API 17 and above, setText with false fills the box without running the
				// autocomplete filter, so its dropdown doesn't open as the popup closes.
				if (AndroidUtil.getCurrentSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					produckEdit.setText(curTemp.getName(), false);
				} else {
					produckEdit.setText(curTemp.getName());
				}
				pop.dismiss();
			}
		});
		// Sized to the screen width minus 50 and half the screen height.
		pop = new PopupWindow(popList, AndroidUtil.getSceenWidth(instance) - 50,
				AndroidUtil.getSceenHeight(instance) / 2);
		// The transparent background together with outside-touchable and focusable lets a tap
		// outside close the popup.
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setFocusable(true);
		pop.update();
	}

	/**
	 * Shows or hides the popup, doing nothing if it is already in the asked state or not built
	 * yet.
	 */
	public void showShopPopWindow(boolean show) {
		// 产品列表尚未加载
		if (pop == null) {
			return;
		}
		if (show) {
			if (!pop.isShowing()) {
				pop.showAsDropDown(produckEdit);
			}
		} else {
			if (pop.isShowing()) {
				pop.dismiss();
			}
		}
	}

	/**
	 * Lists every product as "name,spec". getFilter returns null, so this adapter never filters.
	 */
	class PopAdapter extends BaseAdapter implements Filterable {
		ArrayList<ProTemp> datas;

		public PopAdapter(ArrayList<ProTemp> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int i) {
			return datas.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row's id is just its position.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			ProTemp temp = datas.get(i);
			ViewHolder holder;
			// Recycled rows reuse their holder, and only new rows are inflated.
			if (view == null) {
				view = LayoutInflater.from(instance).inflate(R.layout.clfy_pop_item, null);
				holder = new ViewHolder();
				holder.tv_clfy_name = (TextView) view.findViewById(R.id.tv_clfy_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_clfy_name.setText(temp.getName() + "," + temp.getSpec());
			return view;
		}

		class ViewHolder {
			TextView tv_clfy_name;
		}

		@Override
		public Filter getFilter() {
			return null;
		}
	}

	/**
	 * 店铺库存
	 */
	class StockTemp extends BaseModel {
		String name;// 门店名称
		String stock;// 门店库存

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getStock() {
			return stock;
		}

		public void setStock(String stock) {
			this.stock = stock;
		}
	}

	/**
	 * mDatas is the listDatas passed in init, so each element is cast to StockTemp.
	 */
	class StockAdapter extends BaseListAdapter {

		public StockAdapter(Context mContext, List<? extends BaseModel> mDatas) {
			super(mContext, mDatas);
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			StockTemp temp = (StockTemp) mDatas.get(i);
			ViewHolder viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(instance).inflate(R.layout.item_shopstock_boss, null);
				// Fills the holder's @ViewInject fields from the inflated row.
				ViewUtils.inject(viewHolder, view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.tv_shopname.setText(temp.getName());
			viewHolder.tv_stock.setText(temp.getStock());
			return view;
		}

		class ViewHolder {
			@ViewInject(R.id.shopname)
			TextView tv_shopname;

			@ViewInject(R.id.stock)
			TextView tv_stock;
		}
	}

	/**
	 * One product from the product list; toString gives the same "name,spec" text as the popup
	 * rows.
	 */
	class ProTemp extends BaseModel {
		String name;
		String spec;
		String id;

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

		public String getSpec() {
			return spec;
		}

		public void setSpec(String spec) {
			this.spec = spec;
		}

		@Override
		public String toString() {
			return name + "," + spec;
		}
	}

	@Override
	public void onClick(View v) {
		// The search button starts the list's refresh state rather than calling getDatas directly,
		// so the query goes through the refresh listener set in init.
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		case R.id.btn_search:
			listView.setRefreshing(true);
			break;
		case R.id.iv_all_product:
			showShopPopWindow(true);
			break;
		case R.id.time_select:
			showMonthPicker();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops a request still in flight so its callbacks don't touch a destroyed activity.
		if (httpHandler != null) {
			httpHandler.stop();
		}
		super.onDestroy();
	}
}
