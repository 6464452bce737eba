/*
 * Drives the boss's sales and gross-profit screens under Robolectric against the test server. Each
 * test seeds the orders table, logs in as the boss, opens a panel from his home and waits for the
 * tab's total before reading list rows. The tab, list and group helpers read the fragment inside
 * realtabcontent, so the same helpers serve the company-wide screen and the one-salesman screen.
 * Radio buttons switch between order, product and giveaway tabs, and the month and day buttons
 * open a date picker whose chosen date narrows every figure. The tests also cover a credit order,
 * a pre-order, decimal prices, a failing request and a reload that ends after its screen is
 * destroyed.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sm.ssd.ui.BossMainActivity;
import com.sm.ssd.ui.maoli.BossMaoLi2Activity;
import com.sm.ssd.ui.xiaoshou.BossXiaoShouActivity;
import com.sm.ssd.ui.xiaoshou.BossXiaoShouByYwyActivity;
import com.sm.todayorder.detail.TodayOrderDetailAcitivty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Sales overview, one salesman's sales, gross profit. */
public class BossSalesTest extends BossStatsBase {
    /** A day two months back, in a month with no other orders. */
    private static final LocalDate EARLIER = TODAY.minusMonths(2).withDayOfMonth(5);

    /** Today: 张明 470 in two orders (one on credit) with a free 绿茶, 刘洋 144 with two free 冰红茶. */
    private void sales() {
        // Each test calling this starts from an empty orders table, so every total below comes
        // only from these five orders.
        clear("orders");
        // As the assertions bear out, the first argument is the salesman (1 or 4) and the second
        // the shop (1 金水便利店, 2 花园超市). The last one lists sold lines as product*count@price and,
        // after +, giveaways as product*count. Here 10 冰红茶 at 36 make 360, with one 绿茶 given away.
        order("a1", day(0) + " 09:00:00", "1", "1", "1", "1*10@36 +2*1");
        // 4 at 55 make 110, so salesman 1's day reads 360 + 110 = 470. The detail screen later
        // shows this sk_money of 60.00.
        order("a2", day(0) + " 10:30:00", "1", "2", "2", "4*2@55").addProperty("sk_money", "60.00");
        credit("9", "a2", "2", "1", "60.00", "60.00", day(0) + " 10:30:00");
        // Salesman 4's only order today: 3 阿萨姆奶茶 at 48 make 144, plus 2 free 冰红茶. The day's total
        // is 470 + 144 = 614.
        order("a3", day(0) + " 11:00:00", "4", "3", "1", "3*3@48 +1*2");
        // Two months back, salesman 4 sells 4 绿茶 at 34, which make 136. With a5's 36 the month
        // reads 172, and neither order touches today's figures.
        order("a4", EARLIER + " 15:00:00", "4", "3", "1", "2*4@34");
        // The following day, so picking EARLIER+1 leaves only these 36 and picking EARLIER+2
        // leaves nothing.
        order("a5", EARLIER.plusDays(1) + " 15:00:00", "1", "1", "1", "1*1@36");
    }

    /**
     * Null until the tab's fragment exists and has a view, which lets loaded poll before the
     * screen is ready.
     */
    private static View tab(FragmentActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        return f == null ? null : f.getView();
    }

    private static ListView list(FragmentActivity a) {
        // The list sits inside a pull-to-refresh wrapper. The refreshable view is the real
        // ListView, or an ExpandableListView on the product tab.
        return (ListView) ((PullToRefreshBase<?>) tab(a).findViewById(R.id.list)).getRefreshableView();
    }

    /** Waits for the tab's total to read money. */
    private static void loaded(FragmentActivity a, String money) throws Exception {
        // Requiring the refresh to have ended too means a total that matched before a reload
        // finished cannot end the wait early.
        waitFor(() -> tab(a) != null && text(tab(a), R.id.tv_money).equals(money)
                && !((PullToRefreshBase<?>) tab(a).findViewById(R.id.list)).isRefreshing());
    }

    private static void show(FragmentActivity a, int radio) throws Exception {
        a.findViewById(radio).performClick();
        waitFor(() -> true);
    }

    /** Groups and their rows of an expandable list, one line per group: "group / child / child". */
    private static String groups(FragmentActivity a) {
        ExpandableListView lv = (ExpandableListView) list(a);
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        StringBuilder b = new StringBuilder();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            // Row views are built straight from the adapter with no recycled view, so every child
            // is read whether or not its group is expanded.
            b.append(texts(ad.getGroupView(g, false, null, lv)));
            for (int c = 0; c < ad.getChildrenCount(g); c++) b.append(" / ").append(texts(ad.getChildView(g, c, false, null, lv)));
            b.append("\n");
        }
        return b.toString();
    }

    private static void pick(FragmentActivity a, int button, LocalDate d) throws Exception {
        a.findViewById(button).performClick();
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, so March (3) is
        // passed as 2.
        dlg.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * Every screen here is reached through a fresh login, so each call starts on a new boss home.
     */
    private <T extends FragmentActivity> T open(int panel, Class<T> type) throws Exception {
        BossMainActivity home = boss();
        home.findViewById(panel).performClick();
        return next(home, type);
    }

    @Test
    public void salesOverviewBySalesmanProductAndGiveaway() throws Exception {
        sales();
        BossXiaoShouActivity xs = open(R.id.pnl_chuhuo, BossXiaoShouActivity.class);
        loaded(xs, "614.00");
        ListView users = list(xs);
        // The adapter holds one row more than the two salesmen, and the rows checked start at
        // position 1.
        assertEquals(3, users.getAdapter().getCount());
        // The last column is the giveaways at selling price: one 绿茶 at 34 here, and 2 冰红茶 at 36 =
        // 72 for the other salesman.
        assertEquals("张明|2笔|470.00|34.00", row(users, 1));
        assertEquals("刘洋|1笔|144.00|72.00", row(users, 2));

        show(xs, R.id.radio_pro);
        loaded(xs, "614.00");
        // 康师傅 holds only 冰红茶 (360), and 统一 holds 阿萨姆奶茶 144 and 老坛酸菜面 110, which total 254. Brand
        // totals print with one decimal while the tab total keeps two.
        assertEquals("康师傅|总计：360.0元 / 冰红茶|10|360.0\n统一|总计：254.0元 / 阿萨姆奶茶|3|144.0 / 老坛酸菜面|2|110.0\n", groups(xs));

        show(xs, R.id.radio_free);
        // On the giveaway tab the total is their value: 2 × 36 + 1 × 34 = 106.
        loaded(xs, "106.00");
        assertEquals("冰红茶|2|72.00", row(list(xs), 1));
        assertEquals("绿茶|1|34.00", row(list(xs), 2));
    }

    @Test
    public void aPickedMonthOrDayNarrowsTheFigures() throws Exception {
        sales();
        BossXiaoShouActivity xs = open(R.id.pnl_chuhuo, BossXiaoShouActivity.class);
        loaded(xs, "614.00");
        pick(xs, R.id.iv_month, EARLIER);
        // The title switches to the picked month in yyyy-MM form, which is the first seven
        // characters of the ISO date.
        assertEquals(EARLIER.toString().substring(0, 7), text(xs, R.id.iv_common_title));
        loaded(xs, "172.00");
        // Rows are ordered by amount, so 136 now comes before 36. Neither order that month had
        // giveaways, hence 0.00.
        assertEquals("刘洋|1笔|136.00|0.00", row(list(xs), 1));
        assertEquals("张明|1笔|36.00|0.00", row(list(xs), 2));

        pick(xs, R.id.iv_day, EARLIER.plusDays(1));
        loaded(xs, "36.00");
        // The day holds only a5, so there is one salesman row besides the extra row.
        assertEquals(2, list(xs).getAdapter().getCount());

        pick(xs, R.id.iv_day, EARLIER.plusDays(2));
        loaded(xs, "0.00");
        // A day without orders still reads 0.00 and keeps only the extra row.
        assertEquals(1, list(xs).getAdapter().getCount());
    }

    @Test
    public void oneSalesmansOrdersGoodsAndACreditOrder() throws Exception {
        sales();
        BossXiaoShouActivity xs = open(R.id.pnl_chuhuo, BossXiaoShouActivity.class);
        loaded(xs, "614.00");
        shadowOf(list(xs)).performItemClick(1);
        BossXiaoShouByYwyActivity ywy = next(xs, BossXiaoShouByYwyActivity.class);
        loaded(ywy, "470.00");
        // The title joins the salesman's name and the day shown.
        assertEquals("张明" + day(0), text(ywy, R.id.iv_common_title));
        ListView orders = list(ywy);
        assertEquals(3, orders.getAdapter().getCount());
        // Orders are listed newest first, so a2 at 10:30 comes before a1 at 09:00. Each order is
        // named by its shop.
        assertEquals("花园超市|110.00|" + day(0) + " 10:30:00", row(orders, 1));
        assertEquals("金水便利店|360.00|" + day(0) + " 09:00:00", row(orders, 2));

        show(ywy, R.id.radio_pro);
        loaded(ywy, "470.00");
        // Only this salesman's goods count, so 阿萨姆奶茶 drops out and 统一 falls to 110.
        assertEquals("康师傅|总计：360.0元 / 冰红茶|10|360.0\n统一|总计：110.0元 / 老坛酸菜面|2|110.0\n", groups(ywy));
        show(ywy, R.id.radio_free);
        // This salesman's one giveaway, a 绿茶 worth 34.
        loaded(ywy, "34.00");
        assertEquals(2, list(ywy).getAdapter().getCount());

        show(ywy, R.id.radio_order);
        loaded(ywy, "470.00");
        // Back on the order tab, position 1 is a2, the credit order. Its detail shows the 60
        // collected and hides printing.
        shadowOf(list(ywy)).performItemClick(1);
        TodayOrderDetailAcitivty detail = next(ywy, TodayOrderDetailAcitivty.class);
        assertEquals("花园超市", text(detail, R.id.iv_common_title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_order_sk).getVisibility());
        assertTrue(text(detail, R.id.tv_order_sk).startsWith("60"));
        assertEquals(View.GONE, detail.findViewById(R.id.iv_print).getVisibility());
    }

    /** Waits, without running the main looper, until every request has its answer posted there. */
    private static void answered() throws Exception {
        // A live thread named HttpHandler is taken as a request still in flight. The loop checks
        // again every 20 ms.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("HttpHandler")))
            Thread.sleep(20);
    }

    @Test
    public void anOrderTappedDuringAReloadOpensNothingOnceTheScreenIsGone() throws Exception {
        sales();
        BossXiaoShouActivity xs = open(R.id.pnl_chuhuo, BossXiaoShouActivity.class);
        loaded(xs, "614.00");
        shadowOf(list(xs)).performItemClick(1);
        Intent[] i = new Intent[1];
        // The intent is taken by hand, not through next, so the test holds the ActivityController
        // it needs to destroy this screen later.
        waitFor(() -> (i[0] = shadowOf(xs).getNextStartedActivity()) != null);
        ActivityController<BossXiaoShouByYwyActivity> c = Robolectric.buildActivity(BossXiaoShouByYwyActivity.class, i[0]).setup();
        BossXiaoShouByYwyActivity ywy = c.get();
        loaded(ywy, "470.00");
        // The pull starts a reload of the salesman's orders, and answered lets its reply reach the
        // main queue before the block below.
        pull(tab(ywy).findViewById(R.id.list), true);
        answered();
        synchronized (server) { // the order's detail is answered only after the screen is gone
            // The tap starts the order's detail request while the reload reply still waits in the
            // queue.
            shadowOf(list(ywy)).performItemClick(1);
            // This runs the queued reload reply. The detail reply is still outstanding at this
            // point.
            loaded(ywy, "470.00");
            // The screen is paused, stopped and destroyed before the block ends, so the detail
            // answer can only arrive after onDestroy.
            c.pause().stop().destroy();
        }
        answered();
        waitFor(() -> true);
        // Once the detail request is done and its answer has run on the main looper, the destroyed
        // screen must not have started any activity.
        assertNull(shadowOf(ywy).getNextStartedActivity());
    }

    @Test
    public void brandTotalsOfDecimalAmountsReadAsMoney() throws Exception {
        clear("orders");
        // Two lines of one brand with one-decimal prices: 36.1 + 34.2 = 70.3.
        order("d1", day(0) + " 09:00:00", "1", "1", "1", "1*1@36.1 2*1@34.2");
        BossXiaoShouActivity xs = open(R.id.pnl_chuhuo, BossXiaoShouActivity.class);
        loaded(xs, "70.30");
        show(xs, R.id.radio_pro);
        loaded(xs, "70.30");
        // The brand total must read 70.3 with no stray floating-point digits, agreeing with the
        // 70.30 on the tab.
        assertEquals("康师傅|总计：70.3元 / 冰红茶|1|36.1 / 绿茶|1|34.2\n", groups(xs));
    }

    @Test
    public void preOrderOfOneSalesmanOpens() throws Exception {
        clear("orders");
        JsonObject o = order("p1", day(0) + " 09:00:00", "1", "1", "3", "1*5@36");
        // order returns the row it stores, so the properties added here reach the server and make
        // this order a pre-order.
        o.addProperty("yd_sort", "3");
        o.addProperty("yd_money", "130.00");
        BossXiaoShouActivity xs = open(R.id.pnl_chuhuo, BossXiaoShouActivity.class);
        // The total counts the line, 5 × 36 = 180, not yd_money.
        loaded(xs, "180.00");
        shadowOf(list(xs)).performItemClick(1);
        BossXiaoShouByYwyActivity ywy = next(xs, BossXiaoShouByYwyActivity.class);
        loaded(ywy, "180.00");
        shadowOf(list(ywy)).performItemClick(1);
        TodayOrderDetailAcitivty detail = next(ywy, TodayOrderDetailAcitivty.class);
        // The detail labels yd_sort 3 as the deposit-paid pre-order type.
        assertEquals("预单类型：已付定金", text(detail, R.id.tv_yd_type));
    }

    @Test
    public void grossProfitBySalesmanAndProduct() throws Exception {
        sales();
        BossMaoLi2Activity ml = open(R.id.pnl_maoli, BossMaoLi2Activity.class);
        // The product rows below give profit per unit: 6 for 冰红茶, 8 for 阿萨姆奶茶 and 10 for 老坛酸菜面. So
        // the first salesman makes 60 + 20 = 80, the second 24, and together they make 104.
        loaded(ml, "104.00");
        // The last column fits the giveaways at cost. 绿茶's price of 34 less 6 profit is 28, and
        // 冰红茶's 36 − 6 = 30, twice, makes 60.
        assertEquals("张明|2笔|80.00|28.00", row(list(ml), 1));
        assertEquals("刘洋|1笔|24.00|60.00", row(list(ml), 2));

        show(ml, R.id.radio_pro);
        loaded(ml, "104.00");
        assertEquals("康师傅|品牌毛利：60.0元 / 冰红茶|10|360.0|60.0\n"
                + "统一|品牌毛利：44.0元 / 阿萨姆奶茶|3|144.0|24.0 / 老坛酸菜面|2|110.0|20.0\n", groups(ml));

        pick(ml, R.id.iv_month, EARLIER);
        loaded(ml, "30.00");
        // In that month, 1 冰红茶 and 4 绿茶, each earning 6 a unit, make 6 + 24 = 30. All of it falls
        // under 康师傅.
        assertEquals("康师傅|品牌毛利：30.0元 / 冰红茶|1|36.0|6.0 / 绿茶|4|136.0|24.0\n", groups(ml));

        // From here the server fails the product-profit request, so the next pick shows an empty
        // tab, a bare 0 rather than 0.00, and an error toast.
        server.failing.add("boss_gross_pro.php");
        pick(ml, R.id.iv_day, EARLIER.plusDays(1));
        loaded(ml, "0");
        assertEquals("", groups(ml));
        assertEquals("获取失败，请重试", toast());
    }
}
