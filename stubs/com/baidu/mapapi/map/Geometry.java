// Stand-in for Baidu map SDK 2.x Geometry (only the polyline shape is used).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

    GeoPoint[] polyLine;

    public void setPolyLine(GeoPoint[] points) {
        polyLine = points;
    }
}
