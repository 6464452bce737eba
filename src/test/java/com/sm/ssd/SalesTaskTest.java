/*
 * Checks the monthly task screen, which loads the salesman's target and his order totals from the
 * test server. The tests seed orders built by order() with a creation time and a paid amount. They
 * open the screen through openTask() from the home map and read its text views. The third test
 * pauses and resumes the screen during the load, then counts the waiting dialogs it opened through
 * waits().
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sm.ssd.ui.BYRWActivity;
import com.sm.ssd.ui.ZRQY2Activity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** This month's sales task (job 31): the target against this month's orders of the salesman. */
public class SalesTaskTest extends SalesmanAppTest {

    private static JsonObject order(String user, Calendar when, String money) {
        JsonObject o = new JsonObject();
        // The id joins user, time in milliseconds and money, so the two orders built from the same
        // Calendar differ only by amount.
        o.addProperty("orderid", "T" + user + when.getTimeInMillis() + money);
        // createdt is formatted in the default time zone, so the month an order falls in follows
        // the device's zone.
        o.addProperty("createdt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when.getTime()));
        o.addProperty("user_id", user);
        o.addProperty("shop_id", "1");
        o.addProperty("o_status", "1");
        o.addProperty("pay_money", money);
        return o;
    }

    private static String text(BYRWActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private BYRWActivity openTask() throws Exception {
        ZRQY2Activity home = home();
        home.findViewById(R.id.btn_byrw).performClick();
        BYRWActivity task = next(home, BYRWActivity.class);
        // 300 ms of main-looper time lets the screen start its load before the test waits on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return task;
    }

    @Test
    public void monthlyTaskCountsOnlyThisMonthsOrdersOfTheSalesman() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        // One month back from now lands in the previous calendar month, so that order must be left
        // out.
        lastMonth.add(Calendar.MONTH, -1);
        JsonArray orders = new JsonArray();
        orders.add(order("1", now, "12000.50"));
        orders.add(order("1", now, "3000.0"));
        orders.add(order("1", lastMonth, "9999"));
        orders.add(order("4", now, "5000"));
        server.data.add("orders", orders);

        BYRWActivity task = openTask();
        waitFor(() -> text(task, R.id.tv_task_complete_rate).endsWith("%"));
        // Only user 1's two orders from this month count: 12000.50 + 3000.0 = 15000.50, and
        // 15000.50 / 50000 = 30.001%, shown with two decimals as 30.00%. The 9999 from last month
        // and user 4's 5000 are excluded.
        assertEquals("本月任务|目标任务|￥50000.00|已完成|￥15000.50|完成率|30.00%", texts(task.findViewById(android.R.id.content)));
    }

    @Test
    public void salesmanWithoutATaskIsToldSo() throws Exception {
        JsonArray tasks = server.data.getAsJsonArray("tasks");
        // Walks backwards so that removing an element does not shift the ones still to be checked.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            JsonElement t = tasks.get(i);
            if (t.getAsJsonObject().get("user_id").getAsString().equals("1")) tasks.remove(i);
        }
        BYRWActivity task = openTask();
        waitFor(() -> toast() != null);
        assertEquals("暂无本月任务信息", toast());
        // Without a task the target field stays empty.
        assertEquals("", text(task, R.id.tv_task_money));
    }

    @Test
    public void aResumeDuringTheLoadLeavesNoWaitingDialogOpen() throws Exception {
        ZRQY2Activity home = home();
        home.findViewById(R.id.btn_byrw).performClick();
        ActivityController<BYRWActivity> c = started(home, BYRWActivity.class);
        // Pausing and resuming while the load runs makes the screen open a second waiting dialog.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        BYRWActivity task = c.get();
        waitFor(() -> text(task, R.id.tv_task_complete_rate).endsWith("%"));
        // Two waiting dialogs are expected, and neither may still be showing once the data is in.
        waitFor(() -> waits(task).size() == 2 && waits(task).stream().noneMatch(Dialog::isShowing));
    }

    /** The waiting dialogs the screen has opened. */
    private static List<Dialog> waits(Activity a) {
        List<Dialog> mine = new ArrayList<Dialog>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (((ContextWrapper) d.getContext()).getBaseContext() == a) mine.add(d);
        return mine;
    }
}
