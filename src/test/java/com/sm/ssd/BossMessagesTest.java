/*
 * Exercises the boss's message screens. compose() opens the send page from menu row 2 and waits
 * for its two-salesman grid, type() and tick() fill the form, and history() opens the list of sent
 * messages from that page. The tests check the rows written to the server's messages table, the
 * grouped entries of the history list and their details, and the notification that reaches a
 * salesman's phone. They also cover the checks that refuse an incomplete message and the paging of
 * ten entries per pull.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sm.ssd.ui.BossMainActivity;
import com.sm.ssd.ui.BossMessageDetailsActivity;
import com.sm.ssd.ui.BossMessagesActivity;
import com.sm.ssd.ui.BossSendMessageActivity;
import com.sm.ssd.ui.MessagesActivity;
import com.sm.ssd.ui.ZRQY2Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

/** Sending messages to salesmen and reviewing the sent ones. */
public class BossMessagesTest extends BossShopsBase {

    /**
     * Menu row 2 opens the send page. The wait makes sure both salesmen are in the grid before a
     * test ticks or reads them.
     */
    private BossSendMessageActivity compose(BossMainActivity home) throws Exception {
        menu(home, 2);
        BossSendMessageActivity send = next(home, BossSendMessageActivity.class);
        idle(1);
        waitFor(() -> ((GridView) send.findViewById(R.id.gv_staff)).getCount() == 2);
        return send;
    }

    /** The sent messages' list, opened from the compose screen. */
    private BossMessagesActivity history(BossSendMessageActivity send) throws Exception {
        send.findViewById(R.id.btn_message_history).performClick();
        BossMessagesActivity list = next(send, BossMessagesActivity.class);
        idle(1);
        return list;
    }

    private static void type(BossSendMessageActivity send, String title, String content) {
        ((EditText) send.findViewById(R.id.ed_title)).setText(title);
        ((EditText) send.findViewById(R.id.ed_content)).setText(content);
    }

    /** Ticks the salesman's box in the grid. */
    private static void tick(BossSendMessageActivity send, int i) throws Exception {
        // getChildCount counts the laid-out item views that getChildAt needs, so it is awaited
        // even when the adapter already holds both entries.
        GridView grid = send.findViewById(R.id.gv_staff);
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(i).findViewById(R.id.chk_staff).performClick();
    }

    @Test
    public void sendsToTheChosenSalesmenAndShowsTheSentMessage() throws Exception {
        // An empty messages table makes the rows written by the send the only ones.
        server.data.add("messages", new JsonArray());
        BossMainActivity home = boss();
        BossSendMessageActivity send = compose(home);
        // The first checkbox label starts with a space before the salesman's name.
        assertEquals(" 张明", ((CheckBox) ((GridView) send.findViewById(R.id.gv_staff)).getChildAt(0).findViewById(R.id.chk_staff)).getText().toString());
        type(send, "周会", "周五下午开会");
        // Ticking chk_all selects both salesmen, so one row is written per recipient, users 1 and
        // 4, each with sender 2 and is_check 0.
        send.findViewById(R.id.chk_all).performClick();
        send.findViewById(R.id.tv_send_message).performClick();
        waitFor(send::isFinishing);
        assertEquals("消息发送成功!", toast());
        JsonArray rows = server.data.getAsJsonArray("messages");
        assertEquals(2, rows.size());
        for (int i = 0; i < 2; i++) {
            JsonObject m = rows.get(i).getAsJsonObject();
            assertEquals(new String[] {"1", "4"}[i], m.get("user_id").getAsString());
            assertEquals("2", m.get("send_id").getAsString());
            assertEquals("周会", m.get("m_title").getAsString());
            assertEquals("0", m.get("is_check").getAsString());
        }

        // The two rows come back as a single history entry naming both recipients, with the first
        // row's publishedtime as its time.
        BossMessagesActivity list = history(compose(home));
        ListView lv = list.findViewById(R.id.lv_messages);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getCount());
        String time = rows.get(0).getAsJsonObject().get("publishedtime").getAsString();
        assertTrue(row(lv, 0), row(lv, 0).contains("周会") && row(lv, 0).contains("张明,刘洋\u3000" + time));
        shadowOf(lv).performItemClick(0);
        BossMessageDetailsActivity details = next(list, BossMessageDetailsActivity.class);
        idle(1);
        assertEquals("发送给：张明,刘洋", text(details, R.id.tv_user_name));
        assertEquals("时间：" + time, text(details, R.id.tv_datetime));
        assertEquals("周五下午开会", text(details, R.id.tv_content));
    }

    @Test
    public void theSalesmansPhoneIsNotifiedAndOpensTheMessage() throws Exception {
        BossSendMessageActivity send = compose(boss());
        type(send, "盘点通知", "周六上午盘点库存");
        // Only the first salesman is ticked; logging in as 13000000001 then raises one
        // notification whose text is the message title.
        tick(send, 0);
        send.findViewById(R.id.tv_send_message).performClick();
        waitFor(send::isFinishing);

        ZRQY2Activity home = login("13000000001", ZRQY2Activity.class);
        ShadowNotificationManager bar = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> bar.size() == 1);
        Notification n = bar.getAllNotifications().get(0);
        assertEquals("盘点通知", shadowOf(n).getContentText().toString());
        n.contentIntent.send(); // no task of the app is running: the app starts at Login
        next(home, Login.class);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = home.getComponentName();  // the app's task is running, its home on top
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        n.contentIntent.send();
        MessagesActivity messages = next(home, MessagesActivity.class);
        idle(1);
        // Rows are read from the refreshable view inside the PullToRefreshListView, and the wait
        // needs more than one row because the new message is checked at index 1.
        ListView lv = ((PullToRefreshListView) messages.findViewById(R.id.lv_messages)).getRefreshableView();
        waitFor(() -> lv.getAdapter() != null && lv.getCount() > 1);
        assertTrue(row(lv, 1), row(lv, 1).contains("盘点通知"));
    }

    @Test
    public void incompleteMessagesAreNotSent() throws Exception {
        server.data.add("messages", new JsonArray());
        BossSendMessageActivity send = compose(boss());
        // The first attempt has empty content with a salesman ticked, and the second has full text
        // with that salesman unticked by a second tick. Each gives its own toast, the screen stays
        // open and nothing is stored.
        type(send, "周会", "");
        tick(send, 1);
        send.findViewById(R.id.tv_send_message).performClick();
        waitFor(() -> "请补全信息!".equals(toast()));
        tick(send, 1);
        type(send, "周会", "周五下午开会");
        send.findViewById(R.id.tv_send_message).performClick();
        waitFor(() -> "您还没有选择业务员!".equals(toast()));
        assertFalse(send.isFinishing());
        assertEquals(0, server.data.getAsJsonArray("messages").size());
    }

    @Test
    public void sentMessagesArePagedNewestFirst() throws Exception {
        JsonArray rows = new JsonArray();
        // Twelve pairs of rows fall on days 1 to 12. Odd ids are sent by user 2, the boss, and
        // even ids by sender 9, which must never be listed.
        for (int i = 1; i <= 12; i++) {
            String t = String.format("2026-12-%02d 09:00:00", i);
            rows.add(obj("id", "" + (2 * i - 1), "send_id", "2", "user_id", "1", "m_title", "通知" + i, "m_con", "内容", "publishedtime", t, "is_check", "0"));
            rows.add(obj("id", "" + (2 * i), "send_id", "9", "user_id", "4", "m_title", "别人的" + i, "m_con", "内容", "publishedtime", t, "is_check", "0"));
        }
        server.data.add("messages", rows);
        BossMessagesActivity list = history(compose(boss()));
        ListView lv = list.findViewById(R.id.lv_messages);
        waitFor(() -> lv.getAdapter() != null);
        // Newest first and ten per page, so the page runs from 通知12 down to 通知3.
        assertEquals(10, lv.getCount());
        assertTrue(row(lv, 0), row(lv, 0).startsWith("通知12"));
        assertTrue(row(lv, 9), row(lv, 9).startsWith("通知3"));

        lv.setSelection(9);  // scrolled to the end, the user pulls up for more
        waitFor(() -> !lv.canScrollVertically(1));
        pull(list.findViewById(R.id.main_pull_refresh_view), false);
        waitFor(() -> lv.getCount() == 12);
        // The pull up appends the last two, 通知2 and 通知1. The "|" keeps 通知1 from matching 通知10 to
        // 通知12.
        assertTrue(row(lv, 11), row(lv, 11).startsWith("通知1|"));
    }

    @Test
    public void aRefreshDropsThePageAskedForBeforeIt() throws Exception {
        JsonArray rows = new JsonArray();
        for (int i = 1; i <= 12; i++)
            rows.add(obj("id", "" + i, "send_id", "2", "user_id", "1", "m_title", "通知" + i, "m_con", "内容", "publishedtime", String.format("2026-12-%02d 09:00:00", i), "is_check", "0"));
        server.data.add("messages", rows);
        BossMessagesActivity list = history(compose(boss()));
        ListView lv = list.findViewById(R.id.lv_messages);
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 10);
        synchronized (server) {  // the server answers neither request until both are sent
            lv.setSelection(9);
            waitFor(() -> !lv.canScrollVertically(1));
            pull(list.findViewById(R.id.main_pull_refresh_view), false);
            idle(1);
            lv.setSelection(0);
            waitFor(() -> !lv.canScrollVertically(-1));
            pull(list.findViewById(R.id.main_pull_refresh_view), true);
            idle(1);
        }
        // Had the load-more answer been appended after the refresh, the list would hold 12
        // entries. Ten entries headed by 通知12 show it was dropped.
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 10);
        idle(1);
        assertEquals(10, lv.getCount());
        assertTrue(row(lv, 0), row(lv, 0).startsWith("通知12"));
    }
}
