// Stand-in for Baidu map SDK 2.x MapView: a plain view holding its overlays, flat projection for drawing and touches.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    final List<PopupOverlay> popups = new ArrayList<PopupOverlay>();
    private final MapController controller = new MapController(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MKMapViewListener viewListener;
    private MKMapTouchListener touchListener;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private long lastTapTime = -1;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return controller.center;
    }

    public float getZoomLevel() {
        return controller.zoom;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * No zoom buttons appear whatever the argument, unlike the SDK, which adds built-in zoom
     * controls when true.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    /**
     * Empty here, while in the SDK this pauses the map's rendering from the activity's lifecycle.
     */
    public void onPause() {
    }

    /**
     * Empty here, while in the SDK this resumes the map's rendering.
     */
    public void onResume() {
    }

    public void destroy() {
        overlays.clear();
        popups.clear();
    }

    /** The listener hears onMapLoadFinish once the view is attached to its window. */
    public void regMapViewListener(BMapManager manager, final MKMapViewListener listener) {
        viewListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoadFinish();
            }
        });
    }

    public void regMapTouchListner(MKMapTouchListener listener) {
        touchListener = listener;
    }

    /** Called by the controller after the centre moved. */
    void moved(final boolean animated) {
        invalidate();
        post(new Runnable() {
            @Override
            public void run() {
                if (viewListener != null) {
                    if (animated) {
                        viewListener.onMapAnimationFinish();
                    }
                    viewListener.onMapMoveFinish();
                }
            }
        });
    }

    /** Microdegrees per pixel: 256 px show 360 degrees at zoom 0, each level halves it. */
    private double e6PerPixel() {
        // This scale ignores latitude, unlike the SDK's Mercator projection, so shapes away from
        // the equator come out of proportion.
        return 360e6 / (256 * Math.pow(2, controller.zoom));
    }

    float[] toPixels(GeoPoint p) {
        double d = e6PerPixel();
        return new float[] { getWidth() / 2f + (float) ((p.getLongitudeE6() - controller.center.getLongitudeE6()) / d),
                getHeight() / 2f - (float) ((p.getLatitudeE6() - controller.center.getLatitudeE6()) / d) };
    }

    GeoPoint fromPixels(float x, float y) {
        double d = e6PerPixel();
        return new GeoPoint((int) Math.round(controller.center.getLatitudeE6() - (y - getHeight() / 2f) * d),
                (int) Math.round(controller.center.getLongitudeE6() + (x - getWidth() / 2f) * d));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No map tiles are drawn, only a plain background under the overlays, unlike the SDK's
        // rendered map.
        canvas.drawColor(0xFFF2EFE9);
        for (Overlay o : overlays) {
            o.draw(canvas, this, paint);
        }
        for (PopupOverlay p : popups) {
            p.draw(canvas, this, paint);
        }
    }

    /**
     * Only one-finger drags, taps, double taps and long presses are handled, whereas the SDK also
     * zooms with a two-finger pinch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    // The map follows the finger: the point under it stays under it.
                    controller.center = fromPixels(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (viewListener != null) {
                        viewListener.onMapMoveFinish();
                    }
                } else if (e.getEventTime() - e.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                    if (touchListener != null) {
                        touchListener.onMapLongClick(fromPixels(x, y));
                    }
                } else if (lastTapTime >= 0 && e.getDownTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapTime = -1;
                    GeoPoint pt = fromPixels(x, y);
                    controller.zoomIn();
                    if (touchListener != null) {
                        touchListener.onMapDoubleClick(pt);
                    }
                } else {
                    lastTapTime = e.getEventTime();
                    tap(x, y);
                }
                return true;
            default:
                return true;
        }
    }

    /** Popups first, then markers from the top overlay down, then every overlay's onTap(point), then the touch listener. */
    private void tap(float x, float y) {
        for (int i = popups.size() - 1; i >= 0; i--) {
            if (popups.get(i).tapAt(this, x, y)) {
                return;
            }
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).tapAt(this, x, y)) {
                return;
            }
        }
        GeoPoint pt = fromPixels(x, y);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).tapMap(pt, this)) {
                return;
            }
        }
        if (touchListener != null) {
            touchListener.onMapClick(pt);
        }
    }
}
