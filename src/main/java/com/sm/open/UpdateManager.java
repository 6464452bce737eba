package com.sm.open;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.sm.http.ApiUtil;
import com.sm.http.ICallBack;
import com.sm.ssd.ui.Vars;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the server for a newer version, downloads its APK and opens the installer.
 * Server: POST Vars.URL_GENERAL + "version.php" (no parameters), reply
 * {"res":1,"info":{"version":"1.2","content":"what is new","url":"http://.../app.apk"}}.
 * Every callback runs on the main thread.
 */
public class UpdateManager {

    public interface UpdateCallback {
        void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);

        void downloadProgressChanged(int progress);

        void downloadCompleted(Boolean sucess, CharSequence errorMsg);

        void downloadCanceled();
    }

    private final Context context;
    private final UpdateCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String apkUrl;
    private File apkFile;

    public UpdateManager(Context context, UpdateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void checkUpdate() {
        ApiUtil.post(Vars.URL_GENERAL + "version.php", new ICallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String rtn) {
                boolean hasUpdate = false;
                String content = null;
                try {
                    JSONObject json = new JSONObject(rtn);
                    if (json.optInt("res") == 1) {
                        JSONObject info = json.getJSONObject("info");
                        content = info.optString("content");
                        apkUrl = info.optString("url");
                        hasUpdate = isNewer(info.optString("version"), Vars.getVersion(context));
                    }
                } catch (Exception e) {
                    hasUpdate = false;
                }
                callback.checkUpdateCompleted(hasUpdate, content);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                callback.checkUpdateCompleted(false, null);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Compares dotted versions number by number: "1.10" is newer than "1.9".
     */
    static boolean isNewer(String remote, String local) {
        if (remote == null || remote.length() == 0 || remote.equals(local)) {
            return false;
        }
        String[] r = remote.split("\\D+");
        String[] l = (local == null ? "" : local).split("\\D+");
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            long a = i < r.length && r[i].length() > 0 ? Long.parseLong(r[i]) : 0;
            long b = i < l.length && l[i].length() > 0 ? Long.parseLong(l[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    /**
     * Downloads the APK named by the last check into the app's external cache (or internal cache)
     * as update.apk, reporting progress 0-100.
     */
    public void downloadPackage() {
        File dir = context.getExternalCacheDir();
        apkFile = new File(dir != null ? dir : context.getCacheDir(), "update.apk");
        final String url = apkUrl;
        new Thread() {
            @Override
            public void run() {
                try {
                    if (url == null || url.length() == 0) {
                        throw new IllegalStateException("no download url");
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IllegalStateException("HTTP " + conn.getResponseCode());
                    }
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apkFile);
                    try {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int last = -1;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != last) {
                                last = progress;
                                postProgress(progress);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                        conn.disconnect();
                    }
                    postProgress(100);
                    postCompleted(true, null);
                } catch (Exception e) {
                    postCompleted(false, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        }.start();
    }

    private void postProgress(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.downloadProgressChanged(progress);
            }
        });
    }

    private void postCompleted(final boolean success, final CharSequence msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.downloadCompleted(success, msg);
            }
        });
    }

    /**
     * Opens the system installer on the downloaded APK.
     */
    public void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
