// Stand-in for Baidu map SDK 2.x PopupOverlay (one view shown above a point; a tap on it calls onClickedPopup(0)).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

    private final MapView mapView;
    private final PopupClickListener listener;
    private View view;
    private GeoPoint point;
    private int yOffset;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        this.mapView = mapView;
        this.listener = listener;
        mapView.popups.add(this);
    }

    /** Shows the view centred above the point, its bottom edge yOffset pixels above it. */
    public void showPopup(View view, GeoPoint point, int yOffset) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        this.view = view;
        this.point = point;
        this.yOffset = yOffset;
        mapView.invalidate();
    }

    public void hidePop() {
        view = null;
        mapView.invalidate();
    }

    private float[] bounds(MapView map) {
        float[] p = map.toPixels(point);
        float left = p[0] - view.getWidth() / 2f;
        float bottom = p[1] - yOffset;
        return new float[] { left, bottom - view.getHeight(), left + view.getWidth(), bottom };
    }

    @Override
    void draw(Canvas canvas, MapView map, Paint paint) {
        if (view != null) {
            float[] b = bounds(map);
            canvas.save();
            canvas.translate(b[0], b[1]);
            view.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    boolean tapAt(MapView map, float x, float y) {
        if (view == null) {
            return false;
        }
        float[] b = bounds(map);
        if (x >= b[0] && x <= b[2] && y >= b[1] && y <= b[3]) {
            if (listener != null) {
                listener.onClickedPopup(0);
            }
            return true;
        }
        return false;
    }
}
