// Stand-in for xUtils 2 RequestParams: query-string parameters and multipart body parts (text or file).
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    /** url with the query-string parameters appended (a null value is sent as the bare name). */
    public String appendQuery(String url) {
        StringBuilder sb = new StringBuilder(url);
        for (NameValuePair p : queryStringParams) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(p.getName(), StandardCharsets.UTF_8));
            if (p.getValue() != null) {
                sb.append('=').append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    public boolean hasBody() {
        return !bodyParams.isEmpty();
    }

    /** The body parts as multipart/form-data separated by boundary. */
    public byte[] multipartBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] p : bodyParams) {
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"');
            if (p[1] instanceof File) {
                File f = (File) p[1];
                head.append("; filename=\"").append(f.getName())
                        .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(f.toPath()));
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(p[1]);
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
