// Stand-in for Baidu map SDK 2.x MKMapTouchListener.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface MKMapTouchListener {
    void onMapClick(GeoPoint point);

    void onMapDoubleClick(GeoPoint point);

    void onMapLongClick(GeoPoint point);
}
