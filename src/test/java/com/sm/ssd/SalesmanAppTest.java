package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.sm.ssd.ui.Vars;
import com.sm.ssd.ui.ZRQY2Activity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The salesman's jobs start at his home map, reached through Login; each test starts as a fresh app. */
public abstract class SalesmanAppTest extends AppTest {
    protected ActivityController<ZRQY2Activity> homeController;
    static final GeoPoint SHOP1 = point(34.7496, 113.6283), SHOP2 = point(34.7516, 113.6203), FIX = point(34.7466, 113.6253);

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static String popupText(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    @Before
    public void freshSession() {
        ZRQY2Activity.mShops = null;
        ZRQY2Activity.mSortShops = null;
        Vars.mThisShop = null;
        Vars.mTasksate = null;
        Vars.mShortMessages = null;
        Vars.mAreaList = null;
        ShadowToast.reset();
    }

    /** Logs in as 张明 and waits for his shops on the home map. */
    protected ZRQY2Activity home() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(() -> true);
        ((EditText) login.findViewById(R.id.ed_user_name)).setText("13000000001");
        ((EditText) login.findViewById(R.id.ed_user_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        homeController = started(login, ZRQY2Activity.class);
        waitFor(() -> ZRQY2Activity.mShops != null);
        return homeController.get();
    }

    /** Waits for the activity to start another one and starts that one, keeping its controller. */
    protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) throws Exception {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), i[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, i[0]).setup();
    }

    protected static GeoPoint point(double lat, double lng) {
        return new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
    }

    protected static boolean same(GeoPoint a, GeoPoint b) {
        return a.getLatitudeE6() == b.getLatitudeE6() && a.getLongitudeE6() == b.getLongitudeE6();
    }

    /** Where a point is on the map view (flat projection: 256 px show 360 degrees at zoom 0). */
    protected static float[] pixel(MapView map, GeoPoint p) {
        double d = 360e6 / (256 * Math.pow(2, map.getZoomLevel()));
        GeoPoint c = map.getMapCenter();
        return new float[] {map.getWidth() / 2f + (float) ((p.getLongitudeE6() - c.getLongitudeE6()) / d),
                map.getHeight() / 2f - (float) ((p.getLatitudeE6() - c.getLatitudeE6()) / d)};
    }

    /** A finger on the map at (x, y), lifted after the given time; the clock then moves on past a double tap. */
    protected static void touch(MapView map, float x, float y, long holdMs) {
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the marker standing on the point (its bottom edge is on the point). */
    protected static void tapMarker(MapView map, GeoPoint p) {
        float[] xy = pixel(map, p);
        touch(map, xy[0], xy[1] - 5, 50);
    }

    /** The colour in the middle of the marker standing on the point. */
    protected static int markerColour(MapView map, GeoPoint p) {
        Bitmap bm = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bm));
        float[] xy = pixel(map, p);
        return bm.getPixel((int) xy[0], (int) (xy[1] - 16 * map.getResources().getDisplayMetrics().density));
    }

    protected static boolean reddish(int c) {
        return Color.red(c) > 150 && Color.blue(c) < 120;
    }

    protected static boolean bluish(int c) {
        return Color.blue(c) > 150 && Color.red(c) < 120;
    }
}
