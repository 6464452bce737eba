package com.sm.ssd;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches Login against the replacement server and saves a screenshot of each screen
 * under target/screens/. With -Duser=... -Dpassword=... it logs in through Login's own fields and
 * button and saves the home it lands on. Run: see README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(() -> true);
        Thread.sleep(500);
        waitFor(() -> true);
        screenshot(login, "1-Login");
        String user = System.getProperty("user");
        if (user == null) return;
        ((EditText) login.findViewById(R.id.ed_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.ed_user_password)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.btn_login).performClick();
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(login).getNextStartedActivity()) != null);
        Activity home = Robolectric.buildActivity(Class.forName(i[0].getComponent().getClassName()).asSubclass(Activity.class), i[0]).setup().get();
        for (int n = 0; n < 6; n++) { // network replies, then the delayed messages and count-ups they start
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        screenshot(home, "2-" + home.getClass().getSimpleName());
    }
}
