// Stand-in for xUtils 2 HttpHandler: runs one HttpUtils.send request on a background thread; stop() ends it.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpHandler<T> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpUtils client;
    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private volatile boolean stopped;
    private volatile HttpURLConnection conn;

    public HttpHandler(HttpUtils client, HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        this.client = client;
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
    }

    /** Ends the request; no callback runs after this. */
    public void stop() {
        stopped = true;
        HttpURLConnection c = conn;
        if (c != null) {
            c.disconnect();
        }
    }

    public void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, "HttpHandler");
        t.setDaemon(true);
        t.start();
    }

    @SuppressWarnings("unchecked")
    private void execute() {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            conn = client.openConnection(method, url, params);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                fail(new HttpException(code, conn.getResponseMessage()));
                return;
            }
            final String body = ResponseStream.readBody(conn);
            final long total = Math.max(conn.getContentLengthLong(), body.length());
            post(new Runnable() {
                @Override
                public void run() {
                    // Progress is reported once, after the whole body is read, not in steps as the
                    // download proceeds as in xUtils.
                    callBack.onLoading(total, total, false);
                    // The result is always the body text cast unchecked to T, whatever type the
                    // callback names.
                    callBack.onSuccess(new ResponseInfo<T>((T) body));
                }
            });
        } catch (IOException e) {
            fail(new HttpException(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(final HttpException e) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    private void post(final Runnable r) {
        if (stopped) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    r.run();
                }
            }
        });
    }
}
