/*
 * Tests the boss's replay of a salesman's day on BossTrackActivity, opened from home menu 0 after
 * picking a salesman. Visits are seeded with times on dates counted back from today, and the tests
 * check the day's list and its map markers. They also step to earlier and later days, open a
 * visited shop's order history, and check that closing the screen empties the map's overlays.
 * markers() reads the items of the first OverLayout overlay on the map.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.sm.baidu.OverLayout;
import com.sm.ssd.ui.BossOrderHistoryActivity;
import com.sm.ssd.ui.BossTrackActivity;
import com.sm.ssd.ui.Vars;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Replaying a salesman's daily route. */
public class BossTrackTest extends BossShopsBase {

    /**
     * Unlike the inherited day(), this one works from the system clock: it subtracts daysAgo whole
     * 24-hour spans in milliseconds and formats the result as yyyy-MM-dd in the default time zone;
     * the long literal keeps the product in long arithmetic.
     */
    private static String day(int daysAgo) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    private static List<OverlayItem> markers(BossTrackActivity track) {
        for (Object o : ((MapView) track.findViewById(R.id.bmapView)).getOverlays()) {
            // Returns the items of the first OverLayout found; with no such overlay the result is
            // null, and callers' size checks then throw.
            if (o instanceof OverLayout) return ((OverLayout) o).getAllItem();
        }
        return null;
    }

    @Test
    public void replaysTheChosenSalesmansDayAndOpensAShop() throws Exception {
        // User 1 has two visits today, seeded in reverse time order, and one yesterday; user 4
        // also has one today. Picking 张明 must list only user 1's two visits today, sorted by start
        // time: shop 1 at 09:00, then shop 2 at 10:00.
        table("visits", obj("user_id", "1", "shop_id", "2", "start", day(0) + " 10:00", "end", day(0) + " 10:20"),
                obj("user_id", "1", "shop_id", "1", "start", day(0) + " 09:00", "end", day(0) + " 09:30"),
                obj("user_id", "4", "shop_id", "3", "start", day(0) + " 09:10", "end", day(0) + " 09:40"),
                obj("user_id", "1", "shop_id", "3", "start", day(1) + " 15:00", "end", day(1) + " 15:30"));
        com.sm.ssd.ui.BossMainActivity home = boss();
        menu(home, 0);
        choose("张明");
        BossTrackActivity track = next(home, BossTrackActivity.class);
        assertEquals("张明行动轨迹", text(track, R.id.iv_common_title));
        idle(1);
        ListView lv = track.findViewById(R.id.lv_time);
        waitFor(() -> lv.getCount() == 2);
        assertEquals("1|金水便利店|地址：郑州市金水区花园路10号|进店时间：09:00", row(lv, 0));
        assertEquals("2|花园超市|地址：郑州市金水区花园路30号|进店时间：10:00", row(lv, 1));
        assertEquals(2, markers(track).size());
        assertEquals(View.VISIBLE, track.findViewById(R.id.tv_action).getVisibility());

        // After tv_action, tapping row 1 opens the order history of that visit's shop (id 2) and
        // sets it as Vars.mThisShop.
        track.findViewById(R.id.tv_action).performClick();
        shadowOf(lv).performItemClick(1);
        BossOrderHistoryActivity last = next(track, BossOrderHistoryActivity.class);
        assertEquals("2", Vars.mThisShop.getId());
        assertEquals("    业务员：张明", text(last, R.id.tv_ywy));

        track.findViewById(R.id.tv_pre).performClick();
        waitFor(() -> lv.getCount() == 1);
        assertTrue(row(lv, 0), row(lv, 0).contains("二七商行|地址：郑州市二七区大学路5号|进店时间：15:00"));
    }

    @Test
    public void aDayWithoutVisitsClearsTheRoute() throws Exception {
        // Only today has a visit, so stepping back one day gives an empty day: the toast appears,
        // the list and markers are cleared and tv_action is hidden.
        table("visits", obj("user_id", "1", "shop_id", "1", "start", day(0) + " 09:00", "end", day(0) + " 09:30"));
        com.sm.ssd.ui.BossMainActivity home = boss();
        menu(home, 0);
        choose("张明");
        BossTrackActivity track = next(home, BossTrackActivity.class);
        idle(1);
        ListView lv = track.findViewById(R.id.lv_time);
        waitFor(() -> lv.getCount() == 1);

        track.findViewById(R.id.tv_pre).performClick();
        waitFor(() -> "暂无店当前业务员的足迹信息".equals(toast()));
        assertEquals(0, lv.getCount());
        assertTrue(markers(track).isEmpty());
        assertEquals(View.GONE, track.findViewById(R.id.tv_action).getVisibility());

        // Stepping forward again shows today's visit, and the test expects tv_next to be invisible
        // on today.
        track.findViewById(R.id.tv_next).performClick();
        waitFor(() -> lv.getCount() == 1);
        assertEquals(View.INVISIBLE, track.findViewById(R.id.tv_next).getVisibility());
    }

    @Test
    public void quickDayStepsLeaveNoWaitingDialogAndClosingReleasesTheMap() throws Exception {
        table("visits", obj("user_id", "1", "shop_id", "1", "start", day(0) + " 09:00", "end", day(0) + " 09:30"));
        com.sm.ssd.ui.BossMainActivity home = boss();
        menu(home, 0);
        choose("张明");
        // The started intent is taken directly so that the test owns an ActivityController and can
        // run the screen through destroy below.
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(home).getNextStartedActivity()) != null);
        ActivityController<BossTrackActivity> c = Robolectric.buildActivity(BossTrackActivity.class, i[0]).setup();
        idle(1);
        waitFor(() -> ((ListView) c.get().findViewById(R.id.lv_time)).getCount() == 1);
        int before = ShadowDialog.getShownDialogs().size();
        synchronized (server) {  // the two loads are under way together
            c.get().findViewById(R.id.tv_pre).performClick();
            c.get().findViewById(R.id.tv_pre).performClick();
            // Each of the two quick taps is expected to show its own waiting dialog; after the
            // block both of those dialogs must be closed.
            waitFor(() -> ShadowDialog.getShownDialogs().size() == before + 2);
        }
        waitFor(() -> ShadowDialog.getShownDialogs().subList(before, before + 2).stream().noneMatch(Dialog::isShowing));

        MapView map = c.get().findViewById(R.id.bmapView);
        // Destroying the screen must leave the map with no overlays.
        c.pause().stop().destroy();
        assertTrue(map.getOverlays().isEmpty());
    }
}
