// Stand-in for Baidu map SDK 2.x Overlay (base of everything MapView draws).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Overlay {

    /** Draws this overlay onto the stand-in map. */
    void draw(Canvas canvas, MapView map, Paint paint) {
    }

    /** A tap at pixel (x, y) that hits something of this overlay; true when consumed. */
    boolean tapAt(MapView map, float x, float y) {
        return false;
    }

    /** A tap anywhere on the map; true when consumed. */
    boolean tapMap(GeoPoint point, MapView map) {
        return false;
    }
}
