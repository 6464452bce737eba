// Stand-in for Baidu map SDK 2.x GraphicsOverlay (holds Graphics, draws their polylines).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {

    private final List<Graphic> graphics = new ArrayList<Graphic>();
    private long nextId = 1;

    public GraphicsOverlay(MapView mapView) {
    }

    /** Adds a graphic and returns its id. */
    public long setData(Graphic graphic) {
        graphics.add(graphic);
        return nextId++;
    }

    public List<Graphic> getAllGraphics() {
        return graphics;
    }

    public void removeAll() {
        graphics.clear();
    }

    @Override
    void draw(Canvas canvas, MapView map, Paint paint) {
        for (Graphic g : graphics) {
            GeoPoint[] line = g.geometry.polyLine;
            Symbol.Color c = g.symbol.lineColor;
            if (line == null || c == null) {
                continue;
            }
            paint.setARGB(c.alpha, c.red, c.green, c.blue);
            paint.setStrokeWidth(g.symbol.lineWidth);
            for (int i = 1; i < line.length; i++) {
                float[] a = map.toPixels(line[i - 1]);
                float[] b = map.toPixels(line[i]);
                canvas.drawLine(a[0], a[1], b[0], b[1], paint);
            }
        }
    }
}
