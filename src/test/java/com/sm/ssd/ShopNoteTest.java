/*
 * Drives the shop-note screen of a visit against the test server. Each test seeds rows into the
 * server's notes table with note, starts a visit of shop 1 through visit, and opens the notes task
 * from the board with task. It then reads the list only through shown, which turns rendered rows
 * into "time|log" strings. pullUp fakes the upward drag that asks for the next page. Server errors
 * are switched on and off through server.failing, keyed by script name, around the steps that
 * should hit them.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sm.ssd.ui.ShopNoteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The shop log of a visit: read, add, edit, page. */
public class ShopNoteTest extends VisitAppTest {

    @Test
    public void keepsAShopLog() throws Exception {
        visit("1");
        ShopNoteActivity notes = task(R.id.btn_note, ShopNoteActivity.class).get();
        ListView lv = ((PullToRefreshListView) notes.findViewById(R.id.noteList)).getRefreshableView();
        // The list fills asynchronously, so rows are polled with waitFor rather than read right
        // after the activity starts.
        waitFor(() -> shown(lv).size() == 1);
        // The time column holds the date and the time on two lines; shown joins it to the log text
        // with '|'.
        assertEquals("2026-12-16\n10:40|店主希望下周补货冰红茶", shown(lv).get(0));

        notes.findViewById(R.id.tv_add).performClick();
        // The dialog is read straight after the click, so the add button must show it
        // synchronously.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ed_shop_note)).setText("门头灯箱坏了，已报修");
        d.findViewById(R.id.btn_ok).performClick();
        // After the add the list reloads with two rows, and the new note comes first (row 0,
        // checked below).
        waitFor(() -> shown(lv).size() == 2);
        assertEquals("添加成功", toast());
        assertEquals("门头灯箱坏了，已报修", shown(lv).get(0).split("\\|")[1]);
        // The newest server row is the note just sent; user and shop ids are joined with '|' so
        // one assertion checks both.
        JsonObject added = last("notes");
        assertEquals("1|1", added.get("user_id").getAsString() + "|" + added.get("shop_id").getAsString());

        // ListView positions count header views before data rows, so header count + 1 is the
        // second data row: the original note, now pushed below the added one.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        d = ShadowDialog.getLatestDialog();
        EditText ed = d.findViewById(R.id.ed_shop_note);
        assertEquals("店主希望下周补货冰红茶", ed.getText().toString());
        ed.setText("店主希望下周补货冰红茶20箱");
        d.findViewById(R.id.btn_ok).performClick();
        // An edit leaves the row count unchanged, so the wait is on the toast instead.
        waitFor(() -> "修改成功".equals(toast()));
        assertEquals("2026-12-16\n10:40|店主希望下周补货冰红茶20箱", shown(lv).get(1));
        // The server row with id 1 now holds the edited text.
        assertEquals("店主希望下周补货冰红茶20箱", server.find("notes", "id", "1").get("log").getAsString());
    }

    @Test
    public void pagesTenNotesAtATime() throws Exception {
        // Ids 2 to 12 add 11 notes for user 1 at shop 1; with the existing note that makes 12.
        for (int i = 2; i <= 12; i++) note(String.valueOf(i), "1", "1", "第" + i + "条");
        // These belong to another shop and another user, and must never reach this list.
        note("13", "1", "2", "别的店");
        note("14", "4", "1", "别人的");
        visit("1");
        ShopNoteActivity notes = task(R.id.btn_note, ShopNoteActivity.class).get();
        PullToRefreshListView ptr = notes.findViewById(R.id.noteList);
        ListView lv = ptr.getRefreshableView();
        // The first page holds ten rows. Note 12 heads it because note gives it time2 "09:22", the
        // latest of the seeded times.
        waitFor(() -> shown(lv).size() == 10);
        assertEquals("第12条", shown(lv).get(0).split("\\|")[1]);

        pullUp(ptr);
        // The second page brings the last two rows: 12 in all, ending with the original note.
        waitFor(() -> shown(lv).size() == 12);
        assertEquals("店主希望下周补货冰红茶", shown(lv).get(11).split("\\|")[1]);
        pullUp(ptr);
        // A third pull finds nothing more; once refreshing stops, the count must still be 12.
        waitFor(() -> !ptr.isRefreshing());
        assertEquals(12, shown(lv).size());
    }

    @Test
    public void aFailedPageIsAskedAgainAndAFailedNoteIsTold() throws Exception {
        for (int i = 2; i <= 12; i++) note(String.valueOf(i), "1", "1", "第" + i + "条");
        visit("1");
        ShopNoteActivity notes = task(R.id.btn_note, ShopNoteActivity.class).get();
        PullToRefreshListView ptr = notes.findViewById(R.id.noteList);
        ListView lv = ptr.getRefreshableView();
        waitFor(() -> shown(lv).size() == 10);
        // The next-page request fails. After the refresh ends the failure is cleared and the same
        // pull must still load the two missing rows.
        server.failing.add("shop_log_list.php");
        pullUp(ptr);
        waitFor(() -> !ptr.isRefreshing());
        server.failing.clear();
        pullUp(ptr);
        waitFor(() -> shown(lv).size() == 12);

        // A failing add script must end in the failure toast.
        server.failing.add("shop_log_add.php");
        notes.findViewById(R.id.tv_add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.ed_shop_note)).setText("门头灯箱坏了，已报修");
        d.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "添加失败，请重试".equals(toast()));
    }

    /**
     * Appends straight to server.data, so it must run before the screen loads and needs an
     * existing notes array. time2 is 09:(10+id), e.g. id "5" gives "09:15"; the minute stays valid
     * only for ids up to 49.
     */
    private void note(String id, String user, String shop, String log) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("user_id", user);
        n.addProperty("shop_id", shop);
        n.addProperty("log", log);
        n.addProperty("time", "2026-12-17");
        n.addProperty("time2", "09:" + (10 + Integer.parseInt(id)));
        server.data.getAsJsonArray("notes").add(n);
    }

    /** The shown rows as "time|log" (the hidden placeholder row left out). */
    private static List<String> shown(ListView lv) {
        List<String> rows = new ArrayList<String>();
        ListAdapter a = lv.getAdapter();
        // a != null yields an empty list while the adapter is unset, so waitFor keeps polling.
        // getView with a null convert view builds a fresh row each time.
        for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount(); i++) {
            View v = a.getView(i, null, lv);
            if (v.getVisibility() == View.VISIBLE)
                rows.add(((TextView) v.findViewById(R.id.tv_time)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_content)).getText());
        }
        return rows;
    }

    /** Scrolls to the end of the list and drags it up, as a finger pulls for more. */
    private static void pullUp(PullToRefreshListView ptr) throws Exception {
        ListView lv = ptr.getRefreshableView();
        // Selecting the last row and waiting until the list cannot scroll down puts it at its end,
        // so the drag below is a pull from the end.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        waitFor(() -> !lv.canScrollList(1));
        // The drag runs from 80% to 20% of the widget's height, along its vertical centre line.
        float x = ptr.getWidth() / 2f, from = ptr.getHeight() * 0.8f, to = ptr.getHeight() * 0.2f;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Five MOVE events 10 ms apart; with a height of 1000 the y values are 680, 560, 440, 320,
        // 200.
        for (int i = 1; i <= 5; i++)
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
        // The UP at 60 ms releases the pull.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, to, 0));
    }
}
