// Stand-in for xUtils 2 HttpUtils: real HTTP over HttpURLConnection (so http.proxyHost/Port apply); send is async with main-thread callbacks, sendSync blocks.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private final int timeout;

    public HttpUtils() {
        this(15 * 1000);
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        String fullUrl = fullUrl(url, params);
        callBack.setRequestUrl(fullUrl);
        HttpHandler<T> handler = new HttpHandler<T>(this, method, fullUrl, params, callBack);
        handler.start();
        return handler;
    }

    /** Blocks until the response arrives; a non-2xx status is thrown as HttpException(code, message). */
    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        String fullUrl = fullUrl(url, params);
        try {
            // The request is sent once, with no retries and no cached response, unlike xUtils,
            // which retries failed requests and can cache GET responses.
            HttpURLConnection conn = openConnection(method, fullUrl, params);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            return new ResponseStream(conn, fullUrl);
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    private static String fullUrl(String url, RequestParams params) {
        return params == null ? url : params.appendQuery(url);
    }

    /** Opens the connection to fullUrl and sends the request: a POST carries the multipart body parts, or an empty body. */
    public HttpURLConnection openConnection(HttpMethod method, String fullUrl, RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method.name());
        if (method == HttpMethod.POST) {
            byte[] body = new byte[0];
            // A POST that has body parameters is always sent as multipart/form-data, even when
            // every part is text; xUtils sends text-only bodies URL-encoded.
            if (params != null && params.hasBody()) {
                String boundary = "----xutils" + Long.toHexString(System.nanoTime());
                body = params.multipartBody(boundary);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            }
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        return conn;
    }
}
