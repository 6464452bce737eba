// Replacement for the app's PHP backend, which can't be had: a small HTTP server on a loopback
// port holding its data in memory, seeded from stubs/server/data.json. The app reaches it through
// the JVM's http.proxyHost/http.proxyPort, so every host in the code lands here; it routes by the
// last part of the path (jiekoulogin.php ...). Parameters come from the query string and from
// url-encoded or multipart bodies, as PHP's $_REQUEST merges them; an uploaded file is kept and
// its parameter holds the relative path ("uploads/..."), which GET then serves under the site root;
// the version entry's url serves the app package.
// The endpoints of each part of the app are in the Area classes beside this one.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ReplacementServer {

    /** The tables of data.json, changed in place by the endpoints. */
    public final JsonObject data;
    private HttpServer http;
    /** Endpoints ("submit_order.php") that answer a server error, as a failing backend does. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final File uploads;
    /** The app package served under the version entry's url: the one aapt builds. */
    public final File apk = new File("target/resources.ap_");

    /** One part of the app's endpoints: answers the ones it knows, null for the others. */
    interface Area {
        String route(ReplacementServer s, String name, Map<String, String> p);
    }

    private static final Area[] AREAS = {new SalesmanArea(), new OrderArea(), new VisitArea(), new BossStatsArea(),
            new BossShopsArea()};

    public ReplacementServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        uploads = Files.createTempDirectory("uploads").toFile();
    }

    /** The file an upload's relative path ("uploads/...") names. */
    public File upload(String path) {
        return new File(uploads, path.substring(path.lastIndexOf('/') + 1));
    }

    /** Starts on the given port (0 = any free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool()); // a slow upload does not hold up the other requests
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Points this JVM's HTTP traffic at the server. */
    public static void useAsProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = new ReplacementServer(new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println("replacement server on 127.0.0.1:" + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (failing.contains(name)) {
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        File served = path.contains("/uploads/") ? upload(path)
                : path.equals(URI.create(str(data.getAsJsonObject("version"), "url")).getPath()) ? apk : null;
        if (served != null && served.isFile()) {
            byte[] file = Files.readAllBytes(served.toPath());
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(file);
            }
            return;
        }
        Map<String, String> p = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, uploads);
        } else if (type != null && type.startsWith("application/json")) {
            p.put("json", new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        String reply;
        synchronized (this) {
            reply = route(name, p);
        }
        byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (reply != null && reply.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private String route(String name, Map<String, String> p) {
        switch (name) {
            case "jiekoulogin.php":
                return login(p);
            case "jiekoureg.php":
                return register(p);
            case "get_news_list.php":
                return data.get("news").toString();
            case "version.php":
                return res(1, data.get("version")).toString();
            default:
                for (Area a : AREAS) {
                    String r = a.route(this, name, p);
                    if (r != null) return r;
                }
                return null;
        }
    }

    // ---- accounts

    private String login(Map<String, String> p) {
        JsonObject u = find("users", "u_tel", p.get("u_tel"));
        if (u == null) return res(1, null).toString();
        if (!str(u, "u_password").equals(p.get("u_password"))) return res(0, null).toString();
        if (u.has("disabled") && u.get("disabled").getAsBoolean()) return res(4, null).toString();
        u.addProperty("registractionID", p.get("registractionID"));
        JsonObject company = data.getAsJsonObject("company");
        JsonObject info = new JsonObject();
        info.addProperty("user_id", str(u, "id"));
        info.addProperty("u_password", str(u, "u_password"));
        info.addProperty("u_tel", str(u, "u_tel"));
        info.addProperty("group_id", str(u, "group_id"));
        info.addProperty("u_name", str(u, "u_truename"));
        info.addProperty("yuming", str(company, "yuming"));
        info.addProperty("database_id", str(company, "database_id"));
        return res("boss".equals(str(u, "role")) ? 2 : 3, info).toString();
    }

    /** Self sign-up: a new salesman with a generated initial password, which the reply carries. */
    private String register(Map<String, String> p) {
        String tel = p.get("tel");
        if (empty(tel) || empty(p.get("name")) || find("users", "u_tel", tel) != null) return res(0, null).toString();
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId("users"));
        u.addProperty("u_tel", tel);
        u.addProperty("u_password", String.format("%06d", new Random().nextInt(1000000)));
        u.addProperty("u_truename", p.get("name"));
        u.addProperty("address", p.get("address"));
        u.addProperty("invite", p.get("invite"));
        u.addProperty("group_id", "2");
        u.addProperty("role", "salesman");
        data.getAsJsonArray("users").add(u);
        JsonObject info = new JsonObject();
        info.addProperty("u_password", str(u, "u_password"));
        return res(1, info).toString();
    }

    // ---- data helpers

    /** The first row of the table whose key holds the value; null when none (or no such table). */
    public JsonObject find(String table, String key, String value) {
        for (JsonElement e : rows(table)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The table's rows; a table nothing has written yet is empty. */
    public JsonArray rows(String table) {
        return data.has(table) ? data.getAsJsonArray(table) : new JsonArray();
    }

    /** The table to write to, made on first use. */
    public JsonArray table(String table) {
        if (!data.has(table)) data.add(table, new JsonArray());
        return data.getAsJsonArray(table);
    }

    public String userName(String id) {
        JsonObject u = find("users", "id", id);
        return u == null ? "" : str(u, "u_truename");
    }

    static String now() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    String nextId(String table) {
        int max = 0;
        for (JsonElement e : rows(table)) {
            max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
        }
        return String.valueOf(max + 1);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    static JsonObject res(int res, JsonElement info) {
        JsonObject o = new JsonObject();
        o.addProperty("res", res);
        if (info != null) o.add("info", info);
        return o;
    }

    static JsonObject list(JsonArray rows) {
        JsonObject o = new JsonObject();
        o.add("data", rows);
        return o;
    }

    // ---- request parsing

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts become parameters; a file part is saved and its parameter holds "uploads/<file>". */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, File dir) throws IOException {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (head < 0 || n < 0) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            boolean file = part.substring(0, head).contains("filename=");
            if (file) {
                File f = File.createTempFile("upl", ".jpg", dir);
                Files.write(f.toPath(), value.getBytes(StandardCharsets.ISO_8859_1));
                p.put(name, "uploads/" + f.getName());
            } else {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
