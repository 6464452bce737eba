/*
 * Drives the location-reporting service under Robolectric against the test server whose data the
 * base class exposes as server.data. Each test first logs in through home(). It then picks up the
 * service start the app requested with startedService(), runs it with run(), and counts what was
 * posted through the server's "positions" array via positions(). The first test checks the
 * reported point and the alarm that starts the next check. The second sets working hours in the
 * company record through workingHours() and checks that they stop the post but not the alarm. The
 * third drives the JPush request-and-answer path through the pushes the server records.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sm.http.LocationService;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;

/** The position report (job 33): in the background once the shops load and on the alarm, and on the boss's request. */
public class PositionReportTest extends SalesmanAppTest {

    /**
     * Polls until the app has asked to start a service, so a missing start fails inside waitFor
     * instead of returning null. The one-element array lets the lambda store the intent it found.
     * It also asserts that the component is LocationService, so any other started service fails
     * the test.
     */
    private static Intent startedService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(LocationService.class.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    private static ServiceController<LocationService> run(Intent intent) {
        // Creates the service with the captured intent and delivers one start command (flags 0,
        // start id 1), which is how the tests make the service do one reporting pass.
        return Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
    }

    private JsonArray positions() {
        // Returns a new empty array when the server has recorded nothing yet, so callers can take
        // size() before any post without a null check.
        return server.data.has("positions") ? server.data.getAsJsonArray("positions") : new JsonArray();
    }

    private void workingHours(String start, String end) {
        // The company object must already exist in server.data; the times are stored as HH:mm
        // strings.
        server.data.getAsJsonObject("company").addProperty("start_time", start);
        server.data.getAsJsonObject("company").addProperty("end_time", end);
    }

    @Test
    public void positionIsReportedOnceTheShopsLoadAndAgainWhenTheAlarmGoesOff() throws Exception {
        // A window of 00:00 to 23:59 keeps the run inside working hours at nearly any time of day.
        workingHours("00:00", "23:59");
        home();
        // Counting first makes the test independent of positions already in the seeded data.
        int before = positions().size();
        ServiceController<LocationService> service = run(startedService());
        waitFor(() -> positions().size() == before + 1);
        JsonObject pos = positions().get(before).getAsJsonObject();
        assertEquals("1", pos.get("user_id").getAsString());
        // jingdu and weidu carry the two coordinates of the FIX point from the base class
        // (113.6253 and 34.7466).
        assertEquals("113.6253", pos.get("jingdu").getAsString());
        assertEquals("34.7466", pos.get("weidu").getAsString());
        // The service must stop itself once the post is done; this waits for that before looking
        // at the alarm it left.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // The next check is due 30 minutes after the current elapsed-realtime clock: 30 × 60000 ms
        // = 1,800,000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60000L, next.getTriggerAtMs());
        // Firing the alarm makes the app request another service start, which is run like the
        // first, so a second position must arrive.
        alarms.fireAlarm(next);
        run(startedService());
        waitFor(() -> positions().size() == before + 2);
    }

    @Test
    public void outsideWorkingHoursNothingIsSentButTheNextCheckIsSet() throws Exception {
        // hour is 3,600,000 ms. The window below starts one hour from now and ends two hours from
        // now, so at 10:15 it is 11:15 to 12:15 and the current time lies outside it.
        long hour = 3600000L;
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        workingHours(hhmm.format(System.currentTimeMillis() + hour), hhmm.format(System.currentTimeMillis() + 2 * hour));
        home();
        int before = positions().size();
        ServiceController<LocationService> service = run(startedService());
        // Outside the window the service stops itself during the start command, with no wait, and
        // must still leave an alarm for a later check.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        // The sleep and the empty waitFor give any stray background post time to reach the server
        // before the count is compared.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(before, positions().size());
    }

    @Test
    public void answersTheBossPositionRequestThroughJPush() throws Exception {
        home();
        // Builds the custom-message broadcast with the app package as category, carrying request
        // id 3 and the asking user's id.
        Intent ask = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        ask.addCategory("com.sm.ssd");
        ask.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"id\":3,\"userId\":\"13000000002\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(ask);
        // The app answers by pushing through the server, which records each push under "pushes";
        // exactly one is expected.
        waitFor(() -> server.data.has("pushes") && server.data.getAsJsonArray("pushes").size() == 1);
        JsonObject push = server.data.getAsJsonArray("pushes").get(0).getAsJsonObject();
        // The answer is addressed by alias back to the user who asked.
        assertEquals("[\"13000000002\"]", push.getAsJsonObject("audience").get("alias").toString());
        JsonObject answer = JsonParser.parseString(push.getAsJsonObject("message").get("msg_content").getAsString()).getAsJsonObject();
        assertEquals(3, answer.get("id").getAsInt());
        assertEquals("13000000001", answer.get("userId").getAsString());
        // info is FIX in micro-degrees as a JSON string nested in the message: 34.7466 × 1e6 =
        // 34746600 and 113.6253 × 1e6 = 113625300. userId is the logged-in salesman.
        assertEquals("{\"latitudeE6\":34746600,\"longitudeE6\":113625300}", answer.get("info").getAsString());
    }
}
