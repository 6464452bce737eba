/*
 * Test base for the boss's statistics screens: it logs the app in as the boss and fills the fake
 * server's JSON tables. boss() drives the Login screen, takes the BossMainActivity that the login
 * starts, and returns it once today's sales text is filled in. clear() and table() work on
 * server.data directly. order() and credit() build rows and append them to the "orders" and
 * "credits" tables, so a test seeds data before it opens any screen. get() reads a page over HTTP,
 * and day() gives dates counted back from TODAY.
 */
package com.sm.ssd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sm.ssd.ui.BossMainActivity;
import com.sm.ssd.ui.Vars;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

/** Helpers for the boss's statistics screens: log in as the boss, put rows into the shared tables. */
public abstract class BossStatsBase extends AppTest {
    /**
     * Taken once when the class loads, so every day() value in a run is counted from the same
     * date, even if the run crosses midnight.
     */
    protected static final LocalDate TODAY = LocalDate.now();

    /**
     * Vars.mBlackList is static, so it lives across tests in the same JVM; setting it to null
     * before each test keeps a value left by one test from reaching the next.
     */
    @Before
    public void clearDashboardState() {
        Vars.mBlackList = null;
    }

    /** Logs in as the boss and waits for the dashboard's figures. */
    protected BossMainActivity boss() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(() -> true);
        ((EditText) login.findViewById(R.id.ed_user_name)).setText("13000000002");
        ((EditText) login.findViewById(R.id.ed_user_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        BossMainActivity home = next(login, BossMainActivity.class);
        idle(1);
        // The today-sales description is empty until the dashboard figures arrive, so a non-empty
        // text marks the screen as loaded; idle(2) then runs messages that were posted with a
        // delay.
        waitFor(() -> !text(home, R.id.tv_today_xiaoshoue_discri).isEmpty());
        idle(2);
        return home;
    }

    /** Lets the clock run, for delayed messages. */
    protected static void idle(int seconds) throws Exception {
        // Moves the paused main looper's clock forward by the given seconds, which runs every
        // message posted with a delay up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        waitFor(() -> true);
    }

    /** Empties a shared table, so a test sees only the rows it adds. */
    protected void clear(String... tables) {
        // Replaces each named table with a new empty array, whether or not it existed before.
        for (String t : tables) server.data.add(t, new JsonArray());
    }

    protected JsonArray table(String t) {
        // Creates a missing table first, so callers can always add rows; the returned array is the
        // live one in server.data, so adding to it changes what the server serves.
        if (!server.data.has(t)) server.data.add(t, new JsonArray());
        return server.data.getAsJsonArray(t);
    }

    /**
     * Adds an order as submit_order stores it. items: "pro*num@price" order lines and "+pro*num" free
     * goods, separated by spaces.
     */
    protected JsonObject order(String id, String createdt, String user, String shop, String status, String items) {
        JsonObject o = new JsonObject();
        o.addProperty("orderid", id);
        o.addProperty("createdt", createdt);
        o.addProperty("user_id", user);
        o.addProperty("shop_id", shop);
        o.addProperty("o_status", status);
        JsonArray lines = new JsonArray(), free = new JsonArray();
        double total = 0;
        for (String item : items.split(" ")) {
            JsonObject l = new JsonObject();
            // The "+" is stripped before splitting on '*' and '@', but the free-goods check reads
            // the unstripped item; for example "+3*1" gives ["3","1"] and becomes a free line with
            // no price.
            String[] p = item.replace("+", "").split("[*@]");
            l.addProperty("pro_id", p[0]);
            // num stays a string in the stored row and is parsed only to add up the total; an item
            // without a '*' part, or an empty item from a double space, fails with an index error.
            l.addProperty("num", p[1]);
            if (item.startsWith("+")) {
                free.add(l);
            } else {
                l.addProperty("price", p[2]);
                lines.add(l);
                // Only priced lines count: for "1*2@36 +3*1" the total is 2 * 36 = 72, stored
                // below as "72.00".
                total += Integer.parseInt(p[1]) * Double.parseDouble(p[2]);
            }
        }
        o.addProperty("pay_money", String.format("%.2f", total));
        o.add("lines", lines);
        o.add("free", free);
        table("orders").add(o);
        return o;
    }

    protected JsonObject credit(String id, String orderId, String shop, String user, String money, String total, String time) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("order_id", orderId);
        c.addProperty("shop_id", shop);
        c.addProperty("user_id", user);
        c.addProperty("money", money);
        c.addProperty("total", total);
        c.addProperty("publishedtime", time);
        table("credits").add(c);
        return c;
    }

    /** Fetches a page from the server as the WebView would. */
    protected static String get(String url) throws Exception {
        // Reads the whole response body and decodes it as UTF-8; try-with-resources closes the
        // stream even when the read fails.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    protected static String day(int daysAgo) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form, so day(0) is TODAY and day(1) is the
        // day before it.
        return TODAY.minusDays(daysAgo).toString();
    }
}
