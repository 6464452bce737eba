/*
 * Base for Baidu map screens. onCreate builds and initialises the BMapManager right after the
 * superclass. The pause, resume and destroy callbacks pass to the MapView and the manager before
 * reaching the superclass. initLocationOverlay adds an empty location overlay and requests a fix.
 * When LocationUtil answers, onReciveAddress fills the overlay, centres the map and hands the fix
 * to the subclass's reciveLoction. mMapView must be set before initMapView, initLocationOverlay or
 * any pause, resume or destroy callback, since none of them checks it for null.
 */
package com.sm.baidu;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

import java.util.ArrayList;

/**
 * Base of the map screens. It owns the map manager, which must exist before the subclass
 * inflates its MapView, forwards the life cycle to map and manager, and offers the "my location"
 * overlay, one-shot location requests and the offline map. Subclasses assign mMapView.
 */
public abstract class BaseMapActivity extends BaseActivity implements LocationUtil.AddressListener,
		MKMapTouchListener, MKOfflineMapListener {

	protected BMapManager mBMapMan;
	protected MapView mMapView;
	protected LocationData locData;
	protected MyLocationOverlay locOverlay;
	protected GeoPoint locGP;
	protected MKOfflineMap mOffline;
	protected ArrayList<MKOLUpdateElement> localMapList;
	private LocationUtil locationUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init(null);
	}

	protected MapController getController() {
		return mMapView.getController();
	}

	protected void initMapView() {
		mMapView.setBuiltInZoomControls(false);
		// The zoom level comes from the map_zoom_in integer resource. This activity is also
		// registered for map touches, whose three handlers here do nothing unless a subclass
		// overrides them.
		getController().setZoom(getResources().getInteger(R.integer.map_zoom_in));
		mMapView.regMapTouchListner(this);
	}

	/**
	 * Adds the "my location" overlay and asks for a first fix to fill it.
	 */
	protected void initLocationOverlay() {
		locOverlay = new MyLocationOverlay(mMapView);
		locData = new LocationData();
		locOverlay.setData(locData);
		mMapView.getOverlays().add(locOverlay);
		mMapView.refresh();
		requestLoction();
	}

	protected void requestLoction() {
		// Created on the first request and reused afterwards. Repeated calls share one client, and
		// each call just sets this activity as the listener again.
		if (locationUtil == null)
			locationUtil = new LocationUtil(this);
		locationUtil.requestLocation(this);
	}

	protected void initOffLine() {
		mOffline = new MKOfflineMap();
		mOffline.init(mBMapMan, this);
	}

	@Override
	public void onReciveAddress(BDLocation location) {
		locData.latitude = location.getLatitude();
		locData.longitude = location.getLongitude();
		locData.accuracy = location.getRadius();
		locData.direction = location.getDirection();
		locOverlay.setData(locData);
		mMapView.refresh();
		// GeoPoint takes microdegrees, so latitude 39.9 becomes 39900000. The cast drops any
		// fraction below one microdegree.
		locGP = new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6));
		getController().animateTo(locGP);
		reciveLoction(location);
	}

	protected abstract void reciveLoction(BDLocation location);

	@Override
	public void onMapClick(GeoPoint point) {
	}

	@Override
	public void onMapDoubleClick(GeoPoint point) {
	}

	@Override
	public void onMapLongClick(GeoPoint point) {
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		// Guarded because onDestroy sets the manager to null. The map view itself is paused first.
		if (mBMapMan != null)
			mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mBMapMan != null)
			mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		// Setting the manager to null after destroy makes any later pause or resume skip it.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}
}
