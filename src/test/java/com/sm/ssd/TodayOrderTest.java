/*
 * Covers the day's order review screen (TodayOrderAcitivty) and its detail screen, with
 * OrderFlow's helpers placing an order and opening screens. The expected header totals are
 * computed from the server's orders table, not fixed. Past days are loaded through the history
 * date picker, and a failing day load is forced through server.failing.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sm.ssd.ui.ZRQY2Activity;
import com.sm.todayorder.TodayOrderAcitivty;
import com.sm.todayorder.detail.TodayOrderDetailAcitivty;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Reviewing the day's orders, credit orders and pre-orders (job 28). */
public class TodayOrderTest extends OrderFlow {

    @Test
    public void todaysPreOrderWithWhatIsPaid() throws Exception {
        ZRQY2Activity home = home();
        // The lambda adjusts the confirm step: it checks rb_yd and ck_yfdj and types 30 into
        // et_yfdj, which the detail later carries as "30.00".
        submit(toConfirm(visit(home, "花园超市"), 3, d -> {
            click(d, R.id.rb_yd);
            click(d, R.id.ck_yfdj);
            type(d, R.id.et_yfdj, "30");
        }));
        TodayOrderAcitivty today = todaysOrders(home);
        assertEquals("今日订单", text(today, R.id.iv_common_title));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Counts user 1's orders created today and sums their pay_money, the figures the header
        // must show; money uses two decimals, e.g. 108 gives "108.00".
        int count = 0;
        double money = 0;
        for (JsonElement e : table("orders")) {
            JsonObject o = e.getAsJsonObject();
            if ("1".equals(o.get("user_id").getAsString()) && o.get("createdt").getAsString().startsWith(day)) {
                count++;
                money += o.get("pay_money").getAsDouble();
            }
        }
        assertEquals(String.valueOf(count), text(today, R.id.tv_total));
        assertEquals(String.format("%.2f", money), text(today, R.id.tv_money));

        // The radio_yd tab narrows the list to the one pre-order just placed.
        tab(today, R.id.radio_yd);
        assertEquals(Arrays.asList("花园超市"), rows(today, R.id.list, R.id.tv_name));
        assertEquals(Arrays.asList("108.00"), rows(today, R.id.list, R.id.money));
        TodayOrderDetailAcitivty detail = firstDetail(today);
        assertEquals("花园超市", text(detail, R.id.iv_common_title));
        assertEquals("预单类型：已付定金", text(detail, R.id.tv_yd_type));
        assertEquals("总金额：￥108.00", text(detail, R.id.tv_order_bill));
        assertEquals(Arrays.asList("冰红茶"), rows(detail, R.id.lv_goods, R.id.tv_product_name));
        // The detail's intent carries the deposit as its "yd" extra, with two decimals.
        assertEquals("30.00", detail.getIntent().getStringExtra("yd"));
    }

    @Test
    public void aPastDayWithItsFreeGoods() throws Exception {
        TodayOrderAcitivty today = todaysOrders(home());
        today.findViewById(R.id.tv_history).performClick();
        DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 10 is the eleventh month, shown as -11- in
        // the title.
        pick.getDatePicker().updateDate(2026, 10, 20);
        pick.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // A total of "1" signals that the picked day's data has loaded.
        waitFor(() -> "1".equals(text(today, R.id.tv_total)));
        assertEquals("2026-11-20", text(today, R.id.iv_common_title));
        assertEquals("350.00", text(today, R.id.tv_money));
        assertEquals(Arrays.asList("金水便利店"), rows(today, R.id.list, R.id.tv_name));

        TodayOrderDetailAcitivty detail = firstDetail(today);
        assertEquals("订单编号：20261120093000a", text(detail, R.id.tv_order_id));
        assertEquals(Arrays.asList("冰红茶", "绿茶"), rows(detail, R.id.lv_goods, R.id.tv_product_name));
        assertEquals(Arrays.asList("180.00", "170.00"), rows(detail, R.id.lv_goods, R.id.tv_product_price));
        // That order has free goods, so the pnl_cuxiao panel shows and lv_goods_free lists one
        // line.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pnl_cuxiao).getVisibility());
        assertEquals(Arrays.asList("数量:1"), rows(detail, R.id.lv_goods_free, R.id.tv_product_sum));
    }

    @Test
    public void aDayThatFailsToLoadSaysSo() throws Exception {
        TodayOrderAcitivty today = todaysOrders(home());
        // Set before the date is picked, so the day request fails and the failure toast appears.
        server.failing.add("today_order_tw.php");
        today.findViewById(R.id.tv_history).performClick();
        DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
        pick.getDatePicker().updateDate(2026, 10, 20);
        pick.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "订单获取失败，请重试".equals(toast()));
    }
}
