/*
 * Checks the boss's report screens against rows seeded in the server's tables. These are the
 * per-shop sales reports with their goods dialog, date filter and paging, and the monthly, weekly
 * and competitor reports loaded into a WebView. report() and salesReport() add rows, and report
 * times are Unix seconds of local midnight from seconds(), which also builds the expected URLs.
 * Opening a new report is expected to set its is_k from 0 to 1 and hide its home panel. The HTML
 * at the loaded URL is fetched with get() to check the computed figures.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sm.ssd.ui.BossMainActivity;
import com.sm.ssd.ui.BossReportActivity;
import com.sm.ssd.ui.BossXLSBActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

/** Salesmen's sales reports, monthly / weekly / competitor reports. */
public class BossReportsTest extends BossStatsBase {

    /**
     * Unix seconds of the day's local midnight, the form in which report rows store publishedtime
     * and report URLs carry it.
     */
    private static String seconds(LocalDate d) {
        return String.valueOf(d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    /**
     * Adds a report row and returns it, so a test can read the is_k the app later sets on it. kind
     * is left out when null, as for competitor rows.
     */
    private JsonObject report(String table, String kind, LocalDate published, String isK) {
        JsonObject r = new JsonObject();
        if (kind != null) r.addProperty("kind", kind);
        r.addProperty("publishedtime", seconds(published));
        r.addProperty("is_k", isK);
        table(table).add(r);
        return r;
    }

    /**
     * One product line of a sales report at one shop. num and num2 show as boxes and bags, so 12
     * and 3 give 12箱3袋.
     */
    private void salesReport(String shop, String user, String pro, String num, String num2, String time) {
        JsonObject r = new JsonObject();
        r.addProperty("shop_id", shop);
        r.addProperty("user_id", user);
        r.addProperty("pro_id", pro);
        r.addProperty("num", num);
        r.addProperty("num2", num2);
        r.addProperty("publishedtime", time);
        table("sales_reports").add(r);
    }

    /**
     * Lets one idle step pass, then returns the last URL given to the page's WebView.
     */
    private static String loaded(BossReportActivity page) throws Exception {
        idle(1);
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void salesReportsPerShopAndByDay() throws Exception {
        clear("sales_reports");
        // Two lines for shop 1 and user 1 yesterday, and one for shop 3 and user 4 today. The list
        // shows one group per shop, newest first.
        salesReport("1", "1", "1", "12", "3", day(1) + " 10:30:00");
        salesReport("1", "1", "2", "8", "0", day(1) + " 10:30:00");
        salesReport("3", "4", "3", "5", "2", day(0) + " 09:40:00");
        BossMainActivity home = boss();
        assertEquals("1", text(home, R.id.tv_xlsb_count));
        home.findViewById(R.id.pnl_xlsb).performClick();
        BossXLSBActivity page = next(home, BossXLSBActivity.class);
        PullToRefreshListView view = page.findViewById(R.id.lv_common);
        pull(view, true);
        // Index 0 holds a row that stays even when nothing is found, so groups start at index 1
        // and three rows mean two groups.
        waitFor(() -> view.getRefreshableView().getAdapter().getCount() == 3);
        assertEquals("二七商行|刘洋|销量明细", row(view.getRefreshableView(), 1));
        assertEquals("金水便利店|张明|销量明细", row(view.getRefreshableView(), 2));

        // Row 2 is shop 1's group, and its dialog lists that shop's two product lines.
        shadowOf(view.getRefreshableView()).performItemClick(2);
        ListView goods = ShadowDialog.getLatestDialog().findViewById(R.id.clfy_boss_pop_list);
        assertEquals(2, goods.getAdapter().getCount());
        assertTrue(row(goods, 0).startsWith("冰红茶|500ml*15|12箱3袋(盒)"));
        ShadowDialog.getLatestDialog().dismiss();

        page.findViewById(R.id.time_select).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = TODAY.minusDays(1);
        // The picker's month is zero-based, hence getMonthValue() minus one. Picking yesterday
        // leaves only shop 1's group.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> view.getRefreshableView().getAdapter().getCount() == 2);
        assertEquals(d.toString(), text(page, R.id.tv_time));
        assertEquals("金水便利店|张明|销量明细", row(view.getRefreshableView(), 1));

        // A date with no reports gives a toast and leaves only the fixed first row.
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "没有找到数据".equals(toast()));
        assertEquals(1, view.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void aFailedPullUpIsAskedForAgain() throws Exception {
        clear("sales_reports");
        // One report a day for twelve days makes twelve groups, so the first page shows ten plus
        // the fixed row, 11 in all.
        for (int i = 1; i <= 12; i++) salesReport("1", "1", "1", "" + i, "0", day(i) + " 10:00:00");
        BossMainActivity home = boss();
        home.findViewById(R.id.pnl_xlsb).performClick();
        PullToRefreshListView view = next(home, BossXLSBActivity.class).findViewById(R.id.lv_common);
        ListView lv = view.getRefreshableView();
        pull(view, true);
        waitFor(() -> lv.getAdapter().getCount() == 11);
        // With the sales endpoint failing, the pull up gets an error toast. Once the failure is
        // cleared, the same pull must bring the last two, giving 13, which shows the failed page
        // was not skipped.
        server.failing.add("sales_info_boss.php");
        lv.setSelection(10);
        waitFor(() -> !lv.canScrollVertically(1));
        pull(view, false);
        waitFor(() -> "加载失败, 请重试!".equals(toast()));
        server.failing.clear();
        pull(view, false);
        waitFor(() -> lv.getAdapter().getCount() == 13);
    }

    @Test
    public void newMonthlyReportOpensAndIsThenSeen() throws Exception {
        clear("reports", "orders");
        // An unread monthly report published today, plus one order of 10 at 36, shows the
        // new-report panel and hides the nothing-more one.
        JsonObject monthly = report("reports", "month", TODAY, "0");
        order("m1", day(0) + " 09:00:00", "1", "1", "1", "1*10@36");
        BossMainActivity home = boss();
        assertEquals(View.VISIBLE, home.findViewById(R.id.pnl_haveyuebao).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.pnl_yuebao_nomore).getVisibility());
        home.findViewById(R.id.tv_yuebao_receive).performClick();
        BossReportActivity page = next(home, BossReportActivity.class);
        assertEquals(TODAY.getYear() + "年" + day(0).substring(5, 7) + "月份月报", text(page, R.id.iv_common_title));
        String url = loaded(page);
        // The URL carries the report's publishedtime, and its HTML must list user 1 with one
        // order, 360.00 of sales and 60.00 earned.
        assertEquals("http://ssd.example/sj_yb/baobiao.php?publishedtime=" + seconds(TODAY), url);
        String html = get(url);
        assertTrue(html.contains("<td>张明</td><td>1</td><td>360.00</td><td>60.00</td>"));
        // Opening the report marks it seen by setting is_k to 1, and after a refresh the home
        // screen shows the nothing-more panel instead.
        assertEquals("1", monthly.get("is_k").getAsString());

        waitFor(() -> true);
        assertEquals(View.GONE, home.findViewById(R.id.pnl_haveyuebao).getVisibility());
        pull(home.findViewById(R.id.main_pull_refresh_view), true);
        idle(3);
        assertEquals(View.VISIBLE, home.findViewById(R.id.pnl_yuebao_nomore).getVisibility());
    }

    @Test
    public void weeklyReportCoversTheSevenDaysUpToIt() throws Exception {
        clear("reports", "orders");
        // The weekly report is published yesterday and spans seven days back through yesterday.
        // The orders of 1 and 2 at 36 fall inside, two orders making 36 + 72 = 108, while the ones
        // eight days back and today fall outside.
        report("reports", "week", TODAY.minusDays(1), "0");
        order("w1", day(1) + " 09:00:00", "1", "1", "1", "1*1@36");
        order("w2", day(7) + " 09:00:00", "1", "1", "1", "1*2@36");
        order("w3", day(8) + " 09:00:00", "1", "1", "1", "1*4@36");
        order("w4", day(0) + " 09:00:00", "1", "1", "1", "1*8@36");
        BossMainActivity home = boss();
        home.findViewById(R.id.tv_zhoubao_receive).performClick();
        BossReportActivity page = next(home, BossReportActivity.class);
        String html = get(loaded(page));
        assertTrue(html.contains(day(7) + " 至 " + day(1) + " 周报"));
        assertTrue(html.contains("<td>张明</td><td>2</td><td>108.00</td>"));
    }

    @Test
    public void pastReportsArePickedFromTheirLists() throws Exception {
        clear("reports", "jp_reports");
        // Both monthly reports are already seen, so the nothing-more panel shows. The history
        // dialog lists the two months, and item 1 is the older one, two months back.
        report("reports", "month", TODAY.minusMonths(2), "1");
        report("reports", "month", TODAY.minusMonths(1), "1");
        JsonObject jp = report("jp_reports", null, TODAY.minusDays(3), "1");
        jp.addProperty("start", day(20));
        jp.addProperty("end", day(5));
        BossMainActivity home = boss();
        assertEquals(View.VISIBLE, home.findViewById(R.id.pnl_yuebao_nomore).getVisibility());
        home.findViewById(R.id.tv_reports_history).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_choice) != null);
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView months = choice.findViewById(R.id.lv_single_choice);
        assertEquals(2, months.getAdapter().getCount());
        shadowOf(months).performItemClick(1);
        choice.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> true);
        BossReportActivity page = next(home, BossReportActivity.class);
        assertTrue(loaded(page).endsWith("baobiao.php?publishedtime=" + seconds(TODAY.minusMonths(2))));

        home.findViewById(R.id.iv_boss).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf((ListView) pop.getContentView().findViewById(R.id.lv_menu)).performItemClick(1);
        // Waiting for a dialog other than the first keeps the test from reading the month list
        // again.
        waitFor(() -> ShadowDialog.getLatestDialog() != choice && ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_choice) != null);
        Dialog jpChoice = ShadowDialog.getLatestDialog();
        // The competitor row shows its start and end dates, while the URL gives them as midnight
        // seconds along with publishedtime.
        assertEquals(day(20) + "至" + day(5), row(jpChoice.findViewById(R.id.lv_single_choice), 0).split("\\|")[0]);
        jpChoice.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> true);
        page = next(home, BossReportActivity.class);
        assertTrue(loaded(page).endsWith("jpsj.php?publishedtime=" + seconds(TODAY.minusDays(3)) + "&start="
                + seconds(TODAY.minusDays(20)) + "&end=" + seconds(TODAY.minusDays(5))));
    }

    @Test
    public void competitorReportAveragesWhatWasGatheredInItsSpan() throws Exception {
        clear("jp_reports", "gathers", "gather_items");
        JsonObject jp = report("jp_reports", null, TODAY, "0");
        jp.addProperty("start", day(10));
        jp.addProperty("end", day(1));
        JsonObject item = new JsonObject();
        item.addProperty("id", "1");
        item.addProperty("pro_name", "王老吉");
        item.addProperty("spec", "310ml*24");
        table("gather_items").add(item);
        // Each entry is days ago, buy price, sell price, today's sales and stock. Only the gathers
        // 3 and 5 days back lie in the span from day 10 to day 1; the 12-day one is left out.
        String[][] gathered = {{"3", "50", "60", "10", "20"}, {"5", "54", "64", "6", "10"}, {"12", "90", "99", "99", "99"}};
        for (String[] g : gathered) {
            JsonObject r = new JsonObject();
            r.addProperty("shop_id", "1");
            r.addProperty("user_id", "1");
            r.addProperty("xinxi_id", "1");
            r.addProperty("pro_buys", g[1]);
            r.addProperty("pro_price", g[2]);
            r.addProperty("today_sales", g[3]);
            r.addProperty("stock", g[4]);
            r.addProperty("publishedtime", day(Integer.parseInt(g[0])) + " 10:00:00");
            table("gathers").add(r);
        }
        BossMainActivity home = boss();
        assertEquals("1", text(home, R.id.tv_zhongduan_counter));
        home.findViewById(R.id.tv_zhongduan_receive).performClick();
        BossReportActivity page = next(home, BossReportActivity.class);
        String html = get(loaded(page));
        // The two kept gathers give count 2, averaged prices (50+54)/2 = 52.00 and (60+64)/2 =
        // 62.00, and summed sales 10+6 = 16 and stock 20+10 = 30.
        assertTrue(html.contains("<td>王老吉</td><td>310ml*24</td><td>2</td><td>52.00</td><td>62.00</td><td>16</td><td>30</td>"));
        // Opening the unread report, counted as 1 on the home screen, sets its is_k and hides its
        // panel.
        assertEquals("1", jp.get("is_k").getAsString());
        assertEquals(View.GONE, home.findViewById(R.id.pnl_havezhongduan).getVisibility());
    }
}
