/*
 * Exercises the boss-message list and detail screens, starting from the salesman home.
 * openMessages() and open() each start a screen with a click and then idle the main looper 300 ms.
 * rowView() reads rows from the adapter, where position 0 is the pull-to-refresh header, so data
 * rows start at 1. twelveMore() adds messages to the server's live data so the list runs past one
 * page, and pullUp() sends a finger drag from the bottom that asks for the next page.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sm.ssd.ui.MessageDetailsActivity;
import com.sm.ssd.ui.MessagesActivity;
import com.sm.ssd.ui.ZRQY2Activity;

import org.junit.Test;

import java.time.Duration;

/** Reading the boss's messages (job 32): the paged list and the detail that marks one read. */
public class MessagesTest extends SalesmanAppTest {

    /** The list's row at position i (position 0 is the pull-to-refresh header). */
    private static View rowView(ListView list, int i) {
        // Builds the row from the adapter, so the list does not need to be laid out on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private MessagesActivity openMessages(ZRQY2Activity home) throws Exception {
        home.findViewById(R.id.pnl_new_messages).performClick();
        MessagesActivity messages = next(home, MessagesActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return messages;
    }

    private static ListView list(MessagesActivity messages) {
        return ((PullToRefreshListView) messages.findViewById(R.id.lv_messages)).getRefreshableView();
    }

    private MessageDetailsActivity open(MessagesActivity messages, int position) throws Exception {
        ListView list = list(messages);
        // The built row is passed as the clicked view, and the position doubles as the id.
        list.performItemClick(rowView(list, position), position, position);
        MessageDetailsActivity details = next(messages, MessageDetailsActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return details;
    }

    /**
     * Three messages fill rows 1 to 3 (a count of 4 with the header). The first is flagged unread
     * and the third has an empty flag. Opening row 1 shows its sender, time and text, and marks
     * message 3 checked on the server while message 4 stays unchecked. Once the home resumes, its
     * new-message counter reads 1.
     */
    @Test
    public void readTheNewestMessageFromTheBoss() throws Exception {
        ZRQY2Activity home = home();
        MessagesActivity messages = openMessages(home);
        ListView list = list(messages);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("例会通知", text(rowView(list, 1), R.id.tv_title));
        assertEquals("(未读)", text(rowView(list, 1), R.id.tv_flag_new));
        assertEquals("新品铺货", text(rowView(list, 2), R.id.tv_title));
        assertEquals("月底冲量", text(rowView(list, 3), R.id.tv_title));
        assertEquals("", text(rowView(list, 3), R.id.tv_flag_new));

        MessageDetailsActivity details = open(messages, 1);
        // The detail fills in after its load, so the test waits for the title before reading the
        // other fields.
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.tv_title).equals("例会通知"));
        View d = details.getWindow().getDecorView();
        assertEquals("发件人：李总", text(d, R.id.tv_user_name));
        assertEquals("时间：2026-12-15 17:45:00", text(d, R.id.tv_datetime));
        assertEquals("周五下午三点公司例会，请准时参加。", text(d, R.id.tv_content));
        assertEquals("1", server.find("messages", "id", "3").get("is_check").getAsString());
        assertEquals("0", server.find("messages", "id", "4").get("is_check").getAsString());

        // Resuming the home makes it fetch the unread count again.
        homeController.pause().resume();
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.tv_new_messages));
    }

    /** Drags the list up from its bottom, as a finger pulls for the next page. */
    private static void pullUp(PullToRefreshListView ptr) {
        // All four events share the down time t and come 100 ms apart. The finger starts 10 px
        // above the bottom, moves up 60 px and then up to y = 10 before lifting, an upward drag
        // from the list's end.
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, 10, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** Twelve more messages of the boss to salesman 1, 通知10 to 通知21. */
    private JsonArray twelveMore() {
        JsonArray all = server.data.getAsJsonArray("messages");
        // Gives ids 10 to 21 as strings, sent by user 2 to user 1 and unchecked; i also sets the
        // day in publishedtime, and the returned array is the server's own list, so removals from
        // it reach the server.
        for (int i = 10; i < 22; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("id", String.valueOf(i));
            m.addProperty("send_id", "2");
            m.addProperty("user_id", "1");
            m.addProperty("m_title", "通知" + i);
            m.addProperty("m_con", "内容" + i);
            m.addProperty("publishedtime", "2026-11-" + i + " 09:00:00");
            m.addProperty("is_check", "0");
            all.add(m);
        }
        return all;
    }

    /**
     * There are fifteen messages. The first load shows ten (11 rows with the header), from 例会通知 to
     * 通知15. A pull from the end adds the other five (16 rows, ending at 通知10). Another pull still
     * starts a refresh, but the count stays at 16. Once message 3 is removed from the server,
     * opening row 1 shows the cannot-fetch toast.
     */
    @Test
    public void pagesOfTenAndAMessageGoneFromTheServer() throws Exception {
        JsonArray all = twelveMore();
        MessagesActivity messages = openMessages(home());
        ListView list = list(messages);
        PullToRefreshListView ptr = messages.findViewById(R.id.lv_messages);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        assertEquals("例会通知", text(rowView(list, 1), R.id.tv_title));
        assertEquals("通知15", text(rowView(list, 10), R.id.tv_title));

        // Selecting the last data row scrolls the list to its end, so the pull-up counts as a pull
        // from the bottom.
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pullUp(ptr);
        waitFor(() -> list.getAdapter().getCount() == 16);
        assertEquals("通知10", text(rowView(list, 15), R.id.tv_title));

        list.setSelection(15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pullUp(ptr);
        assertTrue(ptr.isRefreshing());
        waitFor(() -> !ptr.isRefreshing());
        assertEquals(16, list.getAdapter().getCount());

        // Walks backwards so that removing by index does not skip the entry after a removed one.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getAsJsonObject().get("id").getAsString().equals("3")) all.remove(i);
        }
        open(messages, 1);
        waitFor(() -> "无法获取短消息详情!".equals(toast()));
    }

    /**
     * A volume key leaves the screen open. While message_list.php fails, a pull-to-refresh ends,
     * yet row 1 still opens its detail. Once the failure is cleared, a refresh brings back 11
     * rows, and loading the next page leaves the first visible position where it was.
     */
    @Test
    public void aFailedReloadKeepsTheRowsOpenableAndANextPageKeepsTheScroll() throws Exception {
        twelveMore();
        MessagesActivity messages = openMessages(home());
        ListView list = list(messages);
        PullToRefreshListView ptr = messages.findViewById(R.id.lv_messages);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        messages.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(messages.isFinishing());
        // While its name is in server.failing, the list endpoint fails; clear() below lifts that.
        server.failing.add("message_list.php");
        pull(ptr, true);
        assertTrue(ptr.isRefreshing());
        waitFor(() -> !ptr.isRefreshing());
        MessageDetailsActivity details = open(messages, 1);
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.tv_title).equals("例会通知"));

        server.failing.clear();
        pull(ptr, true);
        waitFor(() -> !ptr.isRefreshing() && list.getAdapter().getCount() == 11);
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Records the first visible position before the next page loads, to compare it afterwards.
        int top = list.getFirstVisiblePosition();
        pullUp(ptr);
        waitFor(() -> list.getAdapter().getCount() == 16);
        assertEquals(top, list.getFirstVisiblePosition());
    }
}
