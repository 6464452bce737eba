/*
 * Tests the boss's display-fee claim screen (BossCLFYActivity, menu 6) and the per-product shop
 * stock screen (BossShopStockActivity, menu 7) against the fake server. Each test seeds tables,
 * logs in with boss(), opens a screen from the home menu, then taps views and checks rows or
 * toasts. lists() and listWith() find the month tab's list by walking the view tree and polling
 * until a data row names the wanted shop. Failure cases add an endpoint name to server.failing,
 * then clear it so the retry succeeds.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sm.ssd.ui.BossCLFYActivity;
import com.sm.ssd.ui.BossMainActivity;
import com.sm.ssd.ui.BossShopStockActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Display-fee claims by month and salesman; a product's stock across shops by month. */
public class BossStockTest extends BossShopsBase {

    /**
     * Claims dated in this month are the ones the claim list is expected to show; rows dated in
     * 2020 must stay out of it.
     */
    private static final String MONTH = now("yyyy-MM");

    private static JsonObject claim(String shop, String user, String type, String money, String lines, String time) {
        // display_name is fixed; lines is parsed from JSON text, so the stored claim holds a real
        // array and not a string.
        JsonObject d = obj("shop_id", shop, "user_id", user, "apply_type", type, "display_name", "堆头", "apply_money", money, "publishedtime", time);
        d.add("lines", JsonParser.parseString(lines));
        return d;
    }

    /** The claim lists of the month tabs built so far. */
    private static List<ListView> lists(View v, List<ListView> out) {
        // Only the inner refreshable ListView of a PullToRefreshListView is collected; that view
        // is not searched further, while every other ViewGroup is walked child by child.
        if (v instanceof PullToRefreshListView) out.add(((PullToRefreshListView) v).getRefreshableView());
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The month tab's list showing this shop's claims. */
    private static ListView listWith(BossCLFYActivity a, String shop) throws Exception {
        // A one-element array lets the lambda record its result, since a lambda cannot assign a
        // local variable.
        ListView[] found = new ListView[1];
        waitFor(() -> {
            for (ListView lv : lists(a.getWindow().getDecorView(), new ArrayList<ListView>())) {
                // Scanning starts after the header views so that headers are never matched;
                // found[0] is never reset, so once any list shows the shop the wait ends, and if
                // several lists match, the last one scanned is returned.
                for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
                    if (row(lv, i).contains(shop)) found[0] = lv;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void displayClaimsOfTheMonthFilteredBySalesman() throws Exception {
        // Two claims fall in this month (a 200.00 cash claim for shop 1 and a goods claim with two
        // lines for shop 3) and one falls in 2020, so the list must hold exactly two rows.
        table("displays", claim("1", "1", "1", "200.00", "[]", MONTH + "-01 10:00:00"),
                claim("3", "4", "2", "0.00", "[{\"pro_id\":\"1\",\"num\":\"2\",\"unit\":\"箱\"},{\"pro_id\":\"4\",\"num\":\"1\",\"unit\":\"袋(盒)\"}]",
                        MONTH + "-01 11:00:00"),
                claim("2", "1", "1", "80.00", "[]", "2020-01-05 10:00:00"));
        BossMainActivity home = boss();
        menu(home, 6);
        BossCLFYActivity clfy = next(home, BossCLFYActivity.class);
        // Window focus is given by hand; the next test calls it again to check that the chosen tab
        // survives a focus change.
        clfy.onWindowFocusChanged(true);
        ListView lv = listWith(clfy, "金水便利店");
        int h = lv.getHeaderViewsCount();
        assertEquals(2, lv.getCount() - h);
        // The 11:00 goods claim comes before the 10:00 cash claim, so rows are newest first; the
        // pipe between row texts is escaped because matches() takes a regex.
        assertTrue(row(lv, h), row(lv, h).matches("二七商行\\|刘洋.*货物兑换.*" + MONTH + "-01 11:00:00.*"));
        assertTrue(row(lv, h + 1), row(lv, h + 1).matches("金水便利店\\|张明.*现金支付.*金额：200.00.*"));

        // Tapping the goods claim opens a dialog listing its lines; the line with pro_id 1, num 2
        // and unit 箱 shows as "冰红茶|2箱".
        shadowOf(lv).performItemClick(h);
        AlertDialog goods = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView pop = goods.findViewById(R.id.clfy_boss_pop_list);
        assertEquals("冰红茶|2箱", row(pop, 0));
        assertEquals("老坛酸菜面|1袋(盒)", row(pop, 1));
        goods.dismiss();

        // Filtering by salesman 张明 (user 1) drops shop 3's claim, which belongs to user 4, leaving
        // one row.
        clfy.findViewById(R.id.tv_shaixuan).performClick();
        choose("张明");
        lv = listWith(clfy, "金水便利店");
        assertEquals(1, lv.getCount() - lv.getHeaderViewsCount());
    }

    @Test
    public void theSalesmanFilterHoldsForTapsAndReloadsAndTheTabStays() throws Exception {
        // Both claims are goods claims from different salesmen; after filtering, tapping the first
        // row must open user 1's claim (product 4), so the tap is resolved against the filtered
        // list and not the full one.
        table("displays", claim("3", "4", "2", "0.00", "[{\"pro_id\":\"1\",\"num\":\"2\",\"unit\":\"箱\"}]", MONTH + "-01 11:00:00"),
                claim("1", "1", "2", "0.00", "[{\"pro_id\":\"4\",\"num\":\"1\",\"unit\":\"袋(盒)\"}]", MONTH + "-01 10:00:00"));
        BossMainActivity home = boss();
        menu(home, 6);
        BossCLFYActivity clfy = next(home, BossCLFYActivity.class);
        clfy.onWindowFocusChanged(true);
        listWith(clfy, "二七商行");
        clfy.findViewById(R.id.tv_shaixuan).performClick();
        choose("张明");
        ListView lv = listWith(clfy, "金水便利店");
        shadowOf(lv).performItemClick(lv.getHeaderViewsCount());
        AlertDialog goods = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("老坛酸菜面|1袋(盒)", row((ListView) goods.findViewById(R.id.clfy_boss_pop_list), 0));
        goods.dismiss();

        // A third claim by user 1 at 12:00 is added straight to the server; after a pull-down it
        // must sit on top (shop 2), and user 4's claim must still be filtered out, giving two
        // rows.
        server.data.getAsJsonArray("displays").add(claim("2", "1", "1", "50.00", "[]", MONTH + "-01 12:00:00"));
        pull((View) lv.getParent(), true);
        waitFor(() -> lv.getCount() - lv.getHeaderViewsCount() == 2 && row(lv, lv.getHeaderViewsCount()).contains("花园超市"));

        ViewPager pager = clfy.findViewById(R.id.viewpager);
        // far is a tab at the other end of the twelve (11 when the current tab is below 6, else
        // 0), so it always differs from the current month's tab; after focus is lost and regained
        // the pager must stay on it, and going back rebuilds the list with the filter still
        // applied.
        int month = pager.getCurrentItem(), far = month < 6 ? 11 : 0;
        pager.setCurrentItem(far);
        clfy.onWindowFocusChanged(false);
        clfy.onWindowFocusChanged(true);
        assertEquals(far, pager.getCurrentItem());
        pager.setCurrentItem(month);
        ListView rebuilt = listWith(clfy, "金水便利店");
        assertEquals(2, rebuilt.getCount() - rebuilt.getHeaderViewsCount());
    }

    @Test
    public void aFailedPullUpOfClaimsAsksForTheSamePageAgain() throws Exception {
        // Eleven claims is one more than a page of ten (see claimsArePagedNewestFirst), so the
        // eleventh claim only arrives through a pull-up.
        JsonObject[] rows = new JsonObject[11];
        for (int i = 0; i < 11; i++) rows[i] = claim("1", "1", "1", i + ".00", "[]", MONTH + "-01 10:00:00");
        table("displays", rows);
        BossMainActivity home = boss();
        menu(home, 6);
        BossCLFYActivity clfy = next(home, BossCLFYActivity.class);
        clfy.onWindowFocusChanged(true);
        ListView lv = listWith(clfy, "金水便利店");
        server.failing.add("display_list_boss.php");
        // failing is cleared at the end of the first pass, so only the first pull-up fails; if the
        // second asked for page 3 it would get nothing and the count would stay at 10.
        for (int i = 0; i < 2; i++) {  // the first pull-up fails, the second asks for page 2 again
            // The last row is selected and the clock run, so the list sits at its end before the
            // pull-up.
            lv.setSelection(lv.getCount() - 1);
            idle(1);
            pull((View) lv.getParent(), false);
            until(() -> !((PullToRefreshListView) lv.getParent()).isRefreshing());
            server.failing.clear();
        }
        assertEquals(11, lv.getCount() - lv.getHeaderViewsCount());
    }

    @Test
    public void claimsArePagedNewestFirst() throws Exception {
        JsonObject[] rows = new JsonObject[12];
        // Twelve claims on days 1 to 12 of one month, with money 0.00 to 11.00; page 1 must start
        // with day 12 (11.00), and page 2 holds the two oldest, ending with day 1 (0.00). A month
        // with no claims returns an empty page.
        for (int i = 0; i < 12; i++) rows[i] = claim("1", "1", "1", i + ".00", "[]", String.format("2026-11-%02d 10:00:00", i + 1));
        table("displays", rows);
        JsonArray page1 = post("display_list_boss.php", "time=2026-11&page=1").getAsJsonArray("data");
        JsonArray page2 = post("display_list_boss.php", "time=2026-11&page=2").getAsJsonArray("data");
        assertEquals(10, page1.size());
        assertEquals("11.00", page1.get(0).getAsJsonObject().get("apply_money").getAsString());
        assertEquals(2, page2.size());
        assertEquals("0.00", page2.get(1).getAsJsonObject().get("apply_money").getAsString());
        assertEquals(0, post("display_list_boss.php", "time=2026-10&page=1").getAsJsonArray("data").size());
    }

    private BossShopStockActivity stockScreen() throws Exception {
        table("stock_items", obj("id", "1", "pro_name", "冰红茶", "month", MONTH), obj("id", "2", "pro_name", "老坛酸菜面", "month", MONTH));
        // Shop 1 has two records for product 1 this month (5, then 6), and one product 1 record is
        // dated 2020; the first search test expects only the newer 6 for shop 1, and 3 for shop 3.
        table("shop_stocks", obj("shop_id", "1", "bp_id", "1", "stock", "5", "stock2", "2", "publishedtime", MONTH + "-01 09:00:00"),
                obj("shop_id", "3", "bp_id", "1", "stock", "3", "stock2", "0", "publishedtime", MONTH + "-02 09:00:00"),
                obj("shop_id", "1", "bp_id", "1", "stock", "6", "stock2", "0", "publishedtime", MONTH + "-03 09:00:00"),
                obj("shop_id", "2", "bp_id", "2", "stock", "9", "stock2", "0", "publishedtime", MONTH + "-03 09:00:00"),
                obj("shop_id", "2", "bp_id", "1", "stock", "7", "stock2", "1", "publishedtime", "2020-01-03 09:00:00"));
        BossMainActivity home = boss();
        menu(home, 7);
        BossShopStockActivity stock = next(home, BossShopStockActivity.class);
        waitFor(() -> true);
        return stock;
    }

    private static void pickProduct(BossShopStockActivity stock, int i) throws Exception {
        // Waiting for the autocomplete adapter means the product list has loaded before the
        // all-products popup is opened.
        waitFor(() -> ((android.widget.AutoCompleteTextView) stock.findViewById(R.id.ed_search)).getAdapter() != null);
        stock.findViewById(R.id.iv_all_product).performClick();
        ListView pop = (ListView) popup();
        // Position 0 in the popup is 冰红茶, which fills ed_search.
        shadowOf(pop).performItemClick(i);
    }

    private static void pickThisMonth(BossShopStockActivity stock) throws Exception {
        stock.findViewById(R.id.time_select).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button accepts the picker's preset date; the test then expects MONTH in
        // tv_time, so the preset is the current month.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void aProductsStockInEveryShopForTheMonth() throws Exception {
        BossShopStockActivity stock = stockScreen();
        pickProduct(stock, 0);
        assertEquals("冰红茶", text(stock, R.id.ed_search));
        pickThisMonth(stock);
        assertEquals(MONTH, text(stock, R.id.tv_time));
        stock.findViewById(R.id.btn_search).performClick();
        ListView lv = ((PullToRefreshListView) stock.findViewById(R.id.lv_common)).getRefreshableView();
        int h = lv.getHeaderViewsCount();
        waitFor(() -> lv.getCount() - h == 2);
        assertEquals("金水便利店|6", row(lv, h));
        assertEquals("二七商行|3", row(lv, h + 1));
    }

    @Test
    public void searchNeedsProductAndMonthAndSaysWhenNoShopHasStock() throws Exception {
        BossShopStockActivity stock = stockScreen();
        pickProduct(stock, 1);
        // Searching with a product but no month only shows a toast; with the month added, the
        // second product gives the toast saying no shop was found.
        stock.findViewById(R.id.btn_search).performClick();
        waitFor(() -> "请补全搜索条件".equals(toast()));
        pickThisMonth(stock);
        stock.findViewById(R.id.btn_search).performClick();
        waitFor(() -> "没有找到相关店铺".equals(toast()));
    }

    @Test
    public void aFailedProductListSaysSo() throws Exception {
        // The product list request fails while the screen opens, which must end in the
        // product-failure toast.
        server.failing.add("product_list_boss.php");
        BossMainActivity home = boss();
        menu(home, 7);
        next(home, BossShopStockActivity.class);
        waitFor(() -> "产品获取失败".equals(toast()));
    }

    @Test
    public void aFailedPullUpIsAskedForAgain() throws Exception {
        BossShopStockActivity stock = stockScreen();
        for (int i = 1; i <= 12; i++) {
            // New shop rows are added only for ids 5 to 12, and a stock row for product 1 for
            // every id from 1 to 12, so the search returns twelve shops: ten on the first page and
            // two more from the pull-up.
            if (i > 4) server.rows("shops").add(obj("id", "" + i, "s_name", "店" + i));
            server.rows("shop_stocks").add(obj("shop_id", "" + i, "bp_id", "1", "stock", "1", "stock2", "0", "publishedtime", MONTH + "-05 09:00:00"));
        }
        pickProduct(stock, 0);
        pickThisMonth(stock);
        stock.findViewById(R.id.btn_search).performClick();
        PullToRefreshListView view = stock.findViewById(R.id.lv_common);
        ListView lv = view.getRefreshableView();
        int h = lv.getHeaderViewsCount();
        waitFor(() -> lv.getCount() - h == 10);
        server.failing.add("bp_list_boss.php");
        lv.setSelection(lv.getCount() - 1);
        // Waiting until the list cannot scroll further down puts it at its end, where a pull-up
        // loads the next page.
        waitFor(() -> !lv.canScrollVertically(1));
        pull(view, false);
        // After the failure toast, failing is cleared and the pull repeated; reaching twelve rows
        // shows the same page was asked for again.
        waitFor(() -> "加载失败, 请重试!".equals(toast()));
        server.failing.clear();
        pull(view, false);
        waitFor(() -> lv.getCount() - h == 12);
    }
}
