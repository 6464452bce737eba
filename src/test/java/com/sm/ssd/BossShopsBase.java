package com.sm.ssd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sm.ssd.ui.BossMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/** Helpers for the boss's shop, route, message and stock screens. */
public abstract class BossShopsBase extends AppTest {

    /** Logs in as the boss through Login and returns his home. */
    protected BossMainActivity boss() throws Exception {
        BossMainActivity home = login("13000000002", BossMainActivity.class);
        idle(1);
        return home;
    }

    /** Logs in through Login (the app then plays that user's phone) and returns the home it opens. */
    protected static <T extends Activity> T login(String tel, Class<T> home) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(() -> true);
        ((EditText) login.findViewById(R.id.ed_user_name)).setText(tel);
        ((EditText) login.findViewById(R.id.ed_user_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        return next(login, home);
    }

    /** Opens item i of the home's avatar menu. */
    protected static void menu(BossMainActivity home, int i) throws Exception {
        home.findViewById(R.id.iv_boss).performClick();
        shadowOf((ListView) popup().findViewById(R.id.lv_menu)).performItemClick(i);
        waitFor(() -> true);
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Waits for a single-choice dialog, ticks the row with this title and confirms. */
    protected static void choose(String title) throws Exception {
        waitFor(() -> choiceDialog() != null);
        Dialog d = choiceDialog();
        ListView lv = (ListView) d.findViewById(R.id.lv_single_choice);
        int at = 0;
        while (!row(lv, at).contains(title)) at++;
        shadowOf(lv).performItemClick(at);
        d.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> true);
    }

    /** The showing dialog with a single-choice list, or null. */
    protected static Dialog choiceDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.lv_single_choice) != null) return d;
        }
        return null;
    }

    /** Lets the clock run, for delayed messages. */
    protected static void idle(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        waitFor(() -> true);
    }

    /** Like waitFor, but lets the clock run too, for the delayed messages posted on the way. */
    protected static void until(Callable<Boolean> done) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.call();
        });
    }

    /** Posts to the server as the app's HTTP client does and returns the reply. */
    protected static JsonObject post(String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://ssd.example/jiekou/" + path + "?" + query).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
        }
    }

    /** A row from key/value pairs. */
    protected static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    /** Replaces a table with the given rows. */
    protected void table(String name, JsonObject... rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        server.data.add(name, a);
    }

    protected static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
