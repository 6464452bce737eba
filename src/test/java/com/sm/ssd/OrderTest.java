/*
 * Drives the order side of the app end to end under Robolectric: every test logs in through visit,
 * fills the order screen with the shared flow helpers, and then checks both the screens and the
 * rows the server stored. Expected totals are quantity times unit price written with two decimals,
 * so the tests also fix the default prices the product list shows. The offline test cuts HTTP by
 * pointing the proxy port at a closed socket. It then runs ApiUpdateService by hand: it picks up
 * the service starts the app asked for, runs each on the service's worker looper, and fires the
 * retry alarm once the network is back.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sm.http.ApiUpdateService;
import com.sm.ssd.ui.BDRWActivity;
import com.sm.ssd.ui.DDConfirmActivity;
import com.sm.ssd.ui.DDCxpActivity;
import com.sm.ssd.ui.DDGL2Activity;
import com.sm.ssd.ui.InputActivity;
import com.sm.ssd.ui.InputPriceActivity;
import com.sm.ssd.ui.ProductSearchActivity;
import com.sm.ssd.ui.Vars;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Locale;

/** Placing an order for a shop (jobs 11, 12, 23): its payment types, money rules and the retry queue. */
public class OrderTest extends OrderFlow {

    /**
     * Two taps on tv_add give 2 冰红茶 at the default 36.00 (72.00). 3 老坛酸菜面 repriced to 52 give
     * 156.00. Together they make 228.00, the total the type dialog and confirm screen must show.
     */
    @Test
    public void placeAnOrderPaidInFull() throws Exception {
        BDRWActivity visit = visit("花园超市");
        DDGL2Activity order = orderScreen(visit);
        View tea = row(order, "必推品", "冰红茶");
        tea.findViewById(R.id.tv_add).performClick();
        tea.findViewById(R.id.tv_add).performClick();
        quantity(order, "统一", "老坛酸菜面", 3);
        input(order, row(order, "统一", "老坛酸菜面").findViewById(R.id.tv_product_price), InputPriceActivity.class, "52");
        Dialog type = buy(order);
        assertEquals("228.00", text(type, R.id.tv_dd_total));
        click(type, R.id.rb_yfk);
        DDConfirmActivity confirm = confirmType(order, type);
        assertEquals("订单类型：已全款", text(confirm, R.id.tv_status));
        assertEquals("订单总金额  ￥228.00", text(confirm, R.id.tv_order_bill));

        // The stored lines keep the typed price, so the 52.00 override survives to the server
        // rather than the list price.
        JsonObject stored = submit(confirm);
        assertEquals("[{\"pro_id\":\"1\",\"num\":\"2\",\"price\":\"36.00\"},{\"pro_id\":\"4\",\"num\":\"3\",\"price\":\"52.00\"}]",
                stored.get("lines").toString());
        assertEquals("1", stored.get("o_status").getAsString());
        assertEquals("228.00", stored.get("pay_money").getAsString());
        // Shop id 2 is 花园超市 (the visit test stores shop_id 2 for it); a successful order moves its
        // s_status to 1.
        assertEquals("1", server.find("shops", "id", "2").get("s_status").getAsString());
        assertEquals("提交订单成功!", toast());

        // Finishing the two screens happens after a delay, so the main looper is run one second
        // ahead before checking isFinishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(confirm.isFinishing() && order.isFinishing());
        assertTrue(Vars.mTasksate.isOrderClear());
    }

    @Test
    public void searchSetsQuantityInPlace() throws Exception {
        DDGL2Activity order = orderScreen(visit("花园超市"));
        order.findViewById(R.id.btn_common_search).performClick();
        // The search screen is built by hand from the request the order screen made. Popping the
        // plain started-activity queue as well keeps it from showing up in later checks.
        Intent req = shadowOf(order).getNextStartedActivityForResult().intent;
        shadowOf(order).getNextStartedActivity();
        ProductSearchActivity search = Robolectric.buildActivity(ProductSearchActivity.class, req).setup().get();
        ((EditText) search.findViewById(R.id.searchTextView)).setText("TY0");
        ListView results = (ListView) list(search, R.id.resultList);
        // The filter TY0 leaves two rows, and the second one is 老坛酸菜面, as the row check below
        // confirms.
        assertEquals(2, results.getChildCount());
        input(search, results.getChildAt(1).findViewById(R.id.ed_product_sum), InputActivity.class, "4");
        search.onBackPressed();
        // The search screen's result has to be handed back to the order screen, or the order's row
        // would not change.
        shadowOf(order).receiveResult(req, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        assertEquals("4", text(row(order, "统一", "老坛酸菜面"), R.id.ed_product_sum));
        // Only 老坛酸菜面 is picked here, since 冰红茶 starts at 0. So 220.00 is 4 at 55.00 each, its
        // unchanged price.
        assertEquals("220.00", text(buy(order), R.id.tv_dd_total));
    }

    @Test
    public void freeGoodsGoWithTheOrder() throws Exception {
        // Two 冰红茶 paid in full give 72.00, and the free goods added below must not change that.
        DDConfirmActivity confirm = toConfirm(visit("花园超市"), 2, d -> click(d, R.id.rb_yfk));
        confirm.findViewById(R.id.btn_cuxiao_add).performClick();
        Intent req = shadowOf(confirm).getNextStartedActivityForResult().intent;
        shadowOf(confirm).getNextStartedActivity();
        DDCxpActivity free = Robolectric.buildActivity(DDCxpActivity.class, req).setup().get();
        row(free, "康师傅", "绿茶").findViewById(R.id.tv_add).performClick();
        quantity(free, "统一", "阿萨姆奶茶", 2);
        free.findViewById(R.id.tv_confirm).performClick();
        shadowOf(confirm).receiveResult(req, shadowOf(free).getResultCode(), shadowOf(free).getResultIntent());
        assertEquals(2, ((ListView) confirm.findViewById(R.id.lv_goods_free)).getAdapter().getCount());

        JsonObject stored = submit(confirm);
        // One tap on 绿茶 gives num 1 and the typed 2 gives num 2. They go under free with no price,
        // and isset_cx becomes 1.
        assertEquals("[{\"pro_id\":\"2\",\"num\":\"1\"},{\"pro_id\":\"3\",\"num\":\"2\"}]", stored.get("free").toString());
        assertEquals("1", stored.get("isset_cx").getAsString());
        assertEquals("72.00", stored.get("pay_money").getAsString());
    }

    @Test
    public void totalsKeepTheirPointWhereTheLocaleWritesAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // Under GERMANY the default formatter writes 72,00, so the stored value proves totals are
        // formatted with a point whatever the locale. The finally block restores the locale so
        // later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("72.00", submit(toConfirm(visit("花园超市"), 2, d -> click(d, R.id.rb_yfk))).get("pay_money").getAsString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void minusStopsAtZeroOnOrderAndFreeGoods() throws Exception {
        BDRWActivity visit = visit("花园超市");
        DDGL2Activity order = orderScreen(visit);
        // 冰红茶 starts at 0, so tv_sub must leave it at 0 rather than go negative. The same is
        // checked for free goods below.
        row(order, "必推品", "冰红茶").findViewById(R.id.tv_sub).performClick();
        assertEquals("0", text(row(order, "必推品", "冰红茶"), R.id.ed_product_sum));
        DDConfirmActivity confirm = toConfirm(visit, 1, d -> click(d, R.id.rb_yfk));
        confirm.findViewById(R.id.btn_cuxiao_add).performClick();
        Intent req = shadowOf(confirm).getNextStartedActivityForResult().intent;
        DDCxpActivity free = Robolectric.buildActivity(DDCxpActivity.class, req).setup().get();
        row(free, "康师傅", "绿茶").findViewById(R.id.tv_sub).performClick();
        assertEquals("0", text(row(free, "康师傅", "绿茶"), R.id.ed_product_sum));
    }

    @Test
    public void visitTimesAreUploadedAfterTheOrder() throws Exception {
        BDRWActivity visit = visit("花园超市");
        // The start time is read right after the visit begins, and the end time only after submit.
        // The uploaded row must match both, formatted to the minute.
        String start = Vars.getCurrentDateTime(Vars.mTrackTimes.getStartTime(), "yyyy-MM-dd HH:mm");
        int before = table("visits").size();
        submit(toConfirm(visit, 1, d -> click(d, R.id.rb_yfk)));
        // The visit row arrives after the order, so the test waits for exactly one new row beyond
        // the count taken before.
        waitFor(() -> table("visits").size() == before + 1);
        JsonObject v = last("visits");
        assertEquals("1", v.get("user_id").getAsString());
        assertEquals("2", v.get("shop_id").getAsString());
        assertEquals(start, v.get("start").getAsString());
        assertEquals(Vars.getCurrentDateTime(Vars.mTrackTimes.getEndTime(), "yyyy-MM-dd HH:mm"), v.get("end").getAsString());
    }

    @Test
    public void creditAndPreOrdersKeepWhatIsOwed() throws Exception {
        BDRWActivity visit = visit("花园超市");
        // 3 冰红茶 make 108.00. With 50 typed in et_sk, the 58.00 left over is stored as sk_money and
        // as a credits row for shop 2.
        DDConfirmActivity credit = toConfirm(visit, 3, d -> {
            click(d, R.id.rb_sk);
            type(d, R.id.et_sk, "50");
        });
        assertEquals("订单类型：赊  款", text(credit, R.id.tv_status));
        JsonObject o = submit(credit);
        assertEquals("2", o.get("o_status").getAsString());
        assertEquals("58.00", o.get("sk_money").getAsString());
        JsonObject owed = server.find("credits", "order_id", o.get("orderid").getAsString());
        assertEquals("58.00", owed.get("money").getAsString());
        assertEquals("2", owed.get("shop_id").getAsString());

        // The same 108.00 with a 30 deposit leaves 78.00 as yd_money, with yd_sort 3. No credits
        // row is written for this type of order.
        DDConfirmActivity deposit = toConfirm(visit, 3, d -> {
            click(d, R.id.rb_yd);
            click(d, R.id.ck_yfdj);
            type(d, R.id.et_yfdj, "30");
        });
        assertEquals("订单类型：预  单-已付定金", text(deposit, R.id.tv_status));
        o = submit(deposit);
        assertEquals("3", o.get("yd_sort").getAsString());
        assertEquals("78.00", o.get("yd_money").getAsString());
        assertNull(server.find("credits", "order_id", o.get("orderid").getAsString()));

        // Ticking ck_wzf instead of ck_yfdj stores yd_sort 2.
        DDConfirmActivity unpaid = toConfirm(visit, 1, d -> {
            click(d, R.id.rb_yd);
            click(d, R.id.ck_wzf);
        });
        assertEquals("订单类型：预  单-未支付", text(unpaid, R.id.tv_status));
        assertEquals("2", submit(unpaid).get("yd_sort").getAsString());
    }

    @Test
    public void typeDialogAndOrderScreenRefuseIncompleteChoices() throws Exception {
        DDGL2Activity order = orderScreen(visit("花园超市"));
        // Tapping with nothing picked gives only a toast; the latest dialog has no tv_dd_total, so
        // it is not the type dialog.
        order.findViewById(R.id.tv_confirm).performClick();
        assertEquals("操作被取消,请先选定要下单的商品!", toast());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dd_total));

        quantity(order, "必推品", "冰红茶", 1);
        Dialog type = buy(order);
        click(type, R.id.tv_confirm);
        // Confirming without a type is refused, and so is choosing rb_yd without a sub-type; no
        // confirmation screen starts.
        assertEquals("请选择订单类型后提交!", ShadowToast.getTextOfLatestToast());
        click(type, R.id.rb_yd);
        click(type, R.id.tv_confirm);
        assertEquals("请选择预单类型!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    @Test
    public void priceUnderTheMinimumIsRefused() throws Exception {
        DDGL2Activity order = orderScreen(visit("花园超市"));
        quantity(order, "统一", "老坛酸菜面", 1);
        // A price of 49 is accepted on the order screen but refused by the server on submit, while
        // 52 passed earlier.
        input(order, row(order, "统一", "老坛酸菜面").findViewById(R.id.tv_product_price), InputPriceActivity.class, "49");
        Dialog type = buy(order);
        click(type, R.id.rb_yfk);
        DDConfirmActivity confirm = confirmType(order, type);
        confirm.findViewById(R.id.tv_confirm_order).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> toasts().contains("下单失败!"));
        // The screen is given one second to finish as a success would. It must stay open, with no
        // order stored and shop 2 still at s_status 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(toasts().contains("提交订单成功!") || confirm.isFinishing());
        assertNull(server.find("orders", "orderid", Vars.mDdglToConfirmValue.get("orderId")));
        assertEquals("2", server.find("shops", "id", "2").get("s_status").getAsString());
    }

    @Test
    public void offlineOrderIsQueuedAndSentOnceWhenBackOnline() throws Exception {
        // 金水便利店 is shop id 1, and chk_money_stock is ticked on top of full payment.
        DDConfirmActivity confirm = toConfirm(visit("金水便利店"), 2, d -> {
            click(d, R.id.rb_yfk);
            click(d, R.id.chk_money_stock);
        });
        String id = Vars.mDdglToConfirmValue.get("orderId");
        String online = System.getProperty("http.proxyPort");
        // Port 0 binds a free port, and leaving the try closes it. Routing HTTP through that port
        // then makes every request fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        confirm.findViewById(R.id.tv_confirm_order).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The failed submit must leave exactly one queued action, and the app must ask for
        // ApiUpdateService to start.
        waitFor(() -> ApiUpdateService.actionQueryList.size() == 1);
        ApiUpdateService.UpdateAction queued = ApiUpdateService.actionQueryList.get(0);
        Application app = RuntimeEnvironment.getApplication();
        Intent start = updateServiceStart();
        assertEquals("com.sm.http.ApiUpdateService", start.getAction());

        // While still offline, a run keeps the action queued and sends nothing.
        runService(start);
        assertEquals(1, ApiUpdateService.actionQueryList.size());
        assertNull(server.find("orders", "orderid", id));

        System.setProperty("http.proxyPort", online);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The retry waits on an alarm; firing its PendingIntent and idling the main looper
        // produces the fresh service start run next.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runService(updateServiceStart());
        assertTrue(ApiUpdateService.actionQueryList.isEmpty());
        // After the resend succeeds, shop 1's yzf_money is read as 128.00; it must be unchanged
        // after the duplicate below.
        assertEquals("128.00", server.find("shops", "id", "1").get("yzf_money").getAsString());

        // The reply got lost, so the queue sends the same order again: it is kept once, paid once.
        ApiUpdateService.addUpdateAction(queued);
        // An explicit start by class works too; updateServiceStart is not needed because the
        // intent is built here.
        runService(new Intent(app, ApiUpdateService.class));
        assertTrue(ApiUpdateService.actionQueryList.isEmpty());
        int stored = 0;
        for (JsonElement e : table("orders")) {
            if (id.equals(e.getAsJsonObject().get("orderid").getAsString())) stored++;
        }
        assertEquals(1, stored);
        assertEquals("128.00", server.find("shops", "id", "1").get("yzf_money").getAsString());
    }

    /** The latest start of ApiUpdateService the app asked for (by its action or its class). */
    private static Intent updateServiceStart() {
        // getNextStartedService removes each start it returns, so the loop empties the queue and
        // keeps the last match. It returns null when none matches, and a later call sees only
        // starts made after this one.
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("com.sm.http.ApiUpdateService".equals(i.getAction())
                    || (i.getComponent() != null && i.getComponent().getClassName().equals(ApiUpdateService.class.getName()))) found = i;
        }
        return found;
    }

    /** Runs the service as the system does for a start, and waits for its worker to finish. */
    private static void runService(Intent start) {
        // create and startCommand only hand the start to the service; its work runs on its own
        // looper, read from the mServiceLooper field. Idling that looper runs the queued work to
        // the end before returning.
        ApiUpdateService s = Robolectric.buildService(ApiUpdateService.class, start).create().startCommand(0, 1).get();
        Looper worker = ReflectionHelpers.getField(s, "mServiceLooper");
        shadowOf(worker).idle();
    }
}
