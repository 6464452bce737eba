package com.sm.ssd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;
import android.widget.TextView;
import android.widget.ListView;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import server.ReplacementServer;

/** Starts the replacement server for each test and drives the app as a user does. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = AppTest.Sdk19ServiceIntents.class)
public abstract class AppTest {
    protected ReplacementServer server;

    /**
     * The platform accepts implicit service intents from apps that target SDK 19 (as this one does, and
     * as PMPZ and PunchMore start ApiUpdateService); Robolectric refuses them for every target.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Sdk19ServiceIntents extends ShadowContextImpl {
        @Override
        protected void validateServiceIntent(Intent service) {
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
                super.validateServiceIntent(service);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer(new File("stubs/server/data.json"));
        ReplacementServer.useAsProxy(server.start(0));
        if (System.getProperty("ssd.location") == null)
            System.setProperty("ssd.location", "34.7466,113.6253,30,0,郑州市,268,河南省郑州市金水区花园路1号");
    }

    @After
    public void stopServer() {
        server.stop();
        // The app's process ends with the test, and so does its push fetcher: one left in another
        // sandbox (another graphics mode) would go on fetching, and take, what a later test's app is sent.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("jpush")) t.interrupt();
    }

    /** Runs the main looper until the condition holds (work from threads and HTTP arrives there). */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and starts that one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!i[0].getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + i[0].getComponent());
        ActivityController<T> c = Robolectric.buildActivity(type, i[0]);
        return c.setup().get();
    }

    /** The latest toast's text, from SDToast's own view or a plain toast. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() == null ? ShadowToast.getTextOfLatestToast() : text(t.getView(), R.id.message);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** All shown texts of the list's row at the adapter position (header rows count), joined by "|". */
    protected static String row(ListView lv, int position) {
        return texts(lv.getAdapter().getView(position, null, lv));
    }

    protected static String texts(View v) {
        if (v.getVisibility() == View.GONE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) b.append(b.length() > 0 ? "|" : "").append(t);
            }
        }
        return b.toString();
    }

    /** Drags a finger down (or up) across the view, as a pull to refresh. */
    protected static void pull(View v, boolean down) {
        long t = SystemClock.uptimeMillis();
        float from = down ? 10 : v.getHeight() - 10, to = down ? v.getHeight() - 10 : 10;
        float[] ys = {from, from + (to - from) / 4, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], v.getWidth() / 2f, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    protected static void screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        new File("target/screens").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
