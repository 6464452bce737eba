/*
 * Tests the returns list reached from the home screen. giveBack() seeds returns with their goods
 * lines, open() goes to the list, and list() fetches its ListView. Rows are checked newest first
 * with shop, salesman and amount, and a row's details button opens its goods. Paging loads ten at
 * a time, and a refresh drops an earlier unanswered load-more.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sm.ssd.ui.BossMainActivity;
import com.sm.ssd.ui.BossReturnGoodsActivity;
import com.sm.ssd.ui.BossReturnGoodsDetailsActivity;

import org.junit.Test;

/** Returns by shop and their goods. */
public class BossReturnsTest extends BossStatsBase {

    /** Adds a return as re_goods_add stores it; lines "pro*num*unit" separated by spaces. */
    private void giveBack(String id, String shop, String user, String money, String time, String lines) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("shop_id", shop);
        r.addProperty("user_id", user);
        r.addProperty("total_money", money);
        r.addProperty("publishedtime", time);
        JsonArray a = new JsonArray();
        // Each space-separated line splits on '*' into product id, quantity and unit, so "1*2*箱"
        // gives product 1, quantity 2, unit 箱.
        for (String l : lines.split(" ")) {
            JsonObject o = new JsonObject();
            o.addProperty("pro_id", l.split("\\*")[0]);
            o.addProperty("num", l.split("\\*")[1]);
            o.addProperty("unit", l.split("\\*")[2]);
            a.add(o);
        }
        r.add("lines", a);
        table("returns").add(r);
    }

    private BossReturnGoodsActivity open() throws Exception {
        BossMainActivity home = boss();
        home.findViewById(R.id.pnl_returnshops).performClick();
        BossReturnGoodsActivity page = next(home, BossReturnGoodsActivity.class);
        idle(1);
        return page;
    }

    private static ListView list(BossReturnGoodsActivity a) {
        return a.findViewById(R.id.lv_shops_return);
    }

    @Test
    public void returnsByShopAndTheirGoods() throws Exception {
        clear("returns");
        giveBack("1", "1", "1", "72", day(1) + " 16:00:00", "1*2*箱 2*1*袋");
        giveBack("2", "3", "4", "55", day(0) + " 11:00:00", "4*1*箱");
        BossReturnGoodsActivity page = open();
        waitFor(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() == 2);
        // Newest first, so today's return at shop 3 by user 4 comes before yesterday's at shop 1,
        // with totals shown to two decimals.
        assertEquals(" " + day(0) + "|二七商行|业务员：刘洋|55.00|详情", row(list(page), 0));
        assertEquals(" " + day(1) + "|金水便利店|业务员：张明|72.00|详情", row(list(page), 1));

        // The details button is clicked on a fresh row view the adapter builds for position 1, and
        // it still opens that return's goods.
        list(page).getAdapter().getView(1, null, list(page)).findViewById(R.id.btn_return_details).performClick();
        BossReturnGoodsDetailsActivity details = next(page, BossReturnGoodsDetailsActivity.class);
        assertEquals("金水便利店", text(details, R.id.tv_shop_name));
        ListView goods = details.findViewById(R.id.lv_shops_return_details);
        idle(1);
        waitFor(() -> goods.getAdapter() != null);
        assertEquals(2, goods.getAdapter().getCount());
        // Products 1 and 2 show with their quantity and unit, 2箱 and 1袋.
        assertEquals("冰红茶|500ml*15|2箱", row(goods, 0));
        assertEquals("绿茶|500ml*15|1袋", row(goods, 1));
    }

    @Test
    public void returnsPageTenAtATimeAfterTheLastShown() throws Exception {
        clear("returns");
        // Return i is i days old with total i*10 and id 13 - i, so day 1 is id 12 with 10.00 and
        // day 12 is id 1 with 120.00.
        for (int i = 1; i <= 12; i++) giveBack(String.valueOf(13 - i), "2", "1", i + "0", day(i) + " 10:00:00", "1*1*箱");
        BossReturnGoodsActivity page = open();
        waitFor(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() == 10);
        // The first page stops at day 10 with 100.00, and the pull up adds days 11 and 12.
        assertEquals(" " + day(10) + "|花园超市|业务员：张明|100.00|详情", row(list(page), 9));
        list(page).setSelection(9);
        idle(1);
        pull(page.findViewById(R.id.main_pull_refresh_view), false);
        idle(1);
        waitFor(() -> list(page).getAdapter().getCount() == 12);
        assertEquals(" " + day(12) + "|花园超市|业务员：张明|120.00|详情", row(list(page), 11));

        list(page).setSelection(0);
        idle(1);
        // A pull down from the top reloads only the first ten.
        pull(page.findViewById(R.id.main_pull_refresh_view), true);
        idle(1);
        waitFor(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() == 10);
    }

    @Test
    public void aRefreshDropsThePageAskedForBeforeIt() throws Exception {
        clear("returns");
        for (int i = 1; i <= 12; i++) giveBack(String.valueOf(13 - i), "2", "1", i + "0", day(i) + " 10:00:00", "1*1*箱");
        BossReturnGoodsActivity page = open();
        waitFor(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() == 10);
        synchronized (server) {  // the server answers neither request until both are sent
            list(page).setSelection(9);
            idle(1);
            pull(page.findViewById(R.id.main_pull_refresh_view), false);
            idle(1);
            list(page).setSelection(0);
            idle(1);
            pull(page.findViewById(R.id.main_pull_refresh_view), true);
            idle(1);
        }
        waitFor(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() == 10);
        idle(1);
        assertEquals(10, list(page).getAdapter().getCount());
        // The load-more answer was dropped, so the list is the first page again, headed by day 1
        // with 10.00.
        assertEquals(" " + day(1) + "|花园超市|业务员：张明|10.00|详情", row(list(page), 0));
    }
}
