/*
 * Shows where one user went on a chosen day: it loads that day's track points from the server on a
 * worker thread and draws them on a Baidu map as a red polyline with numbered markers, and lists
 * them in a side drawer. Work crosses back to the UI through a single Handler that shows or hides
 * the wait dialog, shows toasts, starts a load and redraws. mTrackPoints is shared by the adapter,
 * the overlays and the shop bubble, so index i means the same stop in every view. Day buttons move
 * mDateTimeSelected by whole days and then ask the handler to reload.
 */
package com.sm.ssd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.sm.adapter.BossTrackAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.baidu.LocationUtil;
import com.sm.baidu.OverLayout;
import com.sm.bean.Shop;
import com.sm.bean.TrackPoint;
import com.sm.interfaces.IBasicInterface;
import com.sm.interfaces.IUserOverlay;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.util.ImageUtil;

import java.util.ArrayList;

/**
 * 业务员足迹
 */
public class BossTrackActivity extends BaseActivity implements View.OnClickListener {
	/** 一天的毫秒数*/
	final int MILLIS_OF_A_DAY = 1000*60*60*24;
	/**
	 * Message codes the handler switches on; each value is distinct, so every message goes to
	 * exactly one case.
	 */
	final int MSG_Open_Progress = 0x1181;
    final int MSG_Close_Progress = 0x0119;
    final int MSG_DisplayMessage = 0x0130;
    final int MSG_GET_TRACK_POINTS = 0x0131;
    final int MSG_GET_TRACK_POINTS_OK = 0x0132;
    final int MSG_NO_TRACKLINE_AT_SELECTED_DAY = 0x0133;
    private APIs mApi = null;
    private Handler handler;
    /**
     * Only the most recently opened wait dialog is kept here, so the open case must cancel any old
     * one before replacing it.
     */
    Dialog dlgWaitting = null;
    
    BMapManager mBMapMan = null;
	MapView mMapView = null;
	MapController mMapController = null;
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled in place, never
	 * reassigned, and notifyDataSetChanged is enough to refresh the drawer.
	 */
	ArrayList<TrackPoint> mTrackPoints = null;
	DrawerLayout drawerLayout;
	ListView lv_time;
	BossTrackAdapter adapter;
	//选中指定日期
	String mUserId;
	String mUserName;
	/**
	 * Epoch milliseconds that keep the time of day of the first reading; stepping adds or
	 * subtracts exactly MILLIS_OF_A_DAY.
	 */
	long mDateTimeSelected;
	TextView tv_action;
	/**
	 * Built with one item per track point in the same order, so a marker index is also a
	 * track-point index.
	 */
	ArrayList<OverlayItem> mOverlayItems;
	GraphicsOverlay graphicsOverlay;
	OverLayout overLayout;

	PopupOverlay popOverlay;
	View popShopView;
	TextView tv_shop_name;
	TextView tv_shop_addr;
	TextView tv_shop_starttime;
	TextView tv_shop_index;
	ImageButton ib_shop_last;
	ImageButton ib_shop_next;
	PopupWindow popShop;
	/**
	 * Index of the stop shown in the bubble; the previous and next buttons step from it.
	 */
	int curShopIndex;
	
	@SuppressLint("HandlerLeak")
	@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// The map manager is created and initialised before the layout holding the MapView is
	// inflated.
	mBMapMan = new BMapManager(getApplication());     
    mBMapMan.init(null); 
	setContentView(R.layout.activity_boss_track);
	mMapView = (MapView) findViewById(R.id.bmapView);
	mMapController = mMapView.getController();//获取到mapController的控制权
	mMapController.setZoom(getResources().getInteger(R.integer.map_zoom_in)-1);
	//定位校准地图
	new LocationUtil(instance).requestLocation(new LocationUtil.AddressListener() {
		@Override
		public void onReciveAddress(BDLocation location) {
			// Converts degrees to the integer microdegrees GeoPoint takes, for example 31.2304
			// becomes 31230400.
			GeoPoint mGeoPoint = new GeoPoint((int) (location.getLatitude()* 1E6),(int) (location.getLongitude()* 1E6));
			mMapController.animateTo(mGeoPoint);//设置地图中心点
		}
	});
	
	mApi = new APIs();	
	mUserId = getIntent().getStringExtra("userid");
	mUserName = getIntent().getStringExtra("username");
	((TextView)findViewById(R.id.iv_common_title)).setText(mUserName+"行动轨迹");
	mDateTimeSelected = System.currentTimeMillis();
	// A zero offset only writes today's date into the label; the returned value is not needed
	// here.
	setNewDateSelected(mDateTimeSelected, 0);
	initOverLay();
	
	tv_action = (TextView)findViewById(R.id.tv_action);
	tv_action.setText("列表");
	drawerLayout = (DrawerLayout)findViewById(R.id.drawLayout);
	lv_time = (ListView)findViewById(R.id.lv_time);
	mTrackPoints = new ArrayList<TrackPoint>();
	adapter = new BossTrackAdapter(instance, mTrackPoints);
	lv_time.setAdapter(adapter);
	lv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// The tapped row's position indexes mTrackPoints directly; the shop built from it goes
			// into Vars.mThisShop before the order-history screen starts.
			TrackPoint track = mTrackPoints.get(position);
			Shop shop = new Shop();
			shop.setId(track.getShopid());
			shop.setName(track.getShopname());
			shop.setAddress(track.getAddress());
			shop.setBossname(track.getBoss());
			shop.setTel(track.getTel());
			shop.setX(track.getX());
			shop.setY(track.getY());
			shop.setYwy(mUserName);
			Vars.mThisShop = shop;
			Vars.startActivity(BossTrackActivity.this,BossOrderHistoryActivity.class);
		}
	});
	//消息处理
	handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_Close_Progress:
            	if(dlgWaitting!=null && instance!=null){
            		dlgWaitting.cancel();
            	}
            	break;
            case MSG_Open_Progress:	
            	if(instance!=null){
            		// A load started while another runs replaces that one's dialog, so it is closed first.
            		if(dlgWaitting!=null){
            			dlgWaitting.cancel();
            		}
            		dlgWaitting = new Dialog(instance,R.style.dialog_transfer);
            		dlgWaitting.setContentView(R.layout.dlg_waitting);
            		dlgWaitting.show();
            	}
                break;
            case MSG_DisplayMessage:
                Bundle data = msg.getData();
                String toastStr = data.getString("msg");
                SDToast.makeText(BossTrackActivity.this, toastStr, Toast.LENGTH_SHORT);
                break;
            case MSG_GET_TRACK_POINTS:{
            	    //得到当前列表选中的日期
            	    String date = Vars.getCurrentDateTime( Long.parseLong(msg.getData().getString("date")),"yyyy-MM-dd");
                    getTrackPoints(mUserId,date);
                    break;
            }
            case MSG_GET_TRACK_POINTS_OK:
            	// The drawer is unlocked only when there is data, so the list can be opened.
            	drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            	adapter.notifyDataSetChanged();
            	makeTrackLines(mMapView,mTrackPoints);
            	break;
            case MSG_NO_TRACKLINE_AT_SELECTED_DAY:
            	adapter.notifyDataSetChanged();
            	// With no points the drawer is locked shut, and both overlays are cleared so the
            	// previous day's track is not left on the map.
            	drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            	if(overLayout!=null && overLayout.getAllItem().size()>0){
            		overLayout.removeAll();
    			}
            	if(graphicsOverlay!=null && graphicsOverlay.getAllGraphics().size()>0){
            		graphicsOverlay.removeAll();
            	}
            	tv_action.setVisibility(View.GONE);
            	mMapView.refresh();
            	break;
            }

        }
    };
    // The first load is posted 200 ms later instead of being run straight from onCreate.
    handler.sendMessageDelayed(Vars.nMessage(MSG_GET_TRACK_POINTS,"date",Long.toString(mDateTimeSelected)),200);
}

/**
 * 地图覆盖物
 */
private void initOverLay() {
	// The line overlay is added before the marker overlay and both stay attached for the
	// activity's lifetime; later loads only replace their contents.
	graphicsOverlay = new GraphicsOverlay(mMapView);//行动轨迹
	mMapView.getOverlays().add(graphicsOverlay);
	overLayout = new OverLayout(getResources().getDrawable(R.drawable.icon_marka), mMapView);//覆盖物
	overLayout.setIUserOverlay(new IUserOverlay() {
		@Override
		public void onTab(int index) {
			 // The tap index is used for both mOverlayItems and mTrackPoints, which relies on
			 // makeTrackLines building the markers in list order.
			 OverlayItem item = mOverlayItems.get(index);
			 TrackPoint track = mTrackPoints.get(index);
			 // Track points store latitude in Y and longitude in X.
			 GeoPoint pt =  new GeoPoint((int) (track.getY()* 1E6),(int) (track.getX() * 1E6));
			 mMapView.getController().animateTo(pt);
			 //显示当点的信息
			 Shop shop = new Shop();
			 shop.setId(track.getShopid());
			 shop.setName(track.getShopname());
			 shop.setAddress(track.getAddress());
			 shop.setBossname(track.getBoss());
			 shop.setTel(track.getTel());
			 shop.setX(track.getX());
			 shop.setY(track.getY());
			 shop.setYwy(mUserName);
			 Vars.mThisShop = shop;
			 showShopInfo(true,track,index);
		}

		@Override
		public void onMapTab(int x, int y) {
			if(popOverlay!=null){
				popOverlay.hidePop();
			}
		}
	});
	mMapView.getOverlays().add(overLayout);//覆盖物
}

/**
 * 顶部popWindow覆盖物
 */
private void creatPopShopInfo() {
	  popShopView = LayoutInflater.from(this).inflate(R.layout.pop_shop, null);
      tv_shop_name = (TextView)popShopView.findViewById(R.id.tv_shop_name);//店名
      tv_shop_addr = (TextView)popShopView.findViewById(R.id.tv_shop_addr);//地址
      tv_shop_starttime = (TextView)popShopView.findViewById(R.id.tv_shop_starttime);//进店时间
      tv_shop_starttime.setVisibility(View.VISIBLE);
      ib_shop_last = (ImageButton)popShopView.findViewById(R.id.ib_shop_last);
      tv_shop_index = (TextView)popShopView.findViewById(R.id.tv_shop_index);
      ib_shop_last.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Wraps around: with 5 stops, pressing previous at index 0 taps index 4, and next at
			// index 4 taps index 0.
			if(curShopIndex-1>=0){
			 overLayout.onTap(curShopIndex-1);//触发覆盖物的点击事件
			}else{
			 overLayout.onTap(mTrackPoints.size()-1);
			}
		}
	});
      ib_shop_next = (ImageButton)popShopView.findViewById(R.id.ib_shop_next);
      ib_shop_next.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(curShopIndex+1<mTrackPoints.size()){
			 overLayout.onTap(curShopIndex+1);
			}else{
			 overLayout.onTap(0);
			}
		}
	});
      popShop = new PopupWindow(BossTrackActivity.this);
      popShop.setOutsideTouchable(true);
      // A transparent background, which PopupWindow needs before outside touches can dismiss it.
      popShop.setBackgroundDrawable(new ColorDrawable(0));
      popShop.setContentView(popShopView);
}
/**
 * 显示店铺气泡
 * 
 * @param show
 * @param track
 * @param index
 */
private void showShopInfo(boolean show,TrackPoint track,int index) {
	// The bubble views are built on first use and then reused for every later stop.
	if(popShop==null){
		creatPopShopInfo();
	}
	if (show) {
		curShopIndex = index;
		 tv_shop_name.setText(track.getShopname());
		 tv_shop_addr.setText(track.getAddress());
	     tv_shop_starttime.setText("进店    "+track.getStartTime());
		 // One-based position over the total, for example index 2 of 7 stops reads "3/7".
		 tv_shop_index.setText((curShopIndex+1)+"/"+mTrackPoints.size());
		 // Measuring with 0, 0 (an unspecified spec) gives the content's natural size, which is
		 // then used as the window size.
		 popShopView.measure(0, 0);
		 popShop.setWidth(popShopView.getMeasuredWidth());  
		 popShop.setHeight(popShopView.getMeasuredHeight()); 
		 if(popShop.isShowing()){
			  popShop.update();
		 }else{
			  // Lifts the bubble above the map centre where the stop was animated to; a 200 px
			  // tall bubble gets y = -100 - 13 = -113.
			  popShop.showAtLocation(mMapView, Gravity.CENTER, 0, 0-popShopView.getMeasuredHeight()/2-13);
		 }
	} else {
		if(popShop.isShowing()){
			popShop.dismiss();
		}
	}
}

@Override
public void onClick(View v) {
	long selectedTimeMillis;
	int selectedDate;
	int today;
	switch (v.getId()) {
	case R.id.tv_pre://前一天
		mDateTimeSelected = setNewDateSelected(mDateTimeSelected, -(MILLIS_OF_A_DAY));
		handler.sendMessage(Vars.nMessage(MSG_GET_TRACK_POINTS,"date",Long.toString(mDateTimeSelected))); 
		// Any earlier day has a following day, so the next button becomes usable again.
		findViewById(R.id.tv_next).setVisibility(View.VISIBLE);
		break;
	case R.id.tv_next:
		selectedTimeMillis = mDateTimeSelected;//当前选中的日期
		// yyyyMMdd strings parsed as integers compare in calendar order.
		selectedDate= Integer.parseInt(Vars.getCurrentDateTime( selectedTimeMillis,"yyyyMMdd"));//得到当前选中的日期整数
		today = Integer.parseInt(Vars.getCurrentDateTime(System.currentTimeMillis(),"yyyyMMdd"));//得到当前日期的整数
		if (selectedDate < today) {
		  mDateTimeSelected = setNewDateSelected(mDateTimeSelected, MILLIS_OF_A_DAY);
		  handler.sendMessage(Vars.nMessage(MSG_GET_TRACK_POINTS,"date",Long.toString(mDateTimeSelected))); 
		  // Here the old day is already below today, so this holds only when it was exactly one
		  // below today's integer; that is taken as the step reaching today, and next is hidden.
		  if (selectedDate >= today - 1) {
              	v.setVisibility(View.INVISIBLE);
		  }
		} 
		break;
	case R.id.tv_info:
		Vars.startActivity(BossTrackActivity.this,BossOrderHistoryActivity.class);
		break;
	case R.id.iv_common_back:
		finish();
		break;
	case R.id.tv_action:
		drawerLayout.openDrawer(Gravity.RIGHT);
		break;
	default:
		break;
	}
}
/**
 * 得到指定日期指定业务员的足迹
 * 
 * @param userid
 * @param date
 */
private void getTrackPoints(final String userid, final String date) {
	new Thread() {
		public void run() {
			// Posted from the worker thread, so the dialog is opened on the main thread.
			handler.sendEmptyMessage(MSG_Open_Progress);
			mApi.getTrackPoints_BOSS(userid, date, new IBasicInterface() {

				@Override
				public void onRequestFinish(int resultCode, Object svrMsg) {
					// The list is emptied on every finished request, so a failure leaves no stale
					// stops from the previous day.
					mTrackPoints.clear();
					if (resultCode == APIAnalysis.RESULT_OK) {
					    ArrayList<TrackPoint> temp = (ArrayList<TrackPoint>)svrMsg;
					    mTrackPoints.addAll(temp);
					    handler.sendEmptyMessage(MSG_GET_TRACK_POINTS_OK);
					} else {//暂无当天该业务员的足迹信息
						// A failure both clears the map and drawer and shows a toast.
						handler.sendEmptyMessage(MSG_NO_TRACKLINE_AT_SELECTED_DAY);
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,"msg","暂无店当前业务员的足迹信息"));
					}
				}

				@Override
				public void onRequestException(Exception exception) {
					handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,"msg",exception.toString()));
				}

				@Override
				public void onRequestFinally() {
					// Runs after success or exception, so the wait dialog is closed in either
					// case.
					handler.sendEmptyMessage(MSG_Close_Progress);
				}

			});
		};
	}.start();
}

/**
 * 根据店铺列表画坐标线
 * @param map
 * @param trackPoints
 */
private void makeTrackLines(MapView map, ArrayList<TrackPoint> trackPoints) {
	int pSize = trackPoints.size();//大于0时
	// An empty day takes the else branch, which clears the overlays without drawing anything.
	if(pSize>0){
		tv_action.setVisibility(View.VISIBLE);
	    Geometry lineGeometry = new Geometry();//行动轨迹线
	    GeoPoint[] points = new GeoPoint[pSize];
	    mOverlayItems = new ArrayList<OverlayItem>();//覆盖物
        for (int i = 0; i < pSize; i++) {
        	TrackPoint trackPt = trackPoints.get(i);
			GeoPoint pt = new GeoPoint((int) (trackPt.getY()* 1E6),(int) (trackPt.getX() * 1E6));
			points[i] = pt;
			// The item title is the zero-based index, while the marker text shows the one-based
			// stop number.
			OverlayItem item = new OverlayItem(pt, i+"","");
			TextView tv = (TextView) LayoutInflater.from(instance).inflate(R.layout.boss_trake_view, null).findViewById(R.id.tv_trake);
			tv.setText(""+(i+1));
			// Each marker image is the inflated label view rendered to a drawable.
			Drawable d = ImageUtil.view2Drawable(tv);
			item.setMarker(d);
			mOverlayItems.add(item);
		}
        lineGeometry.setPolyLine(points);    
        Symbol lineSymbol = new Symbol();
        Symbol.Color lineColor = lineSymbol.new Color();
        lineColor.red = 255;
        lineColor.green = 0;
        lineColor.blue = 0;
        lineColor.alpha = 255;
        // Opaque red (255, 0, 0, alpha 255), line width 4.
        lineSymbol.setLineSymbol(lineColor, 4);
        Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
        // Old contents are removed before the new line and markers are set, so only the selected
        // day is shown.
        graphicsOverlay.removeAll();
        graphicsOverlay.setData(lineGraphic);
        overLayout.removeAll();//移除所有的覆盖物
        overLayout.addItem(mOverlayItems);//填充覆盖物
        mMapView.refresh();
        // Centres on the middle stop: with 5 points pSize/2 is 2, and with 4 points it is also 2.
        mMapView.getController().animateTo(points[pSize/2]);//将中心点定在行动轨迹的中间位置
	}else{
		tv_action.setVisibility(View.GONE);
		graphicsOverlay.removeAll();
		overLayout.removeAll();//移除所有的覆盖物
        mMapView.refresh();
	}
   
}
/**
 * 创建弹出搜索结果的气泡View
 * @param shop
 * @return
 */
private View makePopview(Shop shop) {
	// Builds a bubble view from the pop_shop_oprations layout showing the shop's name and address.
	View view = Vars.getAPPLayout(this, R.layout.pop_shop_oprations);
	TextView tv = (TextView)view.findViewById(R.id.tv_info);
	tv.setText("店名："+shop.getName()+"\n\n地址："+shop.getAddress());
	return view;
}

/**
 * 弹出气泡View
 * @param geoPoint
 * @param mapView
 * @param popView
 * @return
 */
private PopupOverlay popLayout(GeoPoint geoPoint, MapView mapView,View popView) {
	PopupOverlay popOverlay = new PopupOverlay(mapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int arg0) {}
	  	});
	  // Shows the view at the given point with an offset of 30 and returns the overlay so the
	  // caller can keep it.
	  popOverlay.showPopup(popView, geoPoint, 30);
	  return popOverlay;
}
/**
 * 以毫秒设置新的日期
 * @param timeMillis
 * @param addMillis
 * @return
 */
private long setNewDateSelected(long timeMillis,long addMillis) {
	  // The caller must store the returned value; this method only computes the sum and updates
	  // the date label.
	  long l = timeMillis+addMillis;
	  TextView tvDateTime = (TextView) findViewById(R.id.tv_dt);
	  tvDateTime.setText(Vars.getCurrentDateTime(l,"　yyyy年MM月dd日"));
	  return l;
}

@Override
protected void onDestroy() {
	// The map view is destroyed before the manager, and the field is nulled so the manager is not
	// destroyed twice.
	mMapView.destroy();
	if (mBMapMan != null) {
		mBMapMan.destroy();
		mBMapMan = null;
	}
	super.onDestroy();
}
}
