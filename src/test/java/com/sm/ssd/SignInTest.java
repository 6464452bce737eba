/*
 * Exercises signing in from PunchActivity through PunchMoreActivity. more opens the detail screen
 * and waits for the located address, takePhoto plays the camera, and runUploads runs the upload
 * service, which is what puts the sign_ins row on the server. signedIn seeds an earlier sign-in
 * directly into server data. The last test checks that tearing the punch screen down leaves no new
 * timer thread running.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.sm.ssd.ui.PunchActivity;
import com.sm.ssd.ui.PunchMoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

/** Signing in (打卡签到) from the home menu with a photo and the located address. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest extends VisitAppTest {
    /**
     * The address the tests expect the located device to resolve to; signedIn stores it too.
     */
    private static final String ADDRESS = "河南省郑州市金水区花园路1号";

    @Test
    public void signsInWithPhotoAndAddress() throws Exception {
        // The seeded sign-in lies long before today, so the count still reads first here and
        // second after the new one.
        signedIn("2020-01-05 08:30:00");
        login();
        ActivityController<PunchActivity> punch = Robolectric.buildActivity(PunchActivity.class).setup();
        // Advances the main looper 200 ms so delayed work posted during setup runs before polling
        // starts.
        idle(200);
        waitFor(() -> text(punch.get(), R.id.tv_puch_count).equals("这是您今天第1次签到"));

        PunchMoreActivity more = more(punch);
        more.findViewById(R.id.iv_punch_photo).performClick();
        takePhoto(more);
        more.findViewById(R.id.btn_puch_now).performClick();
        waitFor(() -> "签到成功!".equals(toast()));
        // The sign-in only reaches the server when the upload service the app started is run.
        runUploads();
        idle(100);
        waitFor(more::isFinishing);

        JsonObject s = last("sign_ins");
        assertEquals("1", s.get("user_id").getAsString());
        assertEquals(ADDRESS, s.get("address").getAsString());
        // publishedtime must begin with today's date in yyyy-MM-dd form.
        assertTrue(s.get("publishedtime").getAsString().startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        byte[] jpeg = Files.readAllBytes(server.upload(s.get("photo").getAsString()).toPath());
        // JPEG data begins with the bytes FF D8, so the stored upload is the photo as JPEG.
        assertEquals((byte) 0xd8, jpeg[1]);
        // Pause and resume make the punch screen fetch its count again.
        punch.pause().resume();
        idle(200);
        waitFor(() -> text(punch.get(), R.id.tv_puch_count).equals("这是您今天第2次签到"));
    }

    @Test
    public void signInWaitsForThePhotoTry() throws Exception {
        login();
        ActivityController<PunchActivity> punch = Robolectric.buildActivity(PunchActivity.class).setup();
        PunchMoreActivity more = more(punch);
        // Before any camera attempt, the button only gives the toast asking for a photo first.
        more.findViewById(R.id.btn_puch_now).performClick();
        waitFor(() -> toast() != null);
        assertEquals("操作被取消，请先拍照然后在签到", toast());

        // The camera was cancelled: the sign-in goes without a photo.
        more.findViewById(R.id.iv_punch_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera returns RESULT_CANCELED with no data.
        shadowOf(more).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        more.findViewById(R.id.pnl_puch_now).performClick();
        runUploads();
        JsonObject s = last("sign_ins");
        // Joining with '|' checks the address and an empty photo field in one assertion.
        assertEquals(ADDRESS + "|", s.get("address").getAsString() + "|" + s.get("photo").getAsString());
    }

    @Test
    public void leavingThePunchScreenStopsItsClock() throws Exception {
        login();
        // Threads are recorded before setup. After teardown and 300 ms, any new thread named
        // "Timer-" (the java.util.Timer default name) means a timer outlived destroy.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(PunchActivity.class).setup().pause().stop().destroy();
        Thread.sleep(300);
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertFalse(t.getName(), t.getName().startsWith("Timer-") && !before.contains(t));
    }

    /** A sign-in of salesman 1 already on the server. */
    private void signedIn(String time) {
        JsonObject s = new JsonObject();
        s.addProperty("id", "1");
        s.addProperty("user_id", "1");
        s.addProperty("publishedtime", time);
        s.addProperty("address", ADDRESS);
        s.addProperty("photo", "");
        // Creates the sign_ins table when server data has none yet.
        if (!server.data.has("sign_ins")) server.data.add("sign_ins", new com.google.gson.JsonArray());
        server.data.getAsJsonArray("sign_ins").add(s);
    }

    /** PunchMore from the punch screen, once it has located the device. */
    private static PunchMoreActivity more(ActivityController<PunchActivity> punch) throws Exception {
        punch.get().findViewById(R.id.btn_puch).performClick();
        PunchMoreActivity more = open(punch.get(), PunchMoreActivity.class).get();
        // Returns only after the located address is shown, so callers act on a located device.
        waitFor(() -> text(more, R.id.tv_address).equals(ADDRESS));
        return more;
    }
}
