// Stand-in for Baidu map SDK 2.x MyLocationOverlay (shows the device position as a dot).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

    private LocationData data;

    public MyLocationOverlay(MapView mapView) {
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    public LocationData getMyLocation() {
        return data;
    }

    @Override
    void draw(Canvas canvas, MapView map, Paint paint) {
        if (data != null) {
            float[] p = map.toPixels(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)));
            paint.setColor(0xFF3080F0);
            canvas.drawCircle(p[0], p[1], 8, paint);
        }
    }
}
