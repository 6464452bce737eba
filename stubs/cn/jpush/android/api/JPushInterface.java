// Stand-in for the JPush client SDK JPushInterface; the registration id and alias live in SharedPreferences "jpush".
// It delivers: while the app runs it fetches, once a second, what the replacement push service holds for this
// device's alias or registration id (GET FETCH_URL, a JSON array, each item handed out once) and broadcasts it
// as JPush does: a custom message as ACTION_MESSAGE_RECEIVED, a notification as ACTION_NOTIFICATION_RECEIVED
// and a system notification whose opening broadcasts ACTION_NOTIFICATION_OPENED.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    /**
     * No code here ever broadcasts ACTION_REGISTRATION_ID, which the JPush SDK sends with the id
     * once its server registers the device.
     */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    private static final String TAG = "JPush";
    private static final String PREFS = "jpush";
    private static final String FETCH_URL = "http://api.jpush.cn/v3/receive";
    private static boolean debugMode;
    /** The one fetching thread of this process; an earlier one stops when init starts another. */
    private static volatile Thread poller;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers this device (makes its registration id if there is none yet) and starts fetching its pushes. */
    public static void init(Context context) {
        // Nothing here registers with JPush: the id is made locally and pushes come from polling
        // FETCH_URL every second, whereas the JPush SDK gets its id from JPush's servers.
        String id = getRegistrationID(context);
        if (debugMode) {
            Log.d(TAG, "init, registration id " + id);
        }
        final Context app = context.getApplicationContext();
        poller = new Thread("jpush") {
            @Override
            public void run() {
                while (poller == this) {
                    try {
                        fetch(app, this);
                    } catch (Exception e) {
                        if (debugMode) {
                            Log.d(TAG, "fetch failed: " + e);
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        };
        poller.setDaemon(true);
        poller.start();
    }

    private static void fetch(final Context app, final Thread by) throws Exception {
        SharedPreferences sp = prefs(app);
        String query = "registration_id=" + URLEncoder.encode(getRegistrationID(app), "UTF-8")
                + "&alias=" + URLEncoder.encode(sp.getString("alias", ""), "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(FETCH_URL + "?" + query).openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
        } finally {
            conn.disconnect();
        }
        final JSONArray items = new JSONArray(body.toString("UTF-8"));
        if (items.length() == 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.length() && poller == by; i++) {
                    deliver(app, items.optJSONObject(i));
                }
            }
        });
    }

    private static void deliver(Context app, JSONObject item) {
        String msgId = item.optString("msg_id");
        JSONObject message = item.optJSONObject("message");
        if (message != null) {
            app.sendBroadcast(broadcast(app, ACTION_MESSAGE_RECEIVED, msgId).putExtra(EXTRA_MESSAGE, message.optString("msg_content")));
        }
        JSONObject notification = item.optJSONObject("notification");
        if (notification != null) {
            int id = msgId.hashCode();
            Intent opened = broadcast(app, ACTION_NOTIFICATION_OPENED, msgId).putExtra(EXTRA_NOTIFICATION_ID, id);
            Notification n = new Notification.Builder(app)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(app.getApplicationInfo().loadLabel(app.getPackageManager()))
                    .setContentText(notification.optString("alert"))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(app, id, opened, PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
            app.sendBroadcast(broadcast(app, ACTION_NOTIFICATION_RECEIVED, msgId).putExtra(EXTRA_NOTIFICATION_ID, id));
        }
    }

    /** A JPush broadcast to this app: its package is the category. */
    private static Intent broadcast(Context app, String action, String msgId) {
        return new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName()).putExtra(EXTRA_MSG_ID, msgId);
    }

    /** A stable id for this device: random once, then kept. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            // The id comes from a random UUID on the first call; the JPush SDK instead returns an
            // empty string until its server has assigned one.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    /** Remembers the alias (and tags) and reports success on the main thread. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
        SharedPreferences.Editor ed = prefs(context).edit().putString("alias", alias);
        if (tags != null) {
            ed.putStringSet("tags", tags);
        }
        ed.commit();
        if (debugMode) {
            Log.d(TAG, "alias " + alias + ", tags " + tags);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The code is always 0 here, even for an alias the JPush SDK would reject;
                    // that SDK sends alias and tags to its server and can report nonzero error
                    // codes.
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        // Only logs; the JPush SDK also reports the opening to JPush's statistics.
        if (debugMode) {
            Log.d(TAG, "notification opened " + msgId);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
