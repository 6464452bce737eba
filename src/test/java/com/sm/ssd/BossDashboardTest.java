/*
 * Drives the boss home screen under Robolectric against a test server whose tables each test
 * seeds. Each test reads the figures shown, clicks the blacklist, menu or advert panels, and
 * asserts the toasts, started intents and server rows that follow. business() seeds one day of
 * trade, menu() opens a row of the boss popup menu, and field() finds the input inside a dialog.
 * Data must be in place before boss() opens the screen, because a row added later shows only after
 * a pull to refresh, as the first test proves.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.sm.ssd.ui.BossBlacklistActivity;
import com.sm.ssd.ui.BossMainActivity;
import com.sm.ssd.ui.BossOneKeyMessageActivity;
import com.sm.ssd.ui.Vars;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard and the menu's one-key secrecy, feedback and customer-service jobs. */
public class BossDashboardTest extends BossStatsBase {

    /** Today's sales 360 against 240 a week ago, one overdue credit, a return yesterday. */
    private void business() {
        // Clearing the three tables leaves only these rows. o1 sells 10 at 36, so 360 today, and
        // o2 sells 5 at 48, so 240 seven days ago, which gives the 50.0% rise expected.
        clear("orders", "credits", "returns");
        order("o1", day(0) + " 09:00:00", "1", "1", "1", "1*10@36 +2*1");
        order("o2", day(7) + " 10:00:00", "4", "3", "1", "3*5@48");
        // Only credit 1, forty days old, is older than a month, so the blacklist holds one entry;
        // its shop 3 and user 4 are the shop and salesman of the blacklist row.
        credit("1", "o0", "3", "4", "100.00", "100.00", day(40) + " 10:00:00");
        credit("2", "o1", "1", "1", "50.00", "50.00", day(0) + " 09:00:00");
        credit("3", "o9", "2", "1", "0.00", "80.00", day(3) + " 09:00:00");
        JsonObject r = new JsonObject();
        r.addProperty("id", "1");
        r.addProperty("shop_id", "1");
        r.addProperty("user_id", "1");
        r.addProperty("total_money", "30");
        r.addProperty("publishedtime", day(1) + " 16:00:00");
        // The return's total of 30, taken yesterday, is the 30.00 shown as yesterday's returns.
        table("returns").add(r);
    }

    /**
     * Compares the yyyy-MM prefix of the two dates. Early in a month, seven days back falls in the
     * previous month, so the monthly total is only today's 360 rather than 360 plus 240.
     */
    private static boolean sameMonth(int daysAgo) {
        return day(daysAgo).startsWith(day(0).substring(0, 7));
    }

    @Test
    public void dashboardShowsTheDayAndRefreshesOnPull() throws Exception {
        business();
        BossMainActivity home = boss();
        assertEquals("360.00", text(home, R.id.tv_today_xiaoshoue));
        assertEquals("同比上周 上升50.0% 本月销售额" + (sameMonth(7) ? "600.00" : "360.00") + "元",
                text(home, R.id.tv_today_xiaoshoue_discri));
        assertEquals("60.00", text(home, R.id.tv_today_earn));
        assertEquals("100.00", text(home, R.id.tv_yesterday_sz));
        assertEquals("距离预警值还有19850.00元", text(home, R.id.tv_yesterday_sz_discri));
        assertEquals("30.00", text(home, R.id.tv_yesterday_th));
        assertTrue(text(home, R.id.tv_yesterday_th_discri).startsWith("同比上周 上升100.0%"));
        // The blacklist count and the advert panel are polled rather than asserted at once like
        // the figures above, and the panel only after two more idle steps.
        waitFor(() -> text(home, R.id.tv_blacklist).equals("1"));
        idle(2);
        waitFor(() -> home.findViewById(R.id.pnl_ads).getVisibility() == View.VISIBLE);

        // A second order today, 2 at 36, is added after the screen has loaded. Only the pull
        // fetches it, making 432 against 240, an 80.0% rise.
        order("o3", day(0) + " 11:00:00", "1", "2", "1", "1*2@36");
        pull(home.findViewById(R.id.main_pull_refresh_view), true);
        idle(1);
        waitFor(() -> text(home, R.id.tv_today_xiaoshoue_discri).startsWith("同比上周 上升80.0%"));
        idle(2);
        assertEquals("432.00", text(home, R.id.tv_today_xiaoshoue));
    }

    @Test
    public void blacklistHoldsCreditsOpenOverAMonth() throws Exception {
        business();
        BossMainActivity home = boss();
        waitFor(() -> text(home, R.id.tv_blacklist).equals("1"));
        home.findViewById(R.id.pnl_blacklist).performClick();
        BossBlacklistActivity list = next(home, BossBlacklistActivity.class);
        waitFor(() -> true);
        ListView lv = list.findViewById(R.id.lv_blacklist);
        assertEquals(1, lv.getAdapter().getCount());
        // The row fields are shop, salesman, credit date, amount and the forty days the credit has
        // been open; credits 2 and 3 are too recent to appear.
        assertEquals("二七商行|业务员：刘洋|赊款时间：" + day(40) + "|赊款金额：100.00元|40", row(lv, 0));
    }

    @Test
    public void creditOfExactlyAMonthIsNotYetBlacklisted() throws Exception {
        clear("credits");
        // A credit exactly thirty days old must not count, so a credit has to be open more than
        // thirty days to be blacklisted; with no entries, the panel is hidden and a click starts
        // nothing.
        credit("1", "o0", "3", "4", "100.00", "100.00", day(30) + " 08:00:00");
        BossMainActivity home = boss();
        waitFor(() -> Vars.mBlackList != null);
        assertEquals(0, Vars.mBlackList.size());
        assertEquals(View.GONE, home.findViewById(R.id.pnl_blacklist).getVisibility());
        home.findViewById(R.id.pnl_blacklist).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Clicks iv_boss to show the popup, then clicks the given row of lv_menu inside the newest
     * popup window; rows 3, 4 and 5 are the secrecy, feedback and customer-service jobs.
     */
    private static void menu(BossMainActivity home, int index) {
        home.findViewById(R.id.iv_boss).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf((ListView) pop.getContentView().findViewById(R.id.lv_menu)).performItemClick(index);
    }

    private static EditText field(View v) {
        // Returns the first EditText found depth first, or null. For a view that is not a
        // ViewGroup, the loop body never runs.
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    @Test
    public void oneKeySecrecyNeedsTheLoginPassword() throws Exception {
        BossMainActivity home = boss();
        menu(home, 3);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // A wrong password gets a toast, leaves the dialog showing and writes no key_save on the
        // company.
        field(d.getWindow().getDecorView()).setText("654321");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("密码错误", toast());
        assertTrue(d.isShowing());
        assertFalse(server.data.getAsJsonObject("company").has("key_save"));

        // The login password, typed into the same dialog, stores a key_save on the company that
        // starts with today's date.
        field(d.getWindow().getDecorView()).setText("123456");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "一键保密成功".equals(toast()));
        assertTrue(server.data.getAsJsonObject("company").get("key_save").getAsString().startsWith(day(0)));
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneRefused() throws Exception {
        BossMainActivity home = boss();
        menu(home, 4);
        BossOneKeyMessageActivity page = next(home, BossOneKeyMessageActivity.class);
        ((EditText) page.findViewById(R.id.ed_title)).setText("打印机");
        // A title with no content fails, and no feedback table is created on the server.
        page.findViewById(R.id.tv_send_message).performClick();
        waitFor(() -> "信息发送失败!".equals(toast()));
        assertFalse(server.data.has("feedback"));

        ((EditText) page.findViewById(R.id.ed_content)).setText("蓝牙打印机连不上");
        page.findViewById(R.id.tv_send_message).performClick();
        waitFor(() -> "信息发送成功!".equals(toast()));
        // The stored row names the sender as user 2 and company database 1. The page finishes
        // itself after a short delay, so idle steps come before the last check.
        JsonObject f = server.find("feedback", "title", "打印机");
        assertEquals("蓝牙打印机连不上", f.get("con").getAsString());
        assertEquals("2", f.get("user_id").getAsString());
        assertEquals("1", f.get("database_id").getAsString());
        idle(2);
        assertTrue(page.isFinishing());
    }

    @Test
    public void customerServiceOpensTheDialerOrSaysThereIsNone() throws Exception {
        BossMainActivity home = boss();
        shadowOf(home).clearNextStartedActivities();
        menu(home, 5);
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_DIAL, i[0].getAction());
        assertEquals("tel:4000000000", i[0].getDataString());

        // Blanking the company's service phone changes what the next click does, so the number is
        // read again on each use. An empty number gives a toast instead of a dial intent.
        server.data.getAsJsonObject("company").addProperty("service_phone", "");
        menu(home, 5);
        waitFor(() -> "暂无呼叫中心号码信息".equals(toast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void advertOpensItsSiteInTheBrowser() throws Exception {
        BossMainActivity home = boss();
        waitFor(() -> Vars.mBlackList != null);
        idle(2);
        waitFor(() -> home.findViewById(R.id.pnl_ads).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.iv_ad).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://service.example/ad/1.html", i.getDataString());
    }

    @Test
    public void noAdvertForTheCompanyKeepsThePanelHidden() throws Exception {
        // With advert 1 moved to database 9, the panel stays hidden, so adverts are matched to the
        // boss's company database.
        server.find("ads", "id", "1").addProperty("database_id", "9");
        BossMainActivity home = boss();
        waitFor(() -> Vars.mBlackList != null);
        idle(3);
        assertEquals(View.GONE, home.findViewById(R.id.pnl_ads).getVisibility());
    }
}
