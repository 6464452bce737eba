/*
 * Shows display-fee records for the twelve months of the current year, one pull-to-refresh list
 * page per month under a tab strip. Each month page fetches its rows from the server one page at a
 * time for a "year-MM" key, parses the JSON array into CLFY rows, and keeps them in that page's
 * listDatas. The filter click loads the salesperson list, puts a "全部" entry with id "-1" first,
 * and opens a full-screen single-choice dialog. Confirming sends the chosen name, or an empty
 * string for "全部", to every month page, and each page rebuilds its adapter over the matching rows.
 * The activity and all pages share one httpHandler, and onDestroy stops it if a request is still
 * running.
 */
package com.sm.ssd.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.adapter.BaseListAdapter;
import com.sm.adapter.BaseModel;
import com.sm.adapter.SingleChoiceAdapter;
import com.sm.bean.SingleChoiceItem;
import com.sm.bean.Ywy;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.http.response.YwyListResp;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.util.JsonUtil;
import com.sm.util.SizeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the twelve month pages and the filter state; onClick handles the back and filter view ids.
 */
public class BossCLFYActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.iv_common_title)
	TextView titleView;

	@ViewInject(R.id.tabs)
	PagerSlidingTabStrip pagerTabs;
	@ViewInject(R.id.viewpager)
	ViewPager viewPager;

	MyPagerAdapter viewPagerAdapter;
	/**
	 * Index i holds the page for month i+1; the pager adapter and the filter confirm handler both
	 * walk this list, so its order sets the tab order.
	 */
	ArrayList<ListFragment> fragments;

	PopAdapter clfyPopAdapter;
	ListView clfyPopList;
	/**
	 * curMonth comes from Calendar.MONTH, which is zero-based, so it equals the tab index of the
	 * current month: March gives 2, the "3月" tab.
	 */
	int curYear, curMonth;
	/**
	 * Holds the request started most recently by the activity or by any page; onFinish clears it,
	 * and onDestroy stops whatever it still holds.
	 */
	HttpHandler<String> httpHandler;
	/**
	 * The first entry is the synthetic id "-1" entry; later filter clicks reuse the list as long
	 * as it is non-empty.
	 */
	public ArrayList<Ywy> ywyDatas;
	/**
	 * Parallel to ywyDatas: item i shows the name of salesperson i.
	 */
	ArrayList<SingleChoiceItem> smArrays;
	Dialog dlgChoice;
	SingleChoiceAdapter singleAdapter;
	/**
	 * Index into ywyDatas; showYwyList resets it to 0, so confirming without a tap picks the "全部"
	 * entry.
	 */
	int selectedIdx = 0;
	Dialog dlgWaitting;
	boolean monthShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_clfy);
		ViewUtils.inject(this);
		titleView.setText("陈列费用");
		Calendar c = Calendar.getInstance();
		curYear = c.get(Calendar.YEAR);
		curMonth = c.get(Calendar.MONTH);
		initViewPager();
		initViewPagerTabs();

	}

	void initViewPager() {
		fragments = new ArrayList<BossCLFYActivity.ListFragment>();
		// All twelve pages are created up front so the filter can reach every month, even pages
		// whose view has not been built yet.
		for (int i = 0; i < 12; i++) {
			ListFragment fragment = new ListFragment(i + 1);
			fragments.add(fragment);
		}
		// FragmentPagerAdapter keeps these fragment instances, so a page's fields survive when its
		// view is destroyed and rebuilt.
		viewPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		// The margin between pages is given in pixels.
		viewPager.setPageMargin(10);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Moves the tab strip to the current month the first time the window has focus; later focus
		// changes, such as after a dialog closes, keep the tab the user is on.
		if (hasFocus && !monthShown) {
			monthShown = true;
			pagerTabs.setCurrentIndex(curMonth);
		}
	}

	void initViewPagerTabs() {
		pagerTabs.setTextSize(SizeUtil.spToPx(this, 16));
		pagerTabs.setTextColorResource(R.color.white);
		pagerTabs.setTextFocusColorResource(R.color.white);
		pagerTabs.setIndicatorColor(0xff5c80bc);
		pagerTabs.setUnderlineColor(0);
		pagerTabs.setTextColorResource(R.color.white);
		pagerTabs.setTextFocusColorResource(R.color.white);
		pagerTabs.setShouldExpand(true);
		// Binds the strip to the pager, whose tab titles come from MyPagerAdapter.getPageTitle,
		// such as "1月".
		pagerTabs.setViewPager(viewPager);
		// Only the pages next to the current one keep their views, so onCreateView runs again when
		// the user returns to a distant month.
		viewPager.setOffscreenPageLimit(1);
		LogUtils.d("陈列月份——>" + curMonth);
	}

	public void showShopPopWindow(boolean show, View parent, String[] name,
			String[] num) {
		// name and num are parallel arrays; PopAdapter reads num at each index of name, so num
		// must have at least as many entries as name.
		View view = LayoutInflater.from(instance).inflate(
				R.layout.clfy_boss_pop, null);
		clfyPopList = (ListView) view.findViewById(R.id.clfy_boss_pop_list);
		clfyPopAdapter = new PopAdapter(name, num);
		clfyPopList.setAdapter(clfyPopAdapter);
		AlertDialog dialog = new AlertDialog.Builder(instance).setView(view)
				.create();
		// Each call builds a new dialog, which closes on a tap outside it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		case R.id.tv_shaixuan:
			// If the list is empty, because this is the first use or an earlier load failed, it is
			// fetched first, and showYwyList opens only after a successful response.
			if (ywyDatas == null || ywyDatas.isEmpty()) {
				getYwyList();
			} else {
				showYwyList();
			}
			break;
		}
	}

	private void getYwyList() {
		if (ywyDatas == null) {
			ywyDatas = new ArrayList<Ywy>();
		}
		// Clearing first stops a retry from adding a second "全部" entry or duplicate names.
		ywyDatas.clear();
		httpHandler = ApiMgr.getYwyList(new ICallBack() {
			@Override
			public void onSuccess(String result) {
				BaseResp temp = JsonUtil.fromJson(result, BaseResp.class);
				// Any res other than 1 leaves ywyDatas empty, so the next filter click fetches
				// again.
				if (temp.getRes() == 1) {
					YwyListResp resp = JsonUtil.fromJson(result,
							YwyListResp.class);
					// The "-1" id is what the confirm handler checks to clear the filter.
					Ywy ywy = new Ywy();
					ywy.setId("-1");
					ywy.setName("全部");
					ywyDatas.add(ywy);
					ywyDatas.addAll(resp.getData().getList());
					showYwyList();
				}
			}

			@Override
			public void onStart() {
				// The waiting dialog is created only while instance is set, and onFinish cancels
				// it under the same check.
				if (instance != null) {
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e("onFailure", exception);
			}

			@Override
			public void onFinish() {
				// Clearing the handler keeps onDestroy from stopping a request that has already
				// ended.
				httpHandler = null;
				if (dlgWaitting != null && instance != null) {
					dlgWaitting.cancel();
				}
			}
		});
	}

	/**
	 * 显示单选列表
	 */
	private void showYwyList() {
		// Each call rebuilds the items and the dialog from ywyDatas, so an earlier choice is not
		// kept and the first entry is checked again.
		selectedIdx = 0;
		smArrays = new ArrayList<SingleChoiceItem>();
		for (int i = 0; i < ywyDatas.size(); i++) {
			SingleChoiceItem item = new SingleChoiceItem();
			item.setTitle(ywyDatas.get(i).getName());
			item.setChecked(i == 0);
			smArrays.add(item);
		}
		// setParams below enlarges the window attributes obtained from this dialog; the layout and
		// the style are set before it is shown.
		dlgChoice = new Dialog(this, R.style.dialog_transfer);
		dlgChoice.setContentView(R.layout.dlg_single_choice);
		WindowManager.LayoutParams lay = dlgChoice.getWindow().getAttributes();
		setParams(lay);
		((TextView) dlgChoice.findViewById(R.id.tv_title)).setText("请选择要查看的业务员");

		ListView lv = (ListView) dlgChoice.findViewById(R.id.lv_single_choice);
		singleAdapter = new SingleChoiceAdapter(this, smArrays,
				R.layout.item_user_choice);
		lv.setAdapter(singleAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps exactly one item checked, the one tapped.
				for (int i = 0; i < smArrays.size(); i++) {
					smArrays.get(i).setChecked(i == position);
				}
				singleAdapter.notifyDataSetChanged();
				// Only the index is recorded here; the pages are filtered when confirm is pressed.
				selectedIdx = position;
			}
		});
		dlgChoice.findViewById(R.id.tv_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For id "-1" the pages get an empty name, which notifyList treats as
						// showing every row; otherwise the name is matched against each row's
						// u_truename.
						String id = ywyDatas.get(selectedIdx).getId();
						String name = ywyDatas.get(selectedIdx).getName();
						for (ListFragment fragment : fragments) {
							if (id.equals("-1")) {
								fragment.notifyList("");
							} else {
								fragment.notifyList(name);
							}
						}
						dlgChoice.dismiss();
					}
				});
		dlgChoice.show();
	}

	/**
	 * 让对话框铺满状态栏以下的整个屏幕
	 */
	private void setParams(WindowManager.LayoutParams lay) {
		// Sizes the dialog to the full screen width and to the height below the visible frame's
		// top edge.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// For example, heightPixels 1920 with a visible frame starting at 75 gives a dialog 1845
		// pixels tall.
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Only the last request held in httpHandler can be stopped here.
		if (httpHandler != null) {
			httpHandler.stop();
		}
		super.onDestroy();
	}

	/**
	 * Lists one product per row for a "货物兑换" record, showing name[i] and num[i].
	 */
	class PopAdapter extends BaseAdapter {

		String[] name, num;

		public PopAdapter(String[] name, String[] num) {
			this.name = name;
			this.num = num;
		}

		@Override
		public int getCount() {
			// The row count comes from name alone.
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
				view = LayoutInflater.from(instance).inflate(
						R.layout.item_clfy_boss_pop, null);
				holder = new ViewHolder();
				holder.tv_product_name = (TextView) view
						.findViewById(R.id.tv_product_name);
				holder.tv_product_gg = (TextView) view
						.findViewById(R.id.tv_product_gg);
				holder.ed_product_sum = (TextView) view
						.findViewById(R.id.ed_product_sum);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_product_name.setText(name[position]);
			holder.ed_product_sum.setText(num[position]);
			return view;
		}

		class ViewHolder {

			TextView tv_product_name, tv_product_gg;
			TextView ed_product_sum;
		}
	}

	/**
	 * One display-fee record; every field holds the string read from the matching JSON key in
	 * getListDatas.
	 */
	class CLFY extends BaseModel {
		String type, money, pro, num, time, shopName, displayName, ywyName;

		public String getYwyName() {
			return ywyName;
		}

		public void setYwyName(String ywyName) {
			this.ywyName = ywyName;
		}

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

	/**
	 * Renders the rows passed to the constructor: the full listDatas or a filtered copy from
	 * notifyList.
	 */
	class CLFYAdapter extends BaseListAdapter {

		public CLFYAdapter(Context context, List<? extends BaseModel> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cast is safe only because every list given to this adapter holds CLFY rows.
			CLFY clfy = (CLFY) mDatas.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(instance).inflate(
						R.layout.item_clfy_boss_list, null);
				// Fills the ViewHolder's @ViewInject fields from the inflated row, which is then
				// reused through its tag.
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tv_shopname.setText(clfy.getShopName());
			viewHolder.tv_type.setText(clfy.getType());
			viewHolder.tv_time.setText(clfy.getTime());
			viewHolder.tv_ywy.setText(clfy.getYwyName());
			// Rows of type "现金支付" show the amount and hide the product detail label; every other
			// type shows the label and hides the amount.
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
			@ViewInject(R.id.tv_time)
			TextView tv_time;
			@ViewInject(R.id.tv_money)
			TextView tv_money;
			@ViewInject(R.id.tv_type)
			TextView tv_type;
			@ViewInject(R.id.tv_ywy)
			TextView tv_ywy;
			@ViewInject(R.id.pro_detail)
			TextView pro_detail;
		}
	}

	/**
	 * Serves the fragments list in order; the position is both the tab index and month minus one.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragments.get(position).getName();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * One month's list page; page is the server page number that the next request asks for,
	 * starting at 1.
	 */
	@SuppressLint("ValidFragment")
	class ListFragment extends Fragment {

		int month, page;
		CLFYAdapter listAdapter;
		PullToRefreshListView listView;
		ArrayList<CLFY> listDatas;
		String name;
		/** The salesperson name chosen in the filter dialog; empty shows every row. */
		String ywyName = "";

		/**
		 * month is 1 to 12, and the tab title adds "月", for example "5月".
		 */
		public ListFragment(int month) {
			this.month = month;
			name = month + "月";
			page = 1;
		}

		public String getName() {
			return name;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = LayoutInflater.from(instance).inflate(
					R.layout.common_refresh_list, null);
			listView = (PullToRefreshListView) view
					.findViewById(R.id.lv_common);

			// The list is created once per fragment and kept when the view is rebuilt, so earlier
			// rows are not lost.
			if (listDatas == null) {
				listDatas = new ArrayList<CLFY>();
			}
			listAdapter = new CLFYAdapter(instance, listDatas);
			listView.setAdapter(listAdapter);
			// Pulling down reloads page 1; pulling up asks for the next page.
			listView.setMode(Mode.BOTH);
			listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					page = 1;
					getListDatas();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					page++;
					getListDatas();
				}
			});

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The pull-to-refresh list adds header views, so the index into the rows shown
					// (all or filtered) is the click position minus the header count.
					CLFY clfy = (CLFY) listAdapter.getItem(position
							- listView.getRefreshableView()
									.getHeaderViewsCount());
					// pro and num are "@"-separated and paired by position: pro "A@B" with num
					// "2@5" gives two dialog rows, A with 2 and B with 5.
					if (clfy.getType().equals("货物兑换")) {
						showShopPopWindow(true, parent,
								TextUtils.split(clfy.getPro(), "@"),
								TextUtils.split(clfy.getNum(), "@"));
					}
				}
			});
			// 自动刷新
			if (listDatas.isEmpty()) {
				// Loads automatically only when the fragment has no rows yet, so a rebuilt view
				// keeps the rows it already had, under the chosen filter. false starts the refresh
				// without scrolling the header into view.
				listView.setRefreshing(false);
			} else {
				notifyList(ywyName);
			}
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		void getListDatas() {
			// Pads the month to two digits: month 3 gives curYear followed by "-03", while month
			// 11 gives "-11".
			String time = "" + curYear + "-"
					+ (month < 10 ? ("0" + month) : month);
			// Overwrites the shared httpHandler, so onDestroy can stop only this page's latest
			// request.
			httpHandler = ApiMgr.getBossClfyList(time, page + "",
					new ICallBack() {

						@Override
						public void onSuccess(String result) {
							BaseResp resp = JsonUtil.fromJson(result,
									BaseResp.class);
							if (resp.getRes() == 1) {
								try {
									JSONArray jary = new JSONObject(result)
											.getJSONArray("data");
									if (jary != null) {
										// Page 1 replaces the stored rows, and later pages append
										// to them, so the list grows as the user pulls up.
										if (page == 1) {
											listDatas.clear();
										}
										// All JSON values are read as strings, and any missing key
										// throws, which ends the loop at that row.
										for (int i = 0; i < jary.length(); i++) {
											CLFY clfy = new CLFY();
											clfy.setShopName((jary
													.getJSONObject(i)
													.getString("s_name")));
											clfy.setDisplayName(jary
													.getJSONObject(i).getString(
															"display_name"));
											clfy.setType(jary
													.getJSONObject(i).getString(
															"apply_type"));
											clfy.setMoney(jary
													.getJSONObject(i).getString(
															"apply_money"));
											clfy.setPro(jary
													.getJSONObject(i)
													.getString("pro"));
											clfy.setNum(jary.getJSONObject(i)
													.getString("num"));
											clfy.setTime(jary
													.getJSONObject(i).getString(
															"publishedtime"));
											clfy.setYwyName(jary
													.getJSONObject(i)
													.getString("u_truename"));
											listDatas.add(clfy);
										}
										// With a filter active, notifyList rebuilds the filtered
										// copy so that the new rows are filtered too; otherwise
										// the adapter already wraps listDatas and only needs a
										// refresh.
										if (TextUtils.isEmpty(ywyName)) {
											listAdapter.notifyDataSetChanged();
										} else {
											notifyList(ywyName);
										}
									}
								} catch (JSONException e) {
									// The error is only logged, so rows added before it stay in
									// listDatas until the next refresh or filter change.
									LogUtils.e("解析列表", e);
								}
							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							// A failed pull-up asks for the same page again next time.
							if (page > 1) {
								page--;
							}
						}

						@Override
						public void onFinish() {
							// Runs after success or failure, so the pull indicator always stops.
							httpHandler = null;
							listView.onRefreshComplete();
						}
					});
		}

		/**
		 * A new adapter is set each time because a filtered view uses a separate list, a snapshot
		 * that later loads rebuild through this method.
		 */
		private void notifyList(String ywy) {
			ywyName = ywy;
			// listDatas is created only in onCreateView, after listView is set. A non-null list
			// therefore means the view and adapter exist; pages whose view was never built are
			// skipped here and filter their rows once they load.
			if (listDatas != null) {
				if (TextUtils.isEmpty(ywy)) {
					// The empty filter goes back to an adapter over listDatas itself, which
					// getListDatas can refresh directly.
					listAdapter = new CLFYAdapter(instance, listDatas);
					listView.setAdapter(listAdapter);
				} else {
					ArrayList<CLFY> temp = new ArrayList<BossCLFYActivity.CLFY>();
					for (CLFY clfy : listDatas) {
						// Matching is exact and case-sensitive on the salesperson name.
						if (clfy.getYwyName().equals(ywy)) {
							temp.add(clfy);
						}
					}
					listAdapter = new CLFYAdapter(instance, temp);
					listView.setAdapter(listAdapter);
				}
			}

		}
	}
}
