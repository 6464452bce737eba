/*
 * Shows the signed-in user's shops as colored markers on a map and drives the main screen's
 * actions around them. requestShopList fetches the shops, parseShopList fills the static mShops
 * list, and addShopToMap builds one marker per shop in the same order. A marker tap therefore
 * passes an index that is valid for both the overlay and mShops; that index highlights the marker,
 * centers the map and fills the shop popup. A long press parks a single new-shop marker,
 * reverse-geocodes it and offers to open the creation screen, whose result reloads the list. A
 * menu, an offline-map download dialog and a double-back-to-home exit complete the screen.
 */
package com.sm.ssd.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.baidu.BaseMapActivity;
import com.sm.baidu.LocationUtil;
import com.sm.baidu.OverLayout;
import com.sm.baidu.geocode.AddressUtil;
import com.sm.bean.Basic;
import com.sm.bean.Shop;
import com.sm.bean.Taskstate;
import com.sm.bean.TimeParts;
import com.sm.bean.User;
import com.sm.enums.ShopState;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.LocationService;
import com.sm.http.response.BaseResp;
import com.sm.interfaces.IPopupMenuInterface;
import com.sm.interfaces.IUserOverlay;
import com.sm.open.SDToast;
import com.sm.open.Utility;
import com.sm.search.MyArrayAdapter;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.todayorder.TodayOrderAcitivty;
import com.sm.util.AndroidUtil;
import com.sm.util.JsonUtil;
import com.sm.util.SizeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZRQY2Activity extends BaseMapActivity implements View.OnClickListener {
	/**
	 * Static, so other screens can read it after this instance is gone; parseShopList replaces it
	 * with a new list on every load, and its order must match the shop overlay's item order.
	 */
	public static ArrayList<Shop> mShops = null;

	// 商铺相关
	private OverLayout mShopsOverlay = null;
	/**
	 * Index of the marker currently showing a focus icon, or -1 when none is focused; the tap
	 * handler uses it to restore that marker's normal icon.
	 */
	private int lastTabIndex = -1;
	private boolean newShop = false;

	// 添加商铺相关
	private OverLayout mNewShopOverlay = null;
	/**
	 * The one item in the new-shop overlay; it is hidden by parking it at (0,0) rather than by
	 * being removed.
	 */
	private OverlayItem mNewShopItem;
	PopupOverlay shopCreatePop;
	PopupWindow popShop;
	/**
	 * Point of the last long press, sent as JSON to the shop-creation screen.
	 */
	GeoPoint shopCreateGp;
	/**
	 * Filled asynchronously by the reverse-geocode callback, so it can still hold an earlier value
	 * if the popup is tapped before the address arrives.
	 */
	String shopCreateAddr;
	/**
	 * The shop-list request in flight; onFinish clears it and onDestroy stops it while it is set.
	 */
	HttpHandler<String> httpHandler;
	View popShopView;
	View popViewShopCreate;
	Drawable markHavaOrdersFocus;
	Drawable markUnHavaOrdersFocus;
	Drawable markHaveOrders;
	Drawable markUnHaveOrders;
	Drawable markNewShop;
	/**
	 * Copy of mShops that sortShops reorders by distance, leaving mShops in the order the marker
	 * indices rely on.
	 */
	public static ArrayList<Shop> mSortShops = null;
	TextView tv_shop_name;
	TextView tv_shop_addr;
	TextView tv_shop_index;
	ImageButton ib_shop_last;
	ImageButton ib_shop_next;
	PopupOverlay popOverlay;
	@ViewInject(R.id.ed_search)
	AutoCompleteTextView searchView;
	private static final int REQUEST_CODE_XZDM = 1;

	@ViewInject(R.id.iv_user_welcome)
	TextView title;
	/**
	 * Index into mShops of the shop in the info popup, used by the previous and next buttons.
	 */
	int curShopIndex;
	/**
	 * City and city code from the latest location fix; the offline-map actions need both, and
	 * start and stop parse the code as an int.
	 */
	String city;
	String cityCode;
	/**
	 * Time of the last back press that only showed the exit hint.
	 */
	long exitTime; // 按返回键退出

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the process is recreated the static user and URLs are empty, so they are restored
		// here before the greeting below reads the user's name.
		if (savedInstanceState != null) {
			// 如果ACTIVITY被回收，重启
			SSDApplication.mUSER = (User) savedInstanceState.getSerializable("user");
			Vars.URL_BASE = savedInstanceState.getString("url");
			Vars.URL_PHOTO = savedInstanceState.getString("photo");
			Vars.mThisShop = (Shop) savedInstanceState.getSerializable("thisshop");
			shopCreateAddr = savedInstanceState.getString("shopCreateAddr");
		}
		// 布局
		setContentView(R.layout.activity_zrqy);

		// Must run before title and searchView are used, because both are filled only by this
		// injection.
		ViewUtils.inject(this); // 初始化注入框架

		// 百度地图
		mMapView = (MapView) findViewById(R.id.bmapView);

		// 离线地图
		initOffLine();

		// 问候语
		title.setText(SSDApplication.mUSER.getName() + ",欢迎回来!　"
				+ Vars.getCurrentDateTime(System.currentTimeMillis(), "MM月dd号-EEEE"));

		// 初始化百度地图
		initMapView();

		// 商铺图层
		initShopOverLay();

		// 新增商铺图层
		initNewShopOverlay();

		// 初始化定位
		initLocationOverlay();

		// Null means no shop is focused once the list arrives.
		requestShopList(null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys here must match the ones onCreate reads back.
		outState.putString("url", Vars.URL_BASE);
		outState.putSerializable("photo", Vars.URL_PHOTO);
		outState.putSerializable("user", SSDApplication.mUSER);
		outState.putSerializable("thisshop", Vars.mThisShop);
		outState.putSerializable("shopCreateAddr", shopCreateAddr);
	}

	// 店铺PopupWindow初始化
	private void initPopShopInfo() {
		// Built lazily on the first showShopInfo call and reused afterwards.
		popShopView = LayoutInflater.from(ZRQY2Activity.this).inflate(R.layout.pop_shop, null);
		tv_shop_name = (TextView) popShopView.findViewById(R.id.tv_shop_name);
		tv_shop_addr = (TextView) popShopView.findViewById(R.id.tv_shop_addr);
		ib_shop_last = (ImageButton) popShopView.findViewById(R.id.ib_shop_last);
		tv_shop_index = (TextView) popShopView.findViewById(R.id.tv_shop_index);
		ib_shop_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overlay's onTap so the highlight, map centering and popup
				// update run exactly as for a real marker tap.
				if (curShopIndex - 1 >= 0) {
					mShopsOverlay.onTap(curShopIndex - 1);
				}
			}
		});
		ib_shop_next = (ImageButton) popShopView.findViewById(R.id.ib_shop_next);
		ib_shop_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upper bound is the size of mShops, which equals the overlay item count.
				if (curShopIndex + 1 < mShops.size()) {
					mShopsOverlay.onTap(curShopIndex + 1);
				}
			}
		});
		popShop = new PopupWindow(ZRQY2Activity.this);
		popShop.setOutsideTouchable(true);
		// A background drawable, here fully transparent, is what lets outside touches dismiss the
		// window on older Android versions.
		popShop.setBackgroundDrawable(new ColorDrawable(0));
		popShop.setContentView(popShopView);
	}

	// 显示或隐藏店铺信息
	private void showShopInfo(boolean show, Shop shop, int shopIndex) {
		// 初始化弹出的商家信息
		if (popShop == null) {
			// Runs even when the call only hides the popup, so the hide branch below always has a
			// window to check.
			initPopShopInfo();
		}

		if (show) {
			curShopIndex = shopIndex;// 设置当前显示店铺信息的下标，便于上一个下一个事件

			tv_shop_name.setText(shop.getName());
			tv_shop_addr.setText(shop.getAddress());
			// For example, index 2 of 10 shops shows "3/10".
			tv_shop_index.setText((curShopIndex + 1) + "/" + ZRQY2Activity.mShops.size());
			// Measuring with unspecified specs sizes the window to its content.
			popShopView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			popShop.setWidth(popShopView.getMeasuredWidth());
			popShop.setHeight(popShopView.getMeasuredHeight());

			if (popShop.isShowing()) {// 必须先检查是否存在
				popShop.update();
			} else {
				// Map centering has already placed the marker at screen center, so a negative y
				// lifts the popup above it; a 200 px popup gets y = -113.
				popShop.showAtLocation(mMapView, Gravity.CENTER, 0, 0 - popShopView.getMeasuredHeight() / 2 - 13);
				// 加上marker高度的一半
			}
		} else {
			if (popShop.isShowing()) {
				popShop.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Updates the unread badge each time the screen returns to the front, and hides it when
		// the count is zero.
		if (Vars.mShortMessages != null) {
			int unReadCount = Vars.getNewMessageCount(Vars.mShortMessages);
			((TextView) findViewById(R.id.tv_new_messages)).setText(Integer.toString(unReadCount));
			findViewById(R.id.tv_new_messages).setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
		}

		// The task state is created when a shop visit starts from the info button, so it is only
		// non-null after such a visit.
		if (Vars.mTasksate != null) {
			changeShopState();
		}
	}

	// 在提交死店和成交任务之后，还有拍照的状态，都清除了之后，将店铺变红
	private void changeShopState() {
		Vars.mThisShop.getId();
		if (mShops == null)
			return;
		// The shop turns to the has-orders state only when both the order step and the photo step
		// are clear; otherwise its state is left as it was.
		if (Vars.mTasksate.isOrderClear() && Vars.mTasksate.isPhotoClear()) {
			Vars.mThisShop.setState(ShopState.HaveOrders);
		}
		// Rebuilding every marker from mShops applies the new state, but it also drops any focus
		// icon.
		addShopToMap(null);// 重新设置后的状态
	}

	// 设置指南针位置
	@Override
	protected void initMapView() {
		super.initMapView();

		// The compass sits 60 dp from the left edge at half the screen height.
		getController().setCompassMargin(SizeUtil.dpToPx(ZRQY2Activity.this, 60),
				AndroidUtil.getSceenHeight(ZRQY2Activity.this) / 2);
	}

	@Override
	public void onMapClick(GeoPoint point) {
		// Any plain map tap hides the new-shop marker and its popup.
		resetNewShopOverlay();
	}

	@Override
	public void onMapDoubleClick(GeoPoint gp) {

	}

	@Override
	public void onMapLongClick(GeoPoint gp) {
		shopCreateGp = gp;
		// Moves the single new-shop item instead of adding another, so only one new-shop marker is
		// ever on the map.
		mNewShopItem.setGeoPoint(gp);
		mNewShopOverlay.updateItem(mNewShopItem);
		mMapView.refresh();
		getController().animateTo(gp);
		// The address arrives later through the callback; the popup is shown without waiting for
		// it.
		AddressUtil.searchAddress(gp, new AddressUtil.AddrSearchListener() {

			@Override
			public void onReceiveSearchAddr(String addr) {
				shopCreateAddr = addr;
			}
		});
		// The offset places the popup 5 px above the top of the new-shop icon.
		shopCreatePop.showPopup(popViewShopCreate, gp, markNewShop.getIntrinsicHeight() + 5);
	}

	// 初始化店铺图层
	private void initShopOverLay() {
		// Red icons mark shops with orders and blue icons mark the rest; the focus variants mark
		// the selected shop.
		markHaveOrders = getResources().getDrawable(R.drawable.gps_red);
		markHavaOrdersFocus = getResources().getDrawable(R.drawable.gps_red_focus);
		markUnHaveOrders = getResources().getDrawable(R.drawable.gps_blue);
		markUnHavaOrdersFocus = getResources().getDrawable(R.drawable.gps_blue_focus);
		// This default icon is replaced on every item by addShopToMap.
		mShopsOverlay = new OverLayout(getResources().getDrawable(R.drawable.icon_marka), mMapView);
		mShopsOverlay.setIUserOverlay(new IUserOverlay() {
			@Override
			public void onTab(final int index) {
				// Valid only because addShopToMap adds items in mShops order, so overlay index i
				// is shop i.
				Shop shop = mShops.get(index);
				
				final OverlayItem item = (OverlayItem) mShopsOverlay.getAllItem().get(index);

				if (shop.getState() == ShopState.HaveOrders) {
					item.setMarker(markHavaOrdersFocus);
				} else {
					item.setMarker(markUnHavaOrdersFocus);
				}
				mShopsOverlay.updateItem(item);

				// Restores the normal icon of the previously focused marker; tapping the same
				// marker again skips this step.
				if (lastTabIndex != -1 && lastTabIndex != index) {
					Shop lastShop = mShops.get(lastTabIndex);
					final OverlayItem lastItem = (OverlayItem) mShopsOverlay.getAllItem().get(lastTabIndex);

					if (lastShop.getState() == ShopState.HaveOrders) {
						lastItem.setMarker(markHaveOrders);
					} else {
						lastItem.setMarker(markUnHaveOrders);
					}
					mShopsOverlay.updateItem(lastItem);
				}

				mMapView.refresh();
				getController().animateTo(item.getPoint());

				lastTabIndex = index;
				// Other actions, such as the info and call buttons, act on whichever shop is
				// stored here.
				Vars.mThisShop = shop;

				showShopInfo(true, shop, index);
				resetNewShopOverlay();
			}

			@Override
			public void onMapTab(int where, int which) {
				// Hides the popup overlay on a map tap, if one has been set.
				if (popOverlay != null) {
					popOverlay.hidePop();
				}
			}
		});
		mMapView.getOverlays().add(mShopsOverlay);
	}

	// 初始化新增店铺图层
	private void initNewShopOverlay() {
		markNewShop = getResources().getDrawable(R.drawable.gps_new);
		mNewShopOverlay = new OverLayout(markNewShop, mMapView);
		// Placeholder at (0,0) so the overlay always holds exactly one item, which long presses
		// move.
		mNewShopItem = new OverlayItem(new GeoPoint(0, 0), "", "");
		this.mNewShopOverlay.addItem(mNewShopItem);

		popViewShopCreate = LayoutInflater.from(ZRQY2Activity.this).inflate(R.layout.pop_shop_creat, null);

		mNewShopOverlay.setIUserOverlay(new IUserOverlay() {

			@Override
			public void onTab(final int pos) {
				// Tapping the new-shop marker reopens the creation popup at its current point.
				shopCreatePop.showPopup(popViewShopCreate, mNewShopItem.getPoint(),
						markNewShop.getIntrinsicHeight() + 5);
				getController().animateTo(mNewShopItem.getPoint());
			}

			@Override
			public void onMapTab(int where, int which) {
			}
		});

		shopCreatePop = new PopupOverlay(mMapView, new PopupClickListener() {

			@Override
			public void onClickedPopup(int index) {
				// 跳转到新增店铺页面
				Intent intent = new Intent(instance, XZDMActivity.class);
				intent.putExtra("point", JsonUtil.toJson(shopCreateGp));
				intent.putExtra("addr", shopCreateAddr);
				// The result is handled in onActivityResult, which reloads the shops.
				startActivityForResult(intent, REQUEST_CODE_XZDM);
				shopCreatePop.hidePop();
			}
		});
		mMapView.getOverlays().add(mNewShopOverlay);
	}

	@Override
	protected void reciveLoction(BDLocation location) {
	}

	@Override
	protected void onDestroy() {
		// Stopping the request keeps its callbacks from running against a destroyed activity.
		if (httpHandler != null) {
			httpHandler.stop();
		}
		super.onDestroy();
	}

	/**
	 * Rebuilds every shop marker from scratch; each item's title is its index. The shop's Y is the
	 * latitude and its X the longitude, scaled to microdegrees, so 31.2304 becomes 31230400.
	 */
	private synchronized void addShopToMap(String newShopName) {
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		mShopsOverlay.removeAll();
		for (int i = 0; i < mShops.size(); i++) {
			Shop shop = mShops.get(i);
			GeoPoint gp = new GeoPoint((int) (shop.getY() * 1E6), (int) (shop.getX() * 1E6));
			OverlayItem item = new OverlayItem(gp, Integer.toString(i), "");
			item.setMarker(shop.getState() == ShopState.HaveOrders ? markHaveOrders : markUnHaveOrders);
			items.add(item);
		}
		mShopsOverlay.addItem(items);
		mMapView.refresh();
		// After the rebuild, focuses a newly created shop by name, if one was given.
		if (!TextUtils.isEmpty(newShopName)) {
			searchShop(newShopName);
		}
	}

	// 重置
	private void resetNewShopOverlay() {
		// Parks the new-shop item back at (0,0); the else branch recreates it if it is missing.
		shopCreatePop.hidePop();
		if (mNewShopItem != null) {
			mNewShopItem.setGeoPoint(new GeoPoint(0, 0));
			this.mNewShopOverlay.updateItem(mNewShopItem);
			mMapView.refresh();
		} else {
			// 新增图层
			mNewShopItem = new OverlayItem(new GeoPoint(0, 0), "", "");
			this.mNewShopOverlay.removeAll();
			this.mNewShopOverlay.addItem(mNewShopItem);
		}
		mMapView.refresh();
	}

	// 初始化店铺搜索数据
	private void initSearchData() {
		// Each entry is "name,address", which searchShop splits again at the last comma.
		ArrayList<String> strs = new ArrayList<String>();
		for (Shop shop : mShops) {
			strs.add(shop.getName() + "," + shop.getAddress());
		}
		MyArrayAdapter<String> adapter = new MyArrayAdapter<String>(instance, R.layout.search_item, strs);
		searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Searches with the picked suggestion text, then clears the box.
				searchShop(searchView.getText().toString());
				searchView.setText("");
			}
		});
		searchView.setAdapter(adapter);
	}

	/**
	 * For "Shop A,Road 1" the name is "Shop A" and the address is "Road 1"; only the text after
	 * the last comma counts as the address. A bare name, as passed by addShopToMap, matches the
	 * first shop with that name.
	 */
	private void searchShop(String shopname) {
		if (!TextUtils.isEmpty(shopname) && mShops != null) {
			searchView.clearFocus();
			String addr = null;
			if (shopname.contains(",")) {
				addr = shopname.substring(shopname.lastIndexOf(",") + 1, shopname.length());
				shopname = shopname.substring(0, shopname.lastIndexOf(","));
			}
			Shop shop = null;
			int shopIndex = -1;
			for (int i = 0; i < mShops.size(); i++) {
				boolean flag = true;
				if (addr != null && !mShops.get(i).getAddress().equals(addr)) {
					flag = false;
				}
				if (mShops.get(i).getName().equals(shopname) && flag) {
					shop = mShops.get(i);
					shopIndex = i;
					break;
				}
			}
			// When nothing matches, nothing happens, and the keyboard stays open.
			if (shop != null) {
				mShopsOverlay.onTap(shopIndex);
				Vars.mThisShop = shop;
				AndroidUtil.hideSoftInput(searchView);
			}
		}
	}

	private void requestShopList(final String newShopName) {
		// newShopName, when not empty, is focused once the list has been loaded and drawn.
		httpHandler = ApiMgr.getShops(SSDApplication.mUSER.getId(), new ICallBack() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				parseShopList(result);
				// 开启定位服务
				LocationService.startTime = SSDApplication.mUSER.getBasic().getStartTime();
				LocationService.endTime = SSDApplication.mUSER.getBasic().getEndTime();
				// The upload interval is given in minutes and converted to milliseconds; 5 becomes
				// 300000.
				LocationService.refreshTime = SSDApplication.mUSER.getBasic().getUploadTime() * 1000 * 60L;
				Intent intent = new Intent(instance, LocationService.class);
				instance.startService(intent);

				// The list is also empty when parsing failed or "res" was not 1, because
				// parseShopList resets it first.
				if (!mShops.isEmpty()) {
					// A new copy each time, so later sorting never reorders mShops.
					mSortShops = new ArrayList<Shop>();
					mSortShops.addAll(mShops);
					addShopToMap(TextUtils.isEmpty(newShopName) ? null : newShopName);
					initSearchData();
				} else {
					SDToast.makeText(instance, "暂无商铺信息", Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onFinish() {
				// Cleared so onDestroy does not stop a request that has already finished.
				httpHandler = null;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(msg, error);
			}
		});
	}

	private void parseShopList(String result) {
		// Replaced before parsing, so a failed parse leaves an empty list rather than the old one.
		mShops = new ArrayList<Shop>();
		JSONObject json;
		try {
			json = new JSONObject(result);
			if (1 == json.getInt("res")) {
				JSONObject basicObj = json.getJSONObject("basic");
				Basic basic = new Basic();
				basic.setCompany(basicObj.getString("company"));
				basic.setPhone(basicObj.getString("c_phone"));
				basic.setStartTime(basicObj.getString("start_time"));
				basic.setEndTime(basicObj.getString("end_time"));
				basic.setUploadTime(basicObj.getInt("return_time"));
				// The work-time settings are also persisted, in addition to being kept on the user
				// object.
				Vars.setLiteValue(instance, "start_time", basic.getStartTime());
				Vars.setLiteValue(instance, "end_time", basic.getEndTime());
				Vars.setLiteValue(instance, "return_time", (basic.getUploadTime() + ""));
				SSDApplication.mUSER.setBasic(basic);
				JSONObject infoObj = json.getJSONObject("info");
				JSONArray jsonArray = infoObj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					Shop shop = new Shop();
					shop.setId(obj.getString("id"));
					shop.setName(obj.getString("s_name"));
					LogUtils.d(obj.getString("id") + "==" + obj.getString("s_name"));
					shop.setBossname(obj.getString("s_admin"));
					shop.setTel(obj.getString("s_tel"));
					shop.setArea(obj.getString("s_area"));
					shop.setAddress(obj.getString("s_address"));
					shop.setPhotoUrl(obj.getString("s_photo"));
					shop.setUserid(obj.getString("user_id"));
					shop.setProvince(obj.getString("province"));
					shop.setCity(obj.getString("city"));
					shop.setDistrict(obj.getString("district"));
					// "jingdu" is stored as X, used as longitude, and "weidu" as Y, used as
					// latitude, matching how GeoPoints are built from shops.
					shop.setX(Double.parseDouble(obj.getString("jingdu")));
					shop.setY(Double.parseDouble(obj.getString("weidu")));
					// Only the status "1" means the shop has orders; any other value means it has
					// none.
					shop.setState("1".equals(obj.getString("s_status")) ? ShopState.HaveOrders : ShopState.NoOrders);
					shop.setStockMoney(obj.getString("yzf_money"));
					mShops.add(shop);
				}
			}
		} catch (JSONException e) {
			// On a JSON error the shops parsed before the failure stay in the list.
			LogUtils.d(e.getMessage());
		}
	}

	/*
	 * 重新排列商铺位置
	 */
	public void sortShops() {
		// Without a location fix the list is left unsorted. Callers must make sure mSortShops is
		// non-null.
		if (locGP != null) {
			int size = mSortShops.size();
			for (int i = 0; i < size; i++) {
				GeoPoint p = new GeoPoint((int) (mSortShops.get(i).getY() * 1E6), (int) (mSortShops.get(i).getX() * 1E6));
				// The distance in meters, truncated to an int, is stored on each shop before
				// sorting by Shop's natural ordering.
				int squence = (int) DistanceUtil.getDistance(locGP, p);
				mSortShops.get(i).setSenquence(squence);
			}
			Collections.sort(mSortShops);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_my_loc:
			// 定位我的位置
			requestLoction();
			break;
		case R.id.zoom_in:// 百度地图放大缩小
			getController().zoomIn();
			break;
		case R.id.zoom_out:
			getController().zoomOut();
			break;
		case R.id.tv_shoplist:
			// Does nothing until the shop list has loaded with at least one shop.
			if (mSortShops != null && !mSortShops.isEmpty()) {
				sortShops();
				Intent intent4 = new Intent(instance, ShopListActivity.class);
				startActivity(intent4);
			}
			break;
		case R.id.btn_byrw:
			Intent intent6 = new Intent(instance, BYRWActivity.class);
			startActivity(intent6);
			break;
		case R.id.btn_xzdp:
			Intent intent5 = new Intent(instance, XZDMActivity.class);
			startActivityForResult(intent5, REQUEST_CODE_XZDM);
			break;
		case R.id.tv_info:
			showShopInfo(false, null, 0);
			// 隐藏软键盘
			AndroidUtil.hideSoftInput(searchView);
			// Starts a fresh task state and records the arrival time; onResume later uses that
			// state to recolor the shop.
			Vars.mTasksate = new Taskstate();
			Vars.mTrackTimes = new TimeParts();
			Vars.mTrackTimes.setStartTime(System.currentTimeMillis()); // 到店时间
			Vars.startActivity(instance, BDRWActivity.class);
			break;
		case R.id.ib_shop_tel:
			// Dials the number of the shop last stored in Vars.mThisShop.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Vars.mThisShop.getTel()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.iv_user_headpoto:
			View pnlContent = instance.findViewById(R.id.pnl_content);
			int[] location = new int[2];
			// The menu is anchored to the content panel, whose screen y position is passed as top.
			pnlContent.getLocationOnScreen(location);
			popupMenu(instance, pnlContent, location[1]);
			break;
		case R.id.pnl_new_messages:
			Vars.startActivity(this, MessagesActivity.class);
			break;
		}
	}

	public void popupMenu(final Context context, final View parent, int top) {
		// Icons and titles are parallel arrays of six entries, and the menu position below indexes
		// the same order.
		int[] icons = { R.drawable.icon_xinxi, R.drawable.icon_jrdd, R.drawable.icon_sqcc, R.drawable.icon_sqcc,
				R.drawable.icon_clfy, R.drawable.icon_clfy };
		String[] titles = { " 签到", "今日订单", "申请车存", "记录车存", "陈列费用申报", "离线地图" };
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < icons.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", icons[i]);
			map.put("title", titles[i]);
			list.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.item_popup_menu, new String[] { "image",
				"title" }, new int[] { R.id.iv_photo, R.id.tv_title });

		Vars.showPopupWindow(context, parent, 0, parent.getTop() + 48, adapter, new IPopupMenuInterface() {

			@Override
			public void onMenuClick(int pos) {
				switch (pos) {
				case 0:
					// 签到
					Vars.startActivity(instance, PunchActivity.class);
					break;
				case 1:
					// 今日订单
					Vars.startActivity(instance, TodayOrderAcitivty.class);
					break;
				case 2:
					// 申请车存
					Vars.startActivity(instance, ApplyStockActivity.class);
					break;
				case 3:
					// 记录车存
					ApiMgr.CheCunNote(SSDApplication.mUSER.getId(), new ICallBack() {

						@Override
						public void onSuccess(String result) {
							BaseResp resp = JsonUtil.fromJson(result, BaseResp.class);
							if (resp.getRes() == 1) {
								SDToast.makeText(instance, "车存记录成功!", Toast.LENGTH_SHORT);
							} else if (resp.getRes() == 0) {
								SDToast.makeText(instance, "记录失败！请重试!", Toast.LENGTH_SHORT);
							} else if (resp.getRes() == 2) {
								SDToast.makeText(instance, "暂无车存!", Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
					break;
				case 4:
					// 陈列费用申报
					Vars.startActivity(instance, CLFYListActivity.class);
					break;
				case 5:
					// 离线地图，城市未知时先定位
					if (TextUtils.isEmpty(city) || TextUtils.isEmpty(cityCode)) {
						LocationUtil locationUtil = new LocationUtil(instance);
						locationUtil.requestLocation(new LocationUtil.AddressListener() {

							@Override
							public void onReciveAddress(BDLocation location) {
								city = location.getCity();
								cityCode = location.getCityCode();
								showOffMap();
							}
						});
					} else {
						showOffMap();
					}
					break;
				}
			}

		});
	}

	// ///////////////////////////////////////离线地图/////////////////////////////////////////////////////////////
	Dialog offMapDialog;
	TextView offMapStateView;
	TextView offMapOkBtn;

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// For type 0 the state is the city id whose progress changed; for type 6 it is the number
		// of maps added.
		switch (type) {
		case 0: {
			// 下载进度更新
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			// 处理下载进度更新提示
			if (update != null && offMapStateView != null) {
				LogUtils.d(String.format("%s : %d%%", update.cityName, update.ratio));
				offMapStateView.setText(String.format("%s%d%%", "已下载", update.ratio));
				// At 100% the button becomes the done label, so the next tap dismisses the dialog
				// instead of downloading.
				if (update.ratio == 100) {
					offMapStateView.setText("最新");
					offMapOkBtn.setText("确定");
					Toast.makeText(instance, update.cityName + "地图下载成功!", Toast.LENGTH_SHORT).show();
				}
			}
		}
			break;
		case 6:
			// 有新离线地图安装
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		}
	}

	/**
	 * Below 1 MiB it shows whole KiB, truncated, so 1500 becomes "1K" and anything under 1024
	 * becomes "0K". Larger sizes show one-decimal MiB, so 3145728 becomes "3.0M".
	 */
	public String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

	public void showOffMap() {
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		offMapDialog = new Dialog(instance, R.style.dialog);
		View view = LayoutInflater.from(instance).inflate(R.layout.activity_off_map, null);
		offMapDialog.setContentView(view);
		offMapDialog.setCanceledOnTouchOutside(false);
		offMapDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the back key, so the dialog closes only through its buttons.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		TextView cityView = (TextView) view.findViewById(R.id.off_map_city);
		cityView.setText(city);
		offMapStateView = (TextView) view.findViewById(R.id.off_map_state);
		offMapOkBtn = (TextView) view.findViewById(R.id.btn_ok);

		// 搜索下载列表 设置界面内容
		MKOLUpdateElement e = null;
		boolean haveDownload = false;
		if (localMapList != null && localMapList.size() > 0) {
			for (MKOLUpdateElement mkolUpdateElement : localMapList) {
				LogUtils.d("已下载->" + mkolUpdateElement.cityName + mkolUpdateElement.cityID + "==" + city + cityCode);
				// Matches the downloaded map by city name, not by code.
				if (mkolUpdateElement.cityName.equals(city)) {
					haveDownload = true;
					e = mkolUpdateElement;
					break;
				}
			}
		}
		if (haveDownload) {
			LogUtils.d("进度->" + e.ratio);
			// A pending update takes priority; otherwise a partial download offers to continue and
			// a complete one offers only to close.
			if (e.update) {
				offMapStateView.setText("有更新");
				offMapOkBtn.setText("更新");
			} else {
				if (e.ratio < 100) {
					offMapStateView.setText("已下载" + e.ratio + "%");
					offMapOkBtn.setText("继续");
				} else {
					offMapStateView.setText("已下载");
					offMapOkBtn.setText("确定");
				}
			}
		} else {
			offMapStateView.setText("未下载");
			offMapOkBtn.setText("下载");
		}
		offMapOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's own label decides the action: the done label closes the dialog, and
				// every other label starts, continues or updates the download.
				if (offMapOkBtn.getText().toString().equals("确定")) {
					offMapDialog.dismiss();
				} else {
					start();
				}
			}
		});
		TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel pauses the download before closing the dialog.
				stop();
				offMapDialog.dismiss();
			}
		});
		offMapDialog.show();
	}

	public void start() {
		// Throws NumberFormatException if the city code is not numeric.
		int cityid = Integer.parseInt(cityCode);
		mOffline.start(cityid);
		Toast.makeText(this, "开始下载离线地图.  " + city, Toast.LENGTH_SHORT).show();
	}

	public void stop() {
		int cityid = Integer.parseInt(cityCode);
		mOffline.pause(cityid);
	}

	// /////////////////////////////////离线地图结束有关结束/////////////////////////////////////

	/**
	 * 弹出列表菜单
	 */
	public void showPopupWindow(Context context, View anchor, int x, int y, ListAdapter adapter,
			final IPopupMenuInterface onPopupMenu) {
		// Builds a list menu and shows it at absolute x, y on the anchor's window.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pop_menu, null);
		ListView listView = (ListView) layout.findViewById(R.id.lv_menu);
		listView.setAdapter(adapter);

		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		listView.measure(widthSpec, heightSpec);
		final PopupWindow popupWindow = new PopupWindow(context);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Uses the list's measured size when available; otherwise the menu takes half the screen
		// width and 600 px in height.
		int[] listHeight = Utility.getListHeight(listView);
		if (listHeight != null) {
			popupWindow.setWidth(listHeight[0]);
			// Adds 50 px to the measured list height.
			popupWindow.setHeight(listHeight[1] + 50);
		} else {
			popupWindow.setWidth(((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 2);
			popupWindow.setHeight(600);
		}
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, x, y);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses before calling back, so the chosen action runs with the menu already
				// gone.
				popupWindow.dismiss();
				onPopupMenu.onMenuClick(position);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long now = System.currentTimeMillis();
			// Two presses within 2 seconds go to the home screen; presses at 0 ms and 1500 ms go
			// home, while 0 ms and 2500 ms show the hint again.
			if (now - exitTime > 2000) {
				SDToast.makeText(getApplicationContext(), "　再按一次退出程序　", Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} else {
				goHome(this);
			}
			// The back key is always consumed here, so it never finishes the activity.
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	/**
	 * 按Home键
	 */
	public static void goHome(Context mContext) {
		Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
		mHomeIntent.addCategory(Intent.CATEGORY_HOME);
		// Sends the app to the background through the launcher instead of finishing this activity.
		mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		mContext.startActivity(mHomeIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only a successful shop creation clears the new-shop marker and reloads the list, then
		// focuses the new shop by name.
		if (requestCode == REQUEST_CODE_XZDM && resultCode == Activity.RESULT_OK) {
			resetNewShopOverlay();
			String newShopName = data.getStringExtra("newShopName");
			requestShopList(newShopName);
		}
	}

	@Override
	public void onReciveAddress(BDLocation location) {
		// Keeps the city for the offline-map dialog.
		city = location.getCity();
		cityCode = location.getCityCode();

		locData.latitude = location.getLatitude();
		locData.longitude = location.getLongitude();
		// 如果不显示定位精度圈，将accuracy赋值为0即可
		locData.accuracy = location.getRadius();
		locData.direction = location.getDirection();
		// 更新定位数据
		locOverlay.setData(locData);

		// 更新图层数据执行刷新后生效
		mMapView.refresh();
		// 移动地图到定位点
		locGP = new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6));
		getController().animateTo(locGP);

		// Passes the fix to the location hook, which is empty in this class.
		reciveLoction(location);
	}
}
