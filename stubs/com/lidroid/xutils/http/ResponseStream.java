// Stand-in for xUtils 2 ResponseStream: the 2xx response of HttpUtils.sendSync, body read on demand.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ResponseStream {

    private final HttpURLConnection conn;
    private final String requestUrl;
    private final int statusCode;

    public ResponseStream(HttpURLConnection conn, String requestUrl) throws IOException {
        this.conn = conn;
        this.requestUrl = requestUrl;
        this.statusCode = conn.getResponseCode();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String readString() throws IOException {
        return readBody(conn);
    }

    /** Reads the whole body, decoded with the charset named in Content-Type (UTF-8 if none). */
    public static String readBody(HttpURLConnection conn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        Charset cs = StandardCharsets.UTF_8;
        String type = conn.getContentType();
        // The charset is taken from the response's Content-Type here, whereas xUtils decodes with
        // the client's configured response charset, UTF-8 unless changed.
        int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        if (i >= 0) {
            cs = Charset.forName(type.substring(i + 8).split(";")[0].trim().replace("\"", ""));
        }
        return new String(out.toByteArray(), cs);
    }
}
