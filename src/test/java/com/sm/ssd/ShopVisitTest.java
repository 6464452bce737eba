/*
 * Checks the distance-sorted shop list and the visit board it opens, using SalesmanAppTest's home,
 * next, started, tapMarker and popup helpers. Task state is read from the text colour of the
 * board's labels, compared with PENDING and DONE. The map marker is judged with bluish and
 * reddish. The last test sets flags on the shared Vars.mTasksate directly, then pauses and resumes
 * activities so their resume step redraws from that static state.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.sm.ssd.ui.BDRWActivity;
import com.sm.ssd.ui.ShopListActivity;
import com.sm.ssd.ui.Vars;
import com.sm.ssd.ui.ZRQY2Activity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Browsing my shops by distance (job 7) and starting a visit with its task board (job 10). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopVisitTest extends SalesmanAppTest {
    /**
     * The board's label colours for a task not done and a task done, as ARGB ints returned by
     * getCurrentTextColor.
     */
    static final int PENDING = 0xffe9901a, DONE = 0xff364d7d;

    private static int colour(BDRWActivity visit, int id) {
        return ((TextView) visit.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Builds a fresh view for row i with no convert view and reads one of its TextViews.
     */
    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void shopListByDistanceStartsAVisit() throws Exception {
        ZRQY2Activity home = home();
        home.findViewById(R.id.tv_shoplist).performClick();
        ShopListActivity shops = next(home, ShopListActivity.class);
        ListView list = shops.findViewById(R.id.lv_shops);
        // Both of the salesman's shops are listed, nearer first: 431 m before 719 m.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("金水便利店", row(list, 0, R.id.tv_shop_name));
        assertEquals("距离：431米", row(list, 0, R.id.tv_shop_range));
        assertEquals("花园超市", row(list, 1, R.id.tv_shop_name));
        assertEquals("地址：郑州市金水区花园路30号", row(list, 1, R.id.tv_shop_address));
        assertEquals("距离：719米", row(list, 1, R.id.tv_shop_range));

        // Taken before the click, so a visit clock started by the click must read this time or
        // later.
        long before = System.currentTimeMillis();
        shadowOf(list).performItemClick(1);
        BDRWActivity visit = next(shops, BDRWActivity.class);
        // Tapping row 1 sets the static Vars.mThisShop to shop "2" and starts Vars.mTrackTimes.
        assertEquals("2", Vars.mThisShop.getId());
        assertTrue(Vars.mTrackTimes.getStartTime() >= before);
        assertEquals("本店任务", ((TextView) visit.findViewById(R.id.iv_common_title)).getText().toString());
        // Every task on a new visit starts pending.
        for (int id : new int[] {R.id.tv_order, R.id.tv_photo, R.id.tv_gather, R.id.tv_xlsb}) {
            assertEquals(PENDING, colour(visit, id));
        }
    }

    @Test
    public void aVolumeKeyLeavesTheVisitBoardOpenAndBackClosesIt() throws Exception {
        ZRQY2Activity home = home();
        home.findViewById(R.id.tv_shoplist).performClick();
        ShopListActivity shops = next(home, ShopListActivity.class);
        shadowOf((ListView) shops.findViewById(R.id.lv_shops)).performItemClick(0);
        BDRWActivity visit = next(shops, BDRWActivity.class);
        // A volume key must leave the board open, while back finishes it.
        visit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(visit.isFinishing());
        visit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(visit.isFinishing());
    }

    @Test
    public void visitFromTheMapPopupTurnsTheShopRedOnceOrderAndPhotosAreDone() throws Exception {
        ZRQY2Activity home = home();
        MapView map = home.findViewById(R.id.bmapView);
        tapMarker(map, SHOP2);
        popup().getContentView().findViewById(R.id.tv_info).performClick();
        // Tapping the popup's info view hides the popup and starts the board.
        assertFalse(popup().isShowing());
        ActivityController<BDRWActivity> visitController = started(home, BDRWActivity.class);
        BDRWActivity visit = visitController.get();
        assertEquals("花园超市", Vars.mThisShop.getName());
        assertEquals(PENDING, colour(visit, R.id.tv_order));

        // Home is paused first, so its later resume redraws the marker from the changed task
        // state.
        homeController.pause();
        Vars.mTasksate.setOrderClear(true); // as DDConfirm does after the order is taken
        // Pausing and resuming the board makes it reread Vars.mTasksate; only the order label
        // turns DONE.
        visitController.pause().resume();
        assertEquals(DONE, colour(visit, R.id.tv_order));
        assertEquals(PENDING, colour(visit, R.id.tv_photo));
        homeController.resume();
        // With only the order done the marker is bluish; it turns reddish once the photos are done
        // as well.
        assertTrue(bluish(markerColour(map, SHOP2)));

        homeController.pause();
        Vars.mTasksate.setPhotoClear(true); // as PMPZ does after the display photos
        homeController.resume();
        assertTrue(reddish(markerColour(map, SHOP2)));
    }
}
