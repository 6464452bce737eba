/*
 * Drives the boss's credit screens against the server set up in AppTest: the overall credit list,
 * the salesman chooser, one salesman's credit list and an order detail. Each test clears server
 * data, adds credits, opens the page and checks rows by their joined texts. Row 0 of each list is
 * a header, so counts of one plus the row count show paging in pages of ten. Endpoints added to
 * server.failing and then cleared show that a later pull or tap asks again.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sm.ssd.ui.BossMainActivity;
import com.sm.ssd.ui.BossOutstandingActivity;
import com.sm.ssd.ui.BossOutstandingByYwyActivity;
import com.sm.todayorder.detail.TodayOrderDetailAcitivty;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Credit overall and per salesman. */
public class BossCreditTest extends BossStatsBase {

    /**
     * Taps the credit panel on the boss home page and returns the started credit page once its
     * list has an adapter.
     */
    private BossOutstandingActivity open() throws Exception {
        BossMainActivity home = boss();
        home.findViewById(R.id.pnl_outstandings).performClick();
        BossOutstandingActivity page = next(home, BossOutstandingActivity.class);
        idle(1);
        waitFor(() -> list(page).getAdapter() != null);  // the list has loaded: its waiting dialog comes no later
        return page;
    }

    private static ListView list(android.app.Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.lv_outstanding)).getRefreshableView();
    }

    /** Scrolls the list to its end and pulls it up, for the next page. */
    private static void more(android.app.Activity a) throws Exception {
        ListView lv = list(a);
        // Selecting the last row puts the list at its end, where a pull up asks for the next page.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        idle(1);
        pull(a.findViewById(R.id.lv_outstanding), false);
        // The condition holds at once, so this only runs the main looper idle, handing the pull to
        // the page.
        waitFor(() -> true);
    }

    /** Opens the salesman list and confirms its first entry, 张明. */
    private static BossOutstandingByYwyActivity first(BossOutstandingActivity page) throws Exception {
        page.findViewById(R.id.btn_ywy).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_choice) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_choice)).getAdapter().getCount() > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        return next(page, BossOutstandingByYwyActivity.class);
    }

    private static boolean refreshing(android.app.Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.lv_outstanding)).isRefreshing();
    }

    @Test
    public void anEmptyCreditListPullsUpAndAFailedSalesmanListIsAskedAgain() throws Exception {
        // With no credits the first page is empty, and pulling up must still end the refresh.
        clear("credits");
        BossOutstandingActivity page = open();
        pull(page.findViewById(R.id.lv_outstanding), false);
        waitFor(() -> !refreshing(page));
        server.failing.add("ywy_list.php");
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.btn_ywy).performClick();
        // A new latest dialog that is no longer showing marks the failed salesman request as
        // finished.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        server.failing.clear();
        // Opening the chooser again after the failure works, so the failed result was not kept.
        assertEquals("张明赊款明细", text(first(page), R.id.iv_common_title));
    }

    @Test
    public void aShortSalesmanListEndsItsPull() throws Exception {
        clear("credits");
        credit("1", "p1", "1", "1", "30.00", "30.00", day(1) + " 09:00:00");
        BossOutstandingByYwyActivity ywy = first(open());
        // One credit gives a count of 2: the header row plus one row.
        waitFor(() -> list(ywy).getAdapter().getCount() == 2 && !refreshing(ywy));
        // A page shorter than ten has nothing more to load, yet the pull up must still stop
        // refreshing.
        more(ywy);
        waitFor(() -> !refreshing(ywy));
    }

    @Test
    public void aFailedPageOfASalesmansCreditLoadsOnTheNextPull() throws Exception {
        clear("credits");
        for (int i = 1; i <= 11; i++) credit(String.valueOf(i), "p" + i, "2", "1", "10.00", "10.00", day(i) + " 09:00:00");
        BossOutstandingByYwyActivity ywy = first(open());
        // Eleven credits: the first page shows ten, count 11 with the header.
        waitFor(() -> list(ywy).getAdapter().getCount() == 11 && !refreshing(ywy));
        server.failing.add("user_credit.php");
        more(ywy);
        waitFor(() -> !refreshing(ywy));
        server.failing.clear();
        // With the endpoint working again, the same pull loads the eleventh credit, count 12.
        more(ywy);
        waitFor(() -> list(ywy).getAdapter().getCount() == 12);
    }

    @Test
    public void creditListThenOneSalesmansCreditAndItsOrder() throws Exception {
        clear("credits", "orders");
        // The order also carries sk_money, the key ShopSk reads as the unpaid amount.
        order("c1", day(2) + " 09:00:00", "1", "1", "2", "1*5@36").addProperty("sk_money", "120.00");
        credit("1", "c1", "1", "1", "120.00", "150.00", day(2) + " 09:00:00");
        credit("2", "c2", "3", "4", "80.00", "80.00", day(1) + " 10:00:00");
        // A credit with money 0.00; the count of 3, the header plus two, shows it is not listed.
        credit("3", "c3", "2", "1", "0.00", "40.00", day(0) + " 10:00:00");
        BossOutstandingActivity page = open();
        waitFor(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() == 3);
        // Each row shows a credit's fifth argument: the first credit shows 120.00, not 150.00.
        assertEquals(" " + day(1) + "|二七商行|业务员：刘洋|80.00", row(list(page), 1));
        assertEquals(" " + day(2) + "|金水便利店|业务员：张明|120.00", row(list(page), 2));

        page.findViewById(R.id.btn_ywy).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_choice) != null);
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView names = choice.findViewById(R.id.lv_single_choice);
        // One name per salesman among the credits, two here.
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("刘洋", row(names, 1));
        shadowOf(names).performItemClick(0);
        choice.findViewById(R.id.tv_confirm).performClick();
        BossOutstandingByYwyActivity ywy = next(page, BossOutstandingByYwyActivity.class);
        waitFor(() -> text(ywy, R.id.tv_money).equals("120.00"));
        assertEquals("张明赊款明细", text(ywy, R.id.iv_common_title));
        assertEquals("120.00", text(ywy, R.id.tv_total));
        assertEquals(2, list(ywy).getAdapter().getCount());
        assertEquals("金水便利店|120.00", row(list(ywy), 1));

        shadowOf(list(ywy)).performItemClick(1);
        TodayOrderDetailAcitivty detail = next(ywy, TodayOrderDetailAcitivty.class);
        assertEquals("金水便利店", text(detail, R.id.iv_common_title));
        // Opened from a credit row, the detail page hides its print button.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_print).getVisibility());
    }

    @Test
    public void creditPagesTenAtATimeAfterTheLastRowShown() throws Exception {
        clear("credits");
        // Ids run 12 down to 1 while date and money rise with i, and row n holds the credit with i
        // = n.
        for (int i = 1; i <= 12; i++) credit(String.valueOf(13 - i), "p" + i, "1", "1", i + ".00", i + ".00", day(i) + " 09:00:00");
        BossOutstandingActivity page = open();
        // First page: ten rows plus the header, count 11.
        waitFor(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() == 11);
        assertEquals(" " + day(10) + "|金水便利店|业务员：张明|10.00", row(list(page), 10));
        more(page);
        waitFor(() -> list(page).getAdapter().getCount() == 13);
        assertEquals(" " + day(12) + "|金水便利店|业务员：张明|12.00", row(list(page), 12));
        // All twelve are shown, so a further pull leaves the count at 13.
        more(page);
        idle(1);
        assertEquals(13, list(page).getAdapter().getCount());
    }

    @Test
    public void salesmansCreditPagesByTenWithTotalsOverAll() throws Exception {
        clear("credits");
        // Eleven credits for one salesman with money 10.00, 20.00 up to 110.00, and one credit for
        // another salesman.
        for (int i = 1; i <= 11; i++) credit(String.valueOf(13 - i), "p" + i, "2", "1", i + "0.00", "200.00", day(i) + " 09:00:00");
        credit("13", "p13", "3", "4", "500.00", "500.00", day(1) + " 09:00:00");
        BossOutstandingActivity page = open();
        page.findViewById(R.id.btn_ywy).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        BossOutstandingByYwyActivity ywy = next(page, BossOutstandingByYwyActivity.class);
        // tv_money sums all eleven, not just the first page: 10 + 20 + ... + 110 = 660.
        waitFor(() -> text(ywy, R.id.tv_money).equals("660.00"));
        assertEquals("110.00", text(ywy, R.id.tv_total));
        assertEquals(11, list(ywy).getAdapter().getCount());
        more(ywy);
        waitFor(() -> list(ywy).getAdapter().getCount() == 12);
        // The eleventh credit, money 110.00, arrives as row 11 with the second page.
        assertEquals("花园超市|110.00", row(list(ywy), 11));
    }
}
