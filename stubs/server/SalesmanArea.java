// Replacement server endpoints for the salesman's shops, map, task, messages and position, plus the
// Baidu reverse geocoder (GET .../geocoder/v2/, so its route name is "": answered from the seeded
// places and the shops, whichever is nearest).
package server;

import static server.ReplacementServer.empty;
import static server.ReplacementServer.list;
import static server.ReplacementServer.now;
import static server.ReplacementServer.res;
import static server.ReplacementServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SalesmanArea implements ReplacementServer.Area {
    private static final int PAGE = 10;

    @Override
    public String route(ReplacementServer s, String name, Map<String, String> p) {
        switch (name) {
            case "shop_list.php":
                return shopList(s, p.get("user_id"));
            case "area_list.php":
                return res(1, list(s.rows("areas"))).toString();
            case "add_shop.php":
                return addShop(s, p);
            case "":
                return p.containsKey("location") ? geocode(s, p.get("location")) : null;
            case "task.php":
                return task(s, p.get("user_id"));
            case "message_list.php":
                return messageList(s, p.get("user_id"), p.get("page"));
            case "read_mes.php":
                return readMessage(s, p.get("user_id"), p.get("mes_id"));
            case "user_position_add.php":
                return addPosition(s, p);
            case "addTodayCheData.php":
                return recordCarStock(s, p.get("user_id"));
            default:
                return null;
        }
    }

    static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject user(ReplacementServer s, String id) {
        return empty(id) ? null : s.find("users", "id", id);
    }

    private String shopList(ReplacementServer s, String userId) {
        JsonObject company = s.data.getAsJsonObject("company");
        JsonObject basic = new JsonObject();
        basic.addProperty("company", str(company, "company"));
        basic.addProperty("c_phone", str(company, "c_phone"));
        basic.addProperty("start_time", str(company, "start_time"));
        basic.addProperty("end_time", str(company, "end_time"));
        basic.addProperty("return_time", (int) num(company, "return_time"));
        JsonArray shops = new JsonArray();
        String[] keys = {"id", "s_name", "s_admin", "s_tel", "s_area", "s_address", "s_photo", "user_id", "province",
                "city", "district", "jingdu", "weidu", "s_status"};
        for (JsonElement e : s.rows("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (empty(userId) || !userId.equals(str(shop, "user_id"))) continue;
            JsonObject row = new JsonObject();
            for (String k : keys) row.addProperty(k, str(shop, k));
            row.addProperty("yzf_money", empty(str(shop, "yzf_money")) ? "0" : str(shop, "yzf_money"));
            shops.add(row);
        }
        JsonObject reply = res(1, list(shops));
        reply.add("basic", basic);
        return reply.toString();
    }

    /** A new shop of the salesman, placed in the province/city/district of the nearest known address. */
    private String addShop(ReplacementServer s, Map<String, String> p) {
        double[] at = point(p.get("weidu"), p.get("jingdu"));
        if (user(s, p.get("user_id")) == null || empty(p.get("s_name")) || at == null
                || empty(p.get("area_id")) || s.find("areas", "id", p.get("area_id")) == null) {
            return res(0, null).toString();
        }
        JsonObject near = nearest(s, at);
        JsonObject shop = new JsonObject();
        shop.addProperty("id", s.nextId("shops"));
        for (String k : new String[] {"s_name", "s_admin", "s_tel", "s_area", "s_address", "jingdu", "weidu", "area_id", "user_id"}) {
            shop.addProperty(k, p.get(k) == null ? "" : p.get(k));
        }
        for (String k : new String[] {"province", "city", "district"}) {
            shop.addProperty(k, near == null ? "" : str(near, k));
        }
        shop.addProperty("s_photo", p.get("s_photo[0]") == null ? "" : p.get("s_photo[0]"));
        shop.addProperty("s_status", "2");
        shop.addProperty("yzf_money", "0");
        shop.addProperty("is_recommend", "1");
        shop.addProperty("is_accept", "0");
        shop.addProperty("publishedtime", now());
        s.table("shops").add(shop);
        return res(1, null).toString();
    }

    /** Latitude and longitude as degrees, null if not numbers. */
    private static double[] point(String lat, String lng) {
        try {
            return new double[] {Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** The seeded place or shop nearest to the point, with its address under "formatted_address". */
    private static JsonObject nearest(ReplacementServer s, double[] at) {
        JsonObject best = null;
        double bestD = Double.MAX_VALUE;
        List<JsonObject> known = new ArrayList<JsonObject>();
        for (JsonElement e : s.rows("places")) known.add(e.getAsJsonObject());
        for (JsonElement e : s.rows("shops")) {
            JsonObject shop = e.getAsJsonObject().deepCopy();
            shop.addProperty("formatted_address", str(shop, "province") + str(shop, "s_address"));
            known.add(shop);
        }
        for (JsonObject o : known) {
            double[] q = point(str(o, "weidu"), str(o, "jingdu"));
            if (q == null) continue;
            double dLat = Math.toRadians(q[0] - at[0]);
            double dLng = Math.toRadians(q[1] - at[1]) * Math.cos(Math.toRadians(at[0]));
            double d = dLat * dLat + dLng * dLng;
            if (d < bestD) {
                bestD = d;
                best = o;
            }
        }
        return best;
    }

    private String geocode(ReplacementServer s, String location) {
        double[] at = location == null ? null : point(location.split(",")[0], location.contains(",") ? location.split(",")[1] : null);
        JsonObject reply = new JsonObject();
        if (at == null) {
            reply.addProperty("status", 2);
            reply.addProperty("message", "Parameter Invalid");
            return reply.toString();
        }
        JsonObject near = nearest(s, at);
        // The result here holds only formatted_address, while Baidu's reverse geocoder also
        // returns the point's location and its address components, such as province, city and
        // district. This stub also checks no ak key, which Baidu requires.
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", near == null ? "" : str(near, "formatted_address"));
        reply.addProperty("status", 0);
        reply.add("result", result);
        return reply.toString();
    }

    /** The salesman's target and what his orders of this month add up to. */
    private String task(ReplacementServer s, String userId) {
        JsonObject task = null;
        for (JsonElement e : s.rows("tasks")) {
            if (str(e.getAsJsonObject(), "user_id").equals(userId)) task = e.getAsJsonObject();
        }
        if (empty(userId) || task == null) return res(0, null).toString();
        String month = now("yyyy-MM");
        double sum = 0;
        for (JsonElement e : s.rows("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (userId.equals(str(o, "user_id")) && str(o, "createdt").startsWith(month)) sum += num(o, "pay_money");
        }
        double target = num(task, "task_money");
        JsonObject info = new JsonObject();
        info.addProperty("task_id", str(task, "task_id"));
        info.addProperty("user_id", userId);
        info.addProperty("task_money", String.format("%.2f", target));
        info.addProperty("count_money", String.format("%.2f", sum));
        info.addProperty("bfb", String.format("%.2f", target > 0 ? sum * 100 / target : 0));
        return res(1, info).toString();
    }

    /** The salesman's messages, newest first, 10 a page. */
    private String messageList(ReplacementServer s, String userId, String page) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonElement e : s.rows("messages")) {
            if (!empty(userId) && userId.equals(str(e.getAsJsonObject(), "user_id"))) mine.add(e.getAsJsonObject());
        }
        mine.sort((a, b) -> {
            int c = str(b, "publishedtime").compareTo(str(a, "publishedtime"));
            return c != 0 ? c : Integer.compare((int) num(b, "id"), (int) num(a, "id"));
        });
        int n;
        try {
            n = Math.max(1, Integer.parseInt(page));
        } catch (NumberFormatException e) {
            n = 1;
        }
        JsonArray data = new JsonArray();
        for (int i = (n - 1) * PAGE; i < Math.min(mine.size(), n * PAGE); i++) {
            JsonObject m = mine.get(i);
            JsonObject row = new JsonObject();
            for (String k : new String[] {"id", "m_title", "m_con", "user_id", "publishedtime"}) row.addProperty(k, str(m, k));
            row.addProperty("is_check", "1".equals(str(m, "is_check")) ? "1" : "0");
            row.addProperty("send_name", s.userName(str(m, "send_id")));
            data.add(row);
        }
        return res(1, list(data)).toString();
    }

    /** One message of this salesman; reading it marks it read. */
    private String readMessage(ReplacementServer s, String userId, String id) {
        JsonObject m = empty(id) ? null : s.find("messages", "id", id);
        if (m == null || !str(m, "user_id").equals(userId)) return res(0, null).toString();
        m.addProperty("is_check", "1");
        JsonObject info = new JsonObject();
        for (String k : new String[] {"id", "m_title", "m_con", "publishedtime"}) info.addProperty(k, str(m, k));
        info.addProperty("u_truename", s.userName(str(m, "send_id")));
        return res(1, info).toString();
    }

    private String addPosition(ReplacementServer s, Map<String, String> p) {
        if (user(s, p.get("user_id")) == null || point(p.get("weidu"), p.get("jingdu")) == null) return res(0, null).toString();
        JsonObject row = new JsonObject();
        row.addProperty("user_id", p.get("user_id"));
        row.addProperty("jingdu", p.get("jingdu"));
        row.addProperty("weidu", p.get("weidu"));
        row.addProperty("publishedtime", now());
        s.table("positions").add(row);
        return res(1, null).toString();
    }

    /** Today's snapshot of the salesman's car stock (one per day, replaced when recorded again): 2 = nothing in the car. */
    private String recordCarStock(ReplacementServer s, String userId) {
        if (user(s, userId) == null) return res(0, null).toString();
        JsonArray lines = new JsonArray();
        for (JsonElement e : s.rows("car_stock")) {
            JsonObject c = e.getAsJsonObject();
            if (!userId.equals(str(c, "user_id")) || num(c, "p_num") <= 0) continue;
            JsonObject line = new JsonObject();
            for (String k : new String[] {"pro_id", "p_num", "cxp"}) line.addProperty(k, str(c, k));
            lines.add(line);
        }
        if (lines.size() == 0) return res(2, null).toString();
        String today = now("yyyy-MM-dd");
        JsonArray snaps = s.table("car_snapshots");
        for (int i = snaps.size() - 1; i >= 0; i--) {
            JsonObject o = snaps.get(i).getAsJsonObject();
            if (userId.equals(str(o, "user_id")) && today.equals(str(o, "day"))) snaps.remove(i);
        }
        JsonObject snap = new JsonObject();
        snap.addProperty("user_id", userId);
        snap.addProperty("day", today);
        snap.addProperty("publishedtime", now());
        snap.add("lines", lines);
        snaps.add(snap);
        return res(1, null).toString();
    }
}
