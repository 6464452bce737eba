// Stand-in for Baidu map SDK 2.x MapController (keeps the map's centre and zoom level).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    private final MapView mapView;
    GeoPoint center = new GeoPoint(39915000, 116404000);
    int zoom = 12;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Moves the centre to the point; the map listener hears onMapAnimationFinish and onMapMoveFinish. */
    public void animateTo(GeoPoint point) {
        center = point;
        mapView.moved(true);
    }

    public void setCenter(GeoPoint point) {
        center = point;
        mapView.moved(false);
    }

    public boolean zoomIn() {
        int old = zoom;
        return setZoom(zoom + 1) != old;
    }

    public boolean zoomOut() {
        int old = zoom;
        return setZoom(zoom - 1) != old;
    }

    /** Sets the zoom level, clamped to 3..19, and returns it. */
    public int setZoom(int level) {
        zoom = Math.max(3, Math.min(19, level));
        mapView.invalidate();
        return zoom;
    }

    public void setCompassMargin(int x, int y) {
    }
}
