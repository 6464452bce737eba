/*
 * Tests a shop's prepaid deposit: topping it up from the visit board's btn_yck dialog, and paying
 * orders from it in the payment dialog. Each test checks the shop's yzf_money on the server,
 * Vars.mThisShop's stock money and the balance_log rows. topUpWhenShort() chains the steps for a
 * short balance: choose balance payment, confirm, check the shortfall toast, then fill in the
 * top-up dialog that opens.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.sm.ssd.ui.BDRWActivity;
import com.sm.ssd.ui.DDGL2Activity;
import com.sm.ssd.ui.Vars;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Topping up a shop's prepaid deposit (job 15) and paying orders from it. */
public class DepositTest extends OrderFlow {

    @Test
    public void topUpFromTheVisitBoard() throws Exception {
        BDRWActivity visit = visit("金水便利店");
        visit.findViewById(R.id.btn_yck).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.ed_product_sum, "150");
        click(d, R.id.btn_ok);
        assertFalse(d.isShowing());
        waitFor(() -> "添加成功".equals(toast()));
        // Shop 1 starts at 200, so adding 150 gives "350.00" on the server and "350.0" in
        // Vars.mThisShop.
        assertEquals("350.00", server.find("shops", "id", "1").get("yzf_money").getAsString());
        assertEquals("350.0", Vars.mThisShop.getStockMoney());
        JsonObject log = last("balance_log");
        assertEquals("1", log.get("shop_id").getAsString());
        assertEquals("150.00", log.get("money").getAsString());
        // A top-up made from the board is tied to no order, so its log row has an empty order_id.
        assertEquals("", log.get("order_id").getAsString());
    }

    @Test
    public void noBalanceAtAllAsksForATopUp() throws Exception {
        BDRWActivity visit = visit("花园超市");
        // With the stock money emptied, the payment dialog shows "0", and topping up 50 makes it
        // "50.0".
        Vars.mThisShop.setStockMoney("");
        DDGL2Activity order = orderScreen(visit);
        quantity(order, "必推品", "冰红茶", 1);
        Dialog type = buy(order);
        assertEquals("0", text(type, R.id.tv_money_stock));
        topUpWhenShort(type, "50");
        waitFor(() -> "50.0".equals(text(type, R.id.tv_money_stock)));
    }

    /** Pays the order from the balance, which falls short, and tops it up in the dialog that opens. */
    private static void topUpWhenShort(Dialog type, String money) {
        click(type, R.id.rb_yfk);
        click(type, R.id.chk_money_stock);
        click(type, R.id.tv_confirm);
        assertEquals("预存款不足，请添加", toast());
        Dialog topUp = ShadowDialog.getLatestDialog();
        type(topUp, R.id.ed_product_sum, money);
        click(topUp, R.id.btn_ok);
    }

    @Test
    public void emptyOrBadAmountsAddNothing() throws Exception {
        BDRWActivity visit = visit("金水便利店");
        int logged = table("balance_log").size();
        visit.findViewById(R.id.btn_yck).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty amount is refused on the screen and the dialog stays open; -20 gets as far as
        // the server, which fails, leaving yzf_money at 200 and adding no log row.
        click(d, R.id.btn_ok);
        assertEquals("存款金额不能为0或空着", toast());
        assertTrue(d.isShowing());
        type(d, R.id.ed_product_sum, "-20");
        click(d, R.id.btn_ok);
        waitFor(() -> "添加失败，请重试!".equals(toast()));
        assertEquals("200", server.find("shops", "id", "1").get("yzf_money").getAsString());
        assertEquals("200", Vars.mThisShop.getStockMoney());
        assertEquals(logged, table("balance_log").size());
    }

    @Test
    public void balancePaysTheOrderAndTooLittleAsksForATopUp() throws Exception {
        BDRWActivity visit = visit("金水便利店");
        // The order of two 冰红茶 paid from the balance takes 200 down to 128.00, that is 2 × 36.00 =
        // 72.00, and the order is stored with o_type "false".
        JsonObject paid = submit(toConfirm(visit, 2, d -> {
            click(d, R.id.rb_yfk);
            click(d, R.id.chk_money_stock);
        }));
        assertEquals("false", paid.get("o_type").getAsString());
        assertEquals("128.00", server.find("shops", "id", "1").get("yzf_money").getAsString());
        waitFor(() -> "128.0".equals(Vars.mThisShop.getStockMoney()));

        DDGL2Activity order = orderScreen(visit);
        assertEquals("2", text(row(order, "必推品", "冰红茶"), R.id.tv_product_lastsale));
        // Five at 36.00 costs 180.00, more than 128; topping up 52 makes the balance exactly
        // 180.0, so submitting pays it all and leaves 0.00.
        quantity(order, "必推品", "冰红茶", 5);
        Dialog type = buy(order);
        assertEquals("128.0", text(type, R.id.tv_money_stock));
        topUpWhenShort(type, "52");
        waitFor(() -> "180.0".equals(text(type, R.id.tv_money_stock)));

        JsonObject second = submit(confirmType(order, type));
        // The balance_log entry for the second payment carries that order's orderid.
        assertEquals(second.get("orderid").getAsString(), last("balance_log").get("order_id").getAsString());
        assertEquals("0.00", server.find("shops", "id", "1").get("yzf_money").getAsString());
    }
}
