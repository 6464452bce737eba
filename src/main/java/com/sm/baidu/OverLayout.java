/*
 * Map item overlay that hands taps to an optional IUserOverlay set through setIUserOverlay. An
 * item tap passes the item index. A map tap passes the point's latitude and longitude as E6
 * integers, and when no listener is set it goes to the base class instead.
 */
package com.sm.baidu;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.sm.interfaces.IUserOverlay;

public class OverLayout extends ItemizedOverlay<OverlayItem> {

	IUserOverlay userOverlay = null;

    public OverLayout(Drawable marker, MapView mapView) {
		super(marker, mapView);
	}

	@Override
	public boolean onTap(int index) {
		if (userOverlay != null) {
			userOverlay.onTab(index);
		}
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mMapView) {
		if (userOverlay != null) {
			userOverlay.onMapTab(pt.getLatitudeE6(), pt.getLongitudeE6());
		} else {
			super.onTap(pt, mMapView);
		}
		// Both branches return false, and the base class result is discarded.
		return false;
	}

	public void setIUserOverlay(IUserOverlay userOverlay) {
		this.userOverlay = userOverlay;
	}
}
