// Stand-in for Baidu map SDK 2.x ItemizedOverlay (a list of markers; a tap on one calls onTap(index)).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private static final int DEFAULT_MARKER_PX = 40;

    private final Drawable defaultMarker;
    private final MapView mapView;
    private final ArrayList<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public void addItem(List<Item> list) {
        items.addAll(list);
    }

    /** The item's point or marker was changed in place; shown on the next draw. */
    public boolean updateItem(Item item) {
        mapView.invalidate();
        return items.contains(item);
    }

    public boolean removeAll() {
        items.clear();
        return true;
    }

    public ArrayList<Item> getAllItem() {
        return items;
    }

    public int size() {
        return items.size();
    }

    protected boolean onTap(int index) {
        return false;
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }

    private Drawable markerOf(Item item) {
        return item.marker != null ? item.marker : defaultMarker;
    }

    /** Marker bounds: centred horizontally on the point, bottom edge on it. */
    private float[] bounds(MapView map, Item item) {
        Drawable d = markerOf(item);
        int w = d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : DEFAULT_MARKER_PX;
        int h = d != null && d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : DEFAULT_MARKER_PX;
        float[] p = map.toPixels(item.getPoint());
        return new float[] { p[0] - w / 2f, p[1] - h, p[0] + w / 2f, p[1] };
    }

    @Override
    void draw(Canvas canvas, MapView map, Paint paint) {
        for (Item item : items) {
            float[] b = bounds(map, item);
            Drawable d = markerOf(item);
            if (d != null && d.getIntrinsicWidth() > 0) {
                d.setBounds((int) b[0], (int) b[1], (int) b[2], (int) b[3]);
                d.draw(canvas);
            } else {
                paint.setColor(0xFFE04040);
                canvas.drawCircle((b[0] + b[2]) / 2, b[3] - 10, 10, paint);
            }
        }
    }

    @Override
    boolean tapAt(MapView map, float x, float y) {
        // The last item is drawn on top, so it is hit first.
        for (int i = items.size() - 1; i >= 0; i--) {
            float[] b = bounds(map, items.get(i));
            if (x >= b[0] && x <= b[2] && y >= b[1] && y <= b[3]) {
                return onTap(i);
            }
        }
        return false;
    }

    @Override
    boolean tapMap(GeoPoint point, MapView map) {
        return onTap(point, map);
    }
}
