package com.sm.ssd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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
