/*
 * Lets the user pick an address by panning a map. Each time map movement ends, the map centre is
 * reverse-geocoded through AddressUtil and the answer is shown in the address view. The OK button
 * returns the last centre point, as JSON, and its address to the calling activity as the result.
 * The location button asks for the device position; when it arrives, the location overlay is
 * updated and the map animates there, which moves the centre in turn. The location overlay is set
 * up only after the map reports that it has finished loading.
 */
package com.sm.ssd.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.baidu.BaseMapActivity;
import com.sm.baidu.geocode.AddressUtil;
import com.sm.ssd.R;
import com.sm.util.JsonUtil;

public class AddressMapActivity extends BaseMapActivity implements
		View.OnClickListener, MKMapViewListener {

	@ViewInject(R.id.shop_address)
	TextView mShopAddress;
    GeoPoint centerPoint;
    String centerAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_map);
		ViewUtils.inject(this);

		mMapView = (MapView) findViewById(R.id.bmapView);
		// Registering this activity as the map view listener is what makes onMapLoadFinish and
		// onMapMoveFinish run, so the overlay setup and the address lookup depend on this call.
		mMapView.regMapViewListener(mBMapMan, this);
	}

	@Override
	protected void reciveLoction(BDLocation loction) {
	}

	@Override
	public void onReciveAddress(BDLocation location) {
		// 准备图层数据
		locData.latitude = location.getLatitude();
		locData.longitude = location.getLongitude();
		locData.accuracy = location.getRadius();
		locData.direction = location.getDirection();
		locOverlay.setData(locData);
		mMapView.refresh();
		// GeoPoint takes integer microdegrees, so a latitude of 31.23 becomes 31230000; the
		// fraction beyond six decimals is cut off by the int cast.
		locGP = new GeoPoint((int) (locData.latitude * 1e6),
				(int) (locData.longitude * 1e6));
		getController().animateTo(locGP);
	}

	@Override
	public void onGetCurrentMap(Bitmap arg0) {
	}

	@Override
	public void onMapAnimationFinish() {

	}

	@Override
	public void onMapLoadFinish() {
		initLocationOverlay();

	}

	@Override
	public void onMapMoveFinish() {
		LogUtils.d("移动结束");
		// The centre point is stored at once, but centerAddress changes only when the search
		// answers. Until then it still holds the previous result, and it is null before the first
		// answer.
		centerPoint = mMapView.getMapCenter();
		AddressUtil.searchAddress(centerPoint, new AddressUtil.AddrSearchListener() {

			@Override
			public void onReceiveSearchAddr(String addr) {
				mShopAddress.setText(addr);
				centerAddress = addr;
				LogUtils.d("搜索地址->" + addr);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		case R.id.tv_my_loc:
			requestLoction();
			break;
		case R.id.zoom_in:
			getController().zoomIn();
			break;
		case R.id.zoom_out:
			getController().zoomOut();
			break;
		case R.id.iv_ok:
			// The caller reads the extras "address" and "geopoint"; the point is serialized with
			// JsonUtil.
			Intent i = new Intent();
			i.putExtra("address", centerAddress);
			i.putExtra("geopoint", JsonUtil.toJson(centerPoint));
			setResult(Activity.RESULT_OK, i);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClickMapPoi(MapPoi arg0) {

	}

	@Override
	public void onMapClick(GeoPoint arg0) {
	}

	@Override
	public void onMapDoubleClick(GeoPoint arg0) {
	}

	@Override
	public void onMapLongClick(GeoPoint arg0) {
	}

	@Override
	public void onGetOfflineMapState(int arg0, int arg1) {
	}


}
