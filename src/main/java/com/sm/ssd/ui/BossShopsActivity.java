/*
 * Shows a boss user's shops as coloured markers on a Baidu map, with a popup to step through them,
 * a name/address search box, counters for recommended and slid-down shops, and an optional overlay
 * of salesmen positions. onCreate builds the overlays and queues position and shop-loading
 * messages; background threads call the APIs and post results back to the handler, which chains
 * shop loading, recommendations and slid-down shops in that order. Shared state is the
 * server-ordered mShops, the marker list whose titles index into it, the popup's curShopIndex,
 * several static lists and Vars.mThisShop. Salesman markers are moved by push commands that arrive
 * through the listener registered on SSDApplication.
 */
package com.sm.ssd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.baidu.LocationUtil;
import com.sm.baidu.OverLayout;
import com.sm.bean.BossCountInfo;
import com.sm.bean.Shop;
import com.sm.enums.ShopState;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.http.response.YwyPosListResp;
import com.sm.http.response.data.YwyPos;
import com.sm.interfaces.IBasicInterface;
import com.sm.interfaces.IUserOverlay;
import com.sm.open.SDToast;
import com.sm.receiver.Audience;
import com.sm.receiver.Command;
import com.sm.receiver.JPushSendData;
import com.sm.receiver.Options;
import com.sm.search.MyArrayAdapter;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.util.AndroidUtil;
import com.sm.util.DateUtil;
import com.sm.util.ImageUtil;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BossShopsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static copy of the loaded shops that sortShops reorders by distance before it is passed to
	 * the shop list screen.
	 */
	public static ArrayList<Shop> mSortShops = null;
	/**
	 * Shops in server order; marker titles hold indexes into this list, so it must not be
	 * reordered.
	 */
	ArrayList<Shop> mShops;

	/**
	 * Request codes matched in onActivityResult.
	 */
	final int RCODE_ALLOT_SALEMAN = 1;
	final int RCODE_RECEVICE_RECOMMEND_SHOP = 2;

	/**
	 * Handler message codes; worker threads post these so that all UI work runs on the main
	 * thread.
	 */
	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	final int MSG_GET_BOSS_SHOP = 305;
	final int MSG_GET_BOSS_SHOP_OK = 306;
	final int MSG_GET_BOSS_RECOMMANDS = 307;
	final int MSG_GET_BOSS_RECOMMANDS_OK = 308;
	final int MSG_GET_BOSS_SLIDERDOWN = 309;
	final int MSG_GET_BOSS_SLIDERDOWN_OK = 310;
	final int MSG_GET_CURRENT_POSITION = 311;
	final int MSG_GET_CURRENT_POSITION_OK = 312;
	final int MSG_NOTIFY_SHOPS = 313;

	private APIs mApi = null;

	Dialog dlgWaitting = null;

	BMapManager mBMapMan = null;

	MapView mMapView = null;
	LocationClient mLocationClient = null;

	MapController mMapController = null;

	MyLocationOverlay myLocationOverlay = null;
	List<OverlayItem> overlayItems = null;
	int oItemSelectedIndex = -1;

	OverLayout overLayout;

	/**
	 * Last location fix, stored statically by snapMyPosition.
	 */
	public static BDLocation bdLocation = null;
	/**
	 * Last fix in microdegrees; stays null until the first fix, and sortShops does nothing while
	 * it is null.
	 */
	GeoPoint locGP;

	LocationData locData;

	PopupOverlay popOverlay;

	boolean isSortOk = false;

	PopupWindow popShop;
	View popShopView;

	AutoCompleteTextView searchView;

	TextView tv_shop_name, tv_shop_addr, tv_shop_index;
	ImageButton ib_shop_last, ib_shop_next;

	BossCountInfo mBossCountInfo;
	
	//业务员地图定位
	HttpHandler<String> httpHandler;
	OverLayout ywyOverLayout;
	/**
	 * Salesman markers built in the same order as ywyPosDatas; the location listener pairs them by
	 * index.
	 */
	List<OverlayItem> ywyOverlayItems;
	/**
	 * Salesmen positions from the server, refilled (not appended to) by requestYwyList.
	 */
	public static ArrayList<YwyPos> ywyPosDatas;
	SSDApplication.onReceviedLocationListener receviedLocationListener;
	/**
	 * Filled by ViewUtils.inject in onCreate, which must run before initYWYposition uses it.
	 */
	@ViewInject(R.id.rb_position) CheckBox ywyPosition;

	@SuppressLint("WrongViewCast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApi = new APIs();

		// The map manager is created and initialised before the layout holding the MapView is
		// inflated.
		mBMapMan = new BMapManager(getApplication());// 实例化百度地图管理员
		mBMapMan.init(null);// 初始化百度地图

		setContentView(R.layout.activity_boss_shops);
		// Injects annotated fields such as ywyPosition.
		ViewUtils.inject(this);

		mMapView = (MapView) findViewById(R.id.bmapView);

		// 禁用地图缩放控件
		mMapView.setBuiltInZoomControls(false);

		mMapController = mMapView.getController();// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController.setZoom(getResources().getInteger(R.integer.map_zoom_in));// 设置地图zoom级别

		((TextView) findViewById(R.id.iv_common_title)).setText("店铺列表");

		searchView = (AutoCompleteTextView) findViewById(R.id.ed_search);

		// Shop markers are added first, then the my-location overlay; initYWYposition adds the
		// salesman overlay last.
		initShopOverlay();// 初始化Overlay
		initLocOverlay();// 初始化当前位置OerLay

		creatPopShopInfo();

		// Location is requested after 200 ms and the shop chain starts after one second; the
		// handler then chains recommendations and slid-down shops.
		handler.sendEmptyMessageDelayed(MSG_GET_CURRENT_POSITION, 200);
		handler.sendEmptyMessageDelayed(MSG_GET_BOSS_SHOP, 1 * 1000);
		
		initYWYposition();
	}
	
	/**
	 * Adds the salesman overlay, registers the push location listener globally (cleared in
	 * onDestroy) and wires the checkbox that shows or hides salesmen markers.
	 */
	public void initYWYposition(){
		ywyOverLayout = new OverLayout(getResources().getDrawable(
				R.drawable.pos_icon), mMapView);
		mMapView.getOverlays().add(ywyOverLayout);
		
		receviedLocationListener = new SSDApplication.onReceviedLocationListener() {
			@Override
			public void onReceviedLocation(Command cmd) {
				// For an incoming command, finds the salesman whose phone equals the sender id,
				// stores the decoded position and moves and relabels the marker at the same index.
				int size = BossShopsActivity.ywyPosDatas.size();
				for(int i = 0;i<size;i++){
					YwyPos ywy = BossShopsActivity.ywyPosDatas.get(i);
					// 跳过固定的测试号码
					if(ywy.getTel().equals(cmd.getUserId())&&!ywy.getTel().equals("13000000000")){
						GeoPoint gp = JsonUtil.fromJson(cmd.getInfo(), GeoPoint.class);
						// The payload is in microdegrees; for example 39915000 / 1E6 gives 39.915
						// degrees.
						ywy.setLatitude(gp.getLatitudeE6()/1E6);
						ywy.setLongitude(gp.getLongitudeE6()/1E6);
						// Same index i as in ywyPosDatas, which holds because both lists are built
						// from that list in order.
						OverlayItem item = BossShopsActivity.this.ywyOverlayItems.get(i);
						item.setGeoPoint(new GeoPoint((int)(ywy.getLatitude()*1.E6),(int)(ywy.getLongitude()*1.E6)));
						View view = LayoutInflater.from(BossShopsActivity.this.instance).inflate(R.layout.ywy_position, null);
						TextView name = (TextView) view.findViewById(R.id.tv_ywy_name);
						TextView time = (TextView) view.findViewById(R.id.tv_ywy_time);
						LogUtils.d("收到地址->"+ywy.getName()+JsonUtil.fromJson(cmd.getInfo(), GeoPoint.class));
						name.setText(ywy.getName());
						time.setText(DateUtil.getCurrentDate("yyyy-MM-dd HH:mm"));
						item.setMarker(ImageUtil.view2Drawable(view));
						// Updates the marker only while the overlay holds items, that is while the
						// checkbox has them shown.
						if(BossShopsActivity.this.ywyOverLayout.size()>0){
							BossShopsActivity.this.ywyOverLayout.updateItem(item);
						}
						// Only the first matching salesman is updated.
						break;
					}
				}
				// The map is refreshed even when no salesman matched.
				BossShopsActivity.this.mMapView.refresh();
			}
		};
		SSDApplication.listener=receviedLocationListener;
		
		ywyPosition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When checked, cached positions are plotted at once as plain markers, then a
				// fresh list is requested that replaces them with labelled markers; when
				// unchecked, all salesman markers are removed.
				if(isChecked){
					if(BossShopsActivity.ywyPosDatas!=null&&BossShopsActivity.ywyPosDatas.size()>0){
						ywyOverlayItems = new ArrayList<OverlayItem>();
						for(YwyPos ywy:BossShopsActivity.ywyPosDatas){
							// Degrees to microdegrees; the cast truncates the fraction.
							GeoPoint gp = new GeoPoint((int)(ywy.getLatitude()*1.E6),(int)(ywy.getLongitude()*1.E6));
							OverlayItem item = new OverlayItem(gp, ywy.getTel(), ywy.getName());
							ywyOverlayItems.add(item);
						}
						ywyOverLayout.addItem(ywyOverlayItems);
					}
					requestYwyList();
				}else{
					ywyOverLayout.removeAll();
					mMapView.refresh();
				}
			}
		});
	}

	/**
	 * Builds the shop popup once; its previous and next buttons tap the neighbouring marker, which
	 * runs onTab and showShopInfo and so moves curShopIndex.
	 */
	private void creatPopShopInfo() {
		popShopView = LayoutInflater.from(this).inflate(R.layout.pop_shop,
				null);
		tv_shop_name = (TextView) popShopView.findViewById(R.id.tv_shop_name);
		tv_shop_addr = (TextView) popShopView.findViewById(R.id.tv_shop_addr);
		ib_shop_last = (ImageButton) popShopView
				.findViewById(R.id.ib_shop_last);
		tv_shop_index = (TextView) popShopView.findViewById(R.id.tv_shop_index);
		ib_shop_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the first marker.
				if ((curShopIndex - 1) >= 0) {
					overLayout.onTap(curShopIndex - 1);
				}
			}
		});

		ib_shop_next = (ImageButton) popShopView
				.findViewById(R.id.ib_shop_next);
		ib_shop_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the last marker; there is no wrap-around.
				if ((curShopIndex + 1) < overlayItems.size()) {
					overLayout.onTap(curShopIndex + 1);
				}
			}
		});

		popShop = new PopupWindow(BossShopsActivity.this);
		popShop.setOutsideTouchable(true);
		// Fully transparent background (colour 0), so only the inflated layout is visible.
		popShop.setBackgroundDrawable(new ColorDrawable(0));
		popShop.setContentView(popShopView);
	}

	/**
	 * Index in overlayItems (not in mShops) of the shop shown in the popup.
	 */
	int curShopIndex;

	/**
	 * When show is false the popup is only dismissed and shop and index are ignored, which is why
	 * callers may pass null and 0.
	 */
	private void showShopInfo(boolean show, Shop shop, int index) {
		if (popShop == null) {
			creatPopShopInfo();
		}

		if (show) {
			curShopIndex = index;

			tv_shop_name.setText(shop.getName());
			tv_shop_addr.setText(shop.getAddress());
			// Shown 1-based; for example, marker 2 of 10 reads "3/10".
			tv_shop_index.setText(curShopIndex + 1 + "/" + overlayItems.size());

			// Measure spec 0 is UNSPECIFIED, so the popup is sized to the content's natural width
			// and height.
			popShopView.measure(0, 0);

			popShop.setWidth(popShopView.getMeasuredWidth());
			popShop.setHeight(popShopView.getMeasuredHeight());

			if (popShop.isShowing()) {
				popShop.update();
			} else {
				// Centred on the map, then raised by half its height plus 13 px so its bottom edge
				// sits 13 px above the centre, where onTab animated the shop; a 100 px popup gets
				// a y offset of -63.
				popShop.showAtLocation(mMapView, Gravity.CENTER, 0, 0
						- popShopView.getMeasuredHeight() / 2 - 13);
			}

		} else {
			if (popShop.isShowing()) {
				popShop.dismiss();
			}
		}
	}

	/**
	 * Adds the overlay that draws the user's position; locData is filled later by snapMyPosition.
	 */
	private void initLocOverlay() {
		myLocationOverlay = new MyLocationOverlay(mMapView);
		mMapView.getOverlays().add(myLocationOverlay);

		locData = new LocationData();
	}

	/**
	 * Adds the shop marker overlay; a tap turns the marker index into a shop index through the
	 * marker title, because shops of unknown state have no marker and the two indexes can differ
	 * (if shop 1 is skipped, marker 1 has title "2").
	 */
	private void initShopOverlay() {
		overLayout = new OverLayout(
				getResources().getDrawable(R.drawable.icon_marka), mMapView);
		overLayout.setIUserOverlay(new IUserOverlay() {
			@Override
			public void onTab(int index) {
				OverlayItem oItem = overlayItems.get(index);
				int idx = Integer.parseInt(oItem.getTitle());
				Shop shop = mShops.get(idx);
				// Shop Y is latitude and X is longitude.
				GeoPoint pt = new GeoPoint((int) (shop.getY() * 1E6),
						(int) (shop.getX() * 1E6));
				mMapView.getController().animateTo(pt);

				// Current shop read by the info, phone and allot-result handlers.
				Vars.mThisShop = shop;

				showShopInfo(true, shop, index);
			}

			@Override
			public void onMapTab(int x, int y) {
				if (popOverlay != null) {
					popOverlay.hidePop();
				}
			}
		});
		mMapView.getOverlays().add(overLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After a successful allot, every shop with the current shop's id becomes NoOrders and the
		// markers are redrawn, turning its green marker blue.
		if (requestCode == RCODE_ALLOT_SALEMAN && resultCode == RESULT_OK) {
			String shopId = Vars.mThisShop.getId();
			for (int i = 0; i < mShops.size(); i++) {
				if (mShops.get(i).getId().equals(shopId)) {
					mShops.get(i).setState(ShopState.NoOrders);
				}
			}

			handler.sendEmptyMessage(MSG_NOTIFY_SHOPS);

		} else if (requestCode == RCODE_RECEVICE_RECOMMEND_SHOP
				&& resultCode == RESULT_OK) {
			handler.sendEmptyMessage(MSG_GET_BOSS_SHOP);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_my_loc:
			handler.sendEmptyMessage(MSG_GET_CURRENT_POSITION);
			break;

		case R.id.zoom_in:
			mMapView.getController().zoomIn();
			break;

		case R.id.zoom_out:
			mMapView.getController().zoomOut();
			break;

		case R.id.shopinfo_tuijian_receive:
			// Opens the recommendations screen only when there is at least one.
			if (Vars.mRecommendShops != null && Vars.mRecommendShops.size() > 0) {
				Vars.startActivityForResult(this, BossRecommendsActivity.class,
						null, null, RCODE_RECEVICE_RECOMMEND_SHOP);
			}
			break;

		case R.id.shopinfo_xiahua_look:
			if (Vars.mSliderShops != null && Vars.mSliderShops.size() > 0) {
				Vars.startActivity(this, BossSliderdownActivity.class);
			}
			break;

		case R.id.tv_shoplist:
			// Sorts by distance before handing the list over; without a fix the list keeps its
			// load order.
			if(mSortShops!=null&&!mSortShops.isEmpty()){
				sortShops();
				Vars.startActivity(this, BossShopListActivity.class,
						new String[] { "shops" }, new Object[] { mSortShops });
			}
			break;

		case R.id.tv_info:
			// Hides the popup and keyboard, then opens allotment for a shop without a salesman or
			// order history for any other state.
			showShopInfo(false, null, 0);

			AndroidUtil.hideSoftInput(searchView);

			switch (Vars.mThisShop.getState()) {
			case Unappropriated: // 无主店铺打开分配对话框
				Vars.startActivityForResult(BossShopsActivity.this,
						BossShopAllotActivity.class, null, null,
						RCODE_ALLOT_SALEMAN);
				break;
			default:
				Vars.startActivity(BossShopsActivity.this,
						BossOrderHistoryActivity.class);
				break;
			}
			break;

		case R.id.ib_shop_tel:
			// ACTION_CALL dials the current shop's number directly.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ Vars.mThisShop.getTel()));
			startActivity(intent);
			break;

		case R.id.iv_common_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Loads the boss's shops on a new thread; the callbacks post messages, success replacing
	 * mShops and continuing the chain, and any other result or exception showing a toast.
	 */
	private void GetBossAllShops(final String userid) {
		new Thread() {
			// 显示进度条
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getShops_Boss(userid, new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							mShops = (ArrayList<Shop>) svrMsg;

							// A separate list so that sorting never reorders mShops, on whose
							// order marker titles depend.
							mSortShops = new ArrayList<Shop>();
							mSortShops.addAll(mShops);
							handler.sendEmptyMessage(MSG_GET_BOSS_SHOP_OK);
						} else {
							handler.sendMessage(Vars.nMessage(
									MSG_DisplayMessage, "msg", "暂无老板所辖店铺信息"));
						}

					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,
								"msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						// Closes the progress dialog opened at the start of the request.
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}

		}.start();
	}
	
	/**
	 * Stores each shop's straight-line distance from the last fix in metres via setSenquence,
	 * truncated to int (1234.7 m becomes 1234), then sorts by Shop's natural ordering.
	 */
	public void sortShops(){
		if(locGP!=null){
			int size = mSortShops.size();
			for(int i = 0;i<size;i++){
				GeoPoint geoPoint = new GeoPoint((int) (mSortShops.get(i).getY() * 1E6),(int) (mSortShops.get(i).getX() * 1E6));
				double range = DistanceUtil.getDistance(locGP, geoPoint);
				mSortShops.get(i).setSenquence((int)range);
			}
			Collections.sort(mSortShops);
		}
	}

	/**
	 * On success stores recommended shops and posts the OK message; on any result it queues the
	 * slid-down fetch 200 ms later.
	 */
	private void GetBossRecommends(final String userid) {
		new Thread() {
			// 显示进度条
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getRecommendProducts_Boss(userid, new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							Vars.mRecommendShops = (ArrayList<Shop>) svrMsg;
							handler.sendEmptyMessage(MSG_GET_BOSS_RECOMMANDS_OK);
						}

						handler.sendEmptyMessageDelayed(
								MSG_GET_BOSS_SLIDERDOWN, 200);
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,
								"msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}

		}.start();
	}

	/**
	 * On success stores slid-down shops and posts the OK message; other result codes post nothing,
	 * so the panel stays as it was.
	 */
	private void GetSliderdownShops(final String userid) {
		new Thread() {
			// 显示进度条
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getSliderDownShops_Boss(userid, new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							Vars.mSliderShops = (ArrayList<Shop>) svrMsg;
							handler.sendEmptyMessage(MSG_GET_BOSS_SLIDERDOWN_OK);
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,
								"msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}

		}.start();
	}

	/**
	 * Builds one marker per shop of known state, red for HaveOrders, blue for NoOrders and green
	 * for Unappropriated, with the shop's list index as the title; other states are skipped.
	 */
	private void makeOverlayout(ArrayList<Shop> shops) {
		overlayItems = new ArrayList<OverlayItem>();
		for (int i = 0; i < shops.size(); i++) {
			Shop shop = shops.get(i);

			GeoPoint pt = new GeoPoint((int) (shop.getY() * 1E6),
					(int) (shop.getX() * 1E6));

			// The title is later parsed by onTab and compared by searchShop.
			OverlayItem item = new OverlayItem(pt, Integer.toString(i), "");

			Drawable marker = null;
			if (shop.getState() == ShopState.HaveOrders) {
				marker = getResources().getDrawable(R.drawable.gps_red);
			} else if (shop.getState() == ShopState.NoOrders) {
				marker = getResources().getDrawable(R.drawable.gps_blue);
			} else if (shop.getState() == ShopState.Unappropriated) {
				marker = getResources().getDrawable(R.drawable.gps_green);
			} else {
				continue;
			}

			item.setMarker(marker);

			overlayItems.add(item);
		}
		// Replaces rather than appends, so redrawing after a state change does not duplicate
		// markers.
		overLayout.removeAll();
		overLayout.addItem(overlayItems);
		mMapView.refresh();
	}

	/**
	 * Writes the boss statistics (income, sales, credit and returns, each with its comparison
	 * text) into the summary views.
	 */
	private void makeViewValues(BossCountInfo bossCountInfo) {
		((TextView) findViewById(R.id.tv_today_earn)).setText(bossCountInfo
				.getIncomeToday());// 今日收益
		((TextView) findViewById(R.id.tv_today_earn_discri))
				.setText("比上周日平均值" + bossCountInfo.getIncomeRate() + " 本月收益"
						+ bossCountInfo.getIncomeMonth());// 今日收益比较

		((TextView) findViewById(R.id.tv_today_xiaoshoue)).setText(bossCountInfo
				.getSaleToday());// 今日销售额
		((TextView) findViewById(R.id.tv_today_xiaoshoue_discri))
				.setText("比上周日平均值 " + bossCountInfo.getSaleRate()
						+ " 本月销售额" + bossCountInfo.getSaleMoth());// 今日销售额比较

		((TextView) findViewById(R.id.tv_yesterday_sz)).setText(bossCountInfo
				.getCreditYesterday());// 昨日赊账
		((TextView) findViewById(R.id.tv_yesterday_sz_discri))
				.setText("距离预警值还有" + bossCountInfo.getCreditDValue());

		((TextView) findViewById(R.id.tv_yesterday_th)).setText(bossCountInfo
				.getReturnYesterday());// 昨日退货
		((TextView) findViewById(R.id.tv_yesterday_th_discri))
				.setText("比上周日平均值 " + bossCountInfo.getReturnRate()
						+ " 本月累计退货" + bossCountInfo.getReturnMonth());
	}

	/**
	 * Keeps the fix statically, copies it into locData for the my-location overlay, stores locGP
	 * for distance sorting and centres the map on it; 31.23 degrees becomes 31230000.
	 */
	private void snapMyPosition(BDLocation location) {
		bdLocation = location;

		locData.latitude = location.getLatitude();
		locData.longitude = location.getLongitude();
		locData.accuracy = location.getRadius();
		locData.direction = location.getDirection();

		locGP = new GeoPoint((int) (locData.latitude * 1E6),
				(int) (locData.longitude * 1E6));

		myLocationOverlay.setData(locData);

		mMapView.getController().animateTo(
				new GeoPoint((int) (locData.latitude * 1E6),
						(int) (locData.longitude * 1E6)));
	}

	// 根据输入的店铺信息搜索店铺
	private void searchShop(String shopname) {
		// Null or empty input is ignored.
		if (TextUtils.isEmpty(shopname)) {
			return;
		}

		searchView.clearFocus();

		String addr = null;
		// Dropdown entries are "name,address"; splitting at the last comma keeps commas in names,
		// so "A,B,Road 1" gives name "A,B" and address "Road 1".
		if (shopname.contains(",")) {
			addr = shopname.substring(shopname.lastIndexOf(",") + 1,
					shopname.length());
			shopname = shopname.substring(0, shopname.lastIndexOf(","));
		}

		Shop searchedShop = null;
		int index = -1;
		// First shop whose name matches, and whose address matches when one was given, wins.
		for (int i = 0; i < mShops.size(); i++) {
			boolean hasAddr = false;
			if (addr != null) {
				if (mShops.get(i).getAddress().equals(addr)) {
					hasAddr = true;
				}
			} else {
				hasAddr = true;
			}

			if (mShops.get(i).getName().equals(shopname) && hasAddr) {

				searchedShop = mShops.get(i);
				index = i;

				break;
			}
		}

		if (searchedShop != null) {
			// Shops of unknown state have no marker; a marker's title holds its shop's index.
			for (int i = 0; i < overlayItems.size(); i++) {
				// Tapping the matching marker runs onTab, which centres the map and opens the
				// popup; a shop without a marker is still made current below.
				if (overlayItems.get(i).getTitle().equals(Integer.toString(index))) {
					overLayout.onTap(i);
				}
			}
			Vars.mThisShop = searchedShop;

			AndroidUtil.hideSoftInput(searchView);
		} else {
			handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg",
					"无此店铺信息"));
		}
	}
	
	//请求当前在线业务员的位置
	private void requestYwyList(){
		// Created on first use so later code always has a list to fill.
		if(ywyPosDatas==null){
			ywyPosDatas = new ArrayList<YwyPos>();
		}
		httpHandler = ApiMgr.getYwyPosList(new ICallBack() {
			@Override
			public void onStart() {
				SDToast.makeText(instance, "正在请求业务员位置,请稍等片刻!", Toast.LENGTH_LONG);
			}
			@Override
			public void onSuccess(String result) {
				BaseResp temp = JsonUtil.fromJson(result, BaseResp.class);
				// Res 1 marks success; the list is cleared and refilled from the same JSON.
				if(temp.getRes()==1){
					BossShopsActivity.ywyPosDatas.clear();
					YwyPosListResp resp = JsonUtil.fromJson(result, YwyPosListResp.class);
					BossShopsActivity.ywyPosDatas.addAll(resp.getInfo());
					
					//动态加点
					if(BossShopsActivity.this.ywyPosition.isChecked()){
						ywyOverLayout.removeAll();
						ywyOverlayItems = new ArrayList<OverlayItem>();
						for(YwyPos ywy:BossShopsActivity.ywyPosDatas){
							GeoPoint gp = new GeoPoint((int)(ywy.getLatitude()*1.E6),(int)(ywy.getLongitude()*1.E6));
							OverlayItem item = new OverlayItem(gp, ywy.getTel(), ywy.getName());
							View view = LayoutInflater.from(BossShopsActivity.this.instance).inflate(R.layout.ywy_position, null);
							TextView name = (TextView) view.findViewById(R.id.tv_ywy_name);
							name.setText(ywy.getName()+"\n"+ywy.getTime());
							item.setMarker(ImageUtil.view2Drawable(view));
							ywyOverlayItems.add(item);
						}
						ywyOverLayout.addItem(ywyOverlayItems);
						mMapView.refresh();
						
						// Then asks the listed salesmen to report their positions; replies arrive
						// through the registered location listener.
						refreshYwyPos();
					}
				}
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.e("onFailure", exception);
			}
			@Override
			public void onFinish() {
				// Cleared so onDestroy does not stop a finished request.
				httpHandler = null;
			}
		});
	}
	
	/***
	* 功能描述：刷新当前业务员位置
	*/
	void refreshYwyPos(){
		// Builds a push payload whose audience aliases are the salesmen's phone numbers and whose
		// message is a JSON Command with id 3 and the boss's phone as sender, with options time
		// 3600 (60 × 60) and platform "all", and sends it through SSDApplication.
		JPushSendData data = new JPushSendData();
		Audience audience = new Audience();
		for(YwyPos ywy:ywyPosDatas){
			audience.getAlias().add(ywy.getTel());
			LogUtils.d("获取->"+ywy.getTel());
		}
		com.sm.receiver.Message msg = new com.sm.receiver.Message();
		Command cmd = new Command();
		cmd.setId(3);
		cmd.setUserId(SSDApplication.mBOSS.getTel());
		msg.setMsg_content(JsonUtil.toJson(cmd));
		Options options = new Options();
		options.setTime(60 * 60);
		
		data.setOptions(options);
		data.setPlatform("all");
		data.setAudience(audience);
		data.setMessage(msg);
		String send = JsonUtil.toJson(data);
		SSDApplication.sendJpushData(send);
	}

	/***
	 * 处理消息
	 */
	private Handler handler = new Handler() {
		// The handler is created with the activity, so messages from worker threads are handled on
		// the main thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress: // 打开进度条
				if (instance != null) {
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;

			case MSG_Close_Progress: // 关闭进度条
				// Nothing to close if no dialog was opened or the activity is gone.
				if (dlgWaitting == null || instance == null) {
					break;
				}

				dlgWaitting.cancel();
				break;

			case MSG_DisplayMessage: // 显示提示信息
				String toastStr = msg.getData().getString("msg");
				SDToast.makeText(BossShopsActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;

			case MSG_GET_BOSS_SHOP:
				// The recommend panel is hidden during reload and shown again in RECOMMANDS_OK
				// only if there are recommendations.
				findViewById(R.id.pnl_tuijian).setVisibility(View.GONE);
				GetBossAllShops(SSDApplication.mBOSS.getId());
				break;

			case MSG_GET_BOSS_SHOP_OK:
				makeOverlayout(mShops);

				ArrayList<String> list = new ArrayList<String>();
				// Entries use the "name,address" form that searchShop splits.
				for (Shop shop : mShops) {
					list.add(shop.getName() + "," + shop.getAddress());
				}

				MyArrayAdapter<String> adapter = new MyArrayAdapter<String>(
						BossShopsActivity.this, R.layout.search_item, list);
				searchView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Searches with the field text, which holds the chosen entry after
								// selection.
								searchShop(searchView.getText().toString());
							}
						});
				searchView.setAdapter(adapter);

				handler.sendEmptyMessageDelayed(MSG_GET_BOSS_RECOMMANDS, 200);
				break;

			case MSG_GET_BOSS_RECOMMANDS:
				// Recommendations are computed locally: shops that are recommended and not yet
				// accepted.
				Vars.mRecommendShops = new ArrayList<Shop>();
				for (int i = 0; i < mShops.size(); i++) {
					if (!mShops.get(i).isAccpeted()
							&& mShops.get(i).isRecommended()) {
						Vars.mRecommendShops.add(mShops.get(i));
					}
				}

				handler.sendEmptyMessage(MSG_GET_BOSS_RECOMMANDS_OK);
				break;

			case MSG_GET_BOSS_RECOMMANDS_OK:
				int recommandCount = Vars.mRecommendShops.size();
				if (recommandCount > 0) {
					String recommandsCount = Integer.toString(recommandCount);
					((TextView) findViewById(R.id.tv_shopinfo_tuijian))
							.setText(recommandsCount);

					findViewById(R.id.pnl_tuijian).setVisibility(View.VISIBLE);
				}

				// Continues the chain with the slid-down fetch.
				handler.sendEmptyMessage(MSG_GET_BOSS_SLIDERDOWN);
				break;

			case MSG_GET_BOSS_SLIDERDOWN:
				GetSliderdownShops(SSDApplication.mBOSS.getId());
				break;

			case MSG_GET_BOSS_SLIDERDOWN_OK:
				// The slid-down panel is shown even when the count is zero.
				String sliderCount = Integer.toString(Vars.mSliderShops.size());
				((TextView) findViewById(R.id.shopinfo_xiahua))
						.setText(sliderCount);

				findViewById(R.id.pnl_xiahua).setVisibility(View.VISIBLE);
				break;

			case MSG_GET_CURRENT_POSITION:

				// Asynchronous; the fix is delivered to snapMyPosition.
				LocationUtil util = new LocationUtil(instance);
				util.requestLocation(new LocationUtil.AddressListener() {
					@Override
					public void onReciveAddress(BDLocation location) {
						snapMyPosition(location);
					}
				});

				break;

			case MSG_NOTIFY_SHOPS:
				makeOverlayout(mShops);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Unregisters the push listener before tearing down the map and manager and stopping any
		// pending salesman request.
		SSDApplication.listener = null;
		mMapView.destroy();

		if (this.mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		
		if(httpHandler!=null) httpHandler.stop();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Forwards pause and resume to the map view and stops or starts the map manager while it
		// exists.
		mMapView.onPause();
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}
}
