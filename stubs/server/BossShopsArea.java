// Replacement server endpoints for the boss's shops, salesmen, routes, messages and stock, and the
// JPush push API (route "push") that the app's position requests go to, with the route "receive" from
// which the JPush stand-in fetches what is queued for its device.
package server;

import static server.ReplacementServer.empty;
import static server.ReplacementServer.list;
import static server.ReplacementServer.res;
import static server.ReplacementServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BossShopsArea implements ReplacementServer.Area {
    private static final int PAGE = 10;

    @Override
    public String route(ReplacementServer s, String name, Map<String, String> p) {
        switch (name) {
            case "all_shop_list.php":
                return allShops(s);
            case "accept_shop.php":
                return accept(s, p.get("shop_id"));
            case "business_slide_shop_list.php":
                return slidingShops(s);
            case "distribute_shop.php":
                return distribute(s, p.get("user_id"), p.get("shop_id"));
            case "pre_order.php":
                return lastOrder(s, p.get("shop_id"));
            case "pre_order_cxp.php":
                return lastOrderFree(s, p.get("shop_id"));
            case "pre_camera.php":
                return lastPhotos(s, p.get("shop_id"));
            case "user_position_list.php":
                return positions(s);
            case "push":
                return push(s, JsonParser.parseString(empty(p.get("json")) ? "{}" : p.get("json")).getAsJsonObject());
            case "receive":
                return receive(s, p.get("alias"), p.get("registration_id"));
            case "user_route_list.php":
                return track(s, p.get("user_id"), p.get("date"));
            case "send_message.php":
                return sendMessage(s, p);
            case "boss_message_list.php":
                return sentMessages(s, p.get("send_id"), p.get("publishedtime"));
            case "display_list_boss.php":
                return displays(s, p.get("time"), page(p));
            case "product_list_boss.php":
                return products(s);
            case "bp_list_boss.php":
                return shopStocks(s, p.get("pro_id"), p.get("time"), page(p));
            default:
                return null;
        }
    }

    // ---- shops

    /** Every shop, with its salesman's name. */
    private static String allShops(ReplacementServer s) {
        JsonArray out = new JsonArray();
        for (JsonObject shop : rows(s, "shops")) {
            JsonObject o = shop.deepCopy();
            o.addProperty("u_truename", s.userName(str(shop, "user_id")));
            out.add(o);
        }
        return res(1, list(out)).toString();
    }

    /** shop_id: comma-joined ids of recommended shops, all marked accepted. */
    private static String accept(ReplacementServer s, String ids) {
        int n = 0;
        for (String id : csv(ids)) {
            JsonObject shop = s.find("shops", "id", id);
            if (shop != null) {
                shop.addProperty("is_accept", "1");
                n++;
            }
        }
        return res(n > 0 ? 1 : 0, null).toString();
    }

    /** Shops whose turnover fell twice in a row: each of their last three orders smaller than the one before. */
    private static String slidingShops(ReplacementServer s) {
        JsonArray out = new JsonArray();
        for (JsonObject shop : rows(s, "shops")) {
            List<JsonObject> orders = ordersOf(s, str(shop, "id"));
            int n = orders.size();
            if (n < 3 || !(money(orders.get(n - 3)) > money(orders.get(n - 2)) && money(orders.get(n - 2)) > money(orders.get(n - 1))))
                continue;
            JsonObject o = new JsonObject();
            for (String k : new String[] {"s_name", "s_address", "province", "city", "district"})
                o.addProperty(k, str(shop, k));
            o.addProperty("u_truename", s.userName(str(shop, "user_id")));
            out.add(o);
        }
        return res(1, list(out)).toString();
    }

    /** Gives the shop to an active salesman; an unassigned shop becomes "no orders" (0 -> 2). */
    private static String distribute(ReplacementServer s, String userId, String shopId) {
        JsonObject shop = s.find("shops", "id", shopId);
        if (shop == null || !isSalesman(s.find("users", "id", userId))) return res(0, null).toString();
        shop.addProperty("user_id", userId);
        if ("0".equals(str(shop, "s_status"))) shop.addProperty("s_status", "2");
        return res(1, null).toString();
    }

    // ---- a shop's last order, giveaways and display photos

    /** The shop's latest order and its lines; enter/left come from the shop's last visit on the order's day. */
    private static String lastOrder(ReplacementServer s, String shopId) {
        List<JsonObject> orders = ordersOf(s, shopId);
        if (orders.isEmpty()) return res(0, null).toString();
        JsonObject order = orders.get(orders.size() - 1);
        String created = str(order, "createdt");
        JsonObject visit = null;
        for (JsonObject v : rows(s, "visits")) {
            if (str(v, "shop_id").equals(shopId) && str(v, "start").startsWith(created.substring(0, 10))
                    && (visit == null || str(v, "start").compareTo(str(visit, "start")) > 0))
                visit = v;
        }
        JsonArray lines = new JsonArray();
        for (JsonObject line : objects(order.get("lines"))) {
            JsonObject pro = s.find("products", "id", str(line, "pro_id"));
            JsonObject o = new JsonObject();
            o.addProperty("num", str(line, "num"));
            o.addProperty("o_money", String.format("%.2f", Double.parseDouble(str(line, "price"))));
            o.addProperty("pro_name", str(pro, "pro_name"));
            o.addProperty("pro_spec", str(pro, "pro_spec"));
            lines.add(o);
        }
        JsonObject info = list(lines);
        info.addProperty("order_id", str(order, "orderid"));
        info.addProperty("publishedtime", created);
        info.addProperty("totel_money", String.format("%.2f", money(order)));
        info.addProperty("enter", visit == null ? "" : str(visit, "start"));
        info.addProperty("left", visit == null ? "" : str(visit, "end"));
        return res(1, info).toString();
    }

    private static String lastOrderFree(ReplacementServer s, String shopId) {
        List<JsonObject> orders = ordersOf(s, shopId);
        if (orders.isEmpty()) return res(0, null).toString();
        JsonArray out = new JsonArray();
        for (JsonObject free : objects(orders.get(orders.size() - 1).get("free"))) {
            JsonObject o = new JsonObject();
            o.addProperty("cuxiao_name", str(s.find("products", "id", str(free, "pro_id")), "pro_name"));
            o.addProperty("cuxiao_num", str(free, "num"));
            out.add(o);
        }
        return res(1, list(out)).toString();
    }

    /** The shop's latest display-photo set: category names and photo paths, in the same order. */
    private static String lastPhotos(ReplacementServer s, String shopId) {
        JsonObject last = null;
        for (JsonObject ph : rows(s, "shop_photos")) {
            if (str(ph, "shop_id").equals(shopId) && (last == null || str(ph, "publishedtime").compareTo(str(last, "publishedtime")) >= 0))
                last = ph;
        }
        if (last == null) return res(0, null).toString();
        List<String> names = new ArrayList<String>();
        for (String id : csv(last.get("sort_ids"))) {
            JsonObject sort = s.find("photo_sorts", "id", id);
            names.add(sort == null ? id : str(sort, "sort"));
        }
        JsonObject info = new JsonObject();
        info.addProperty("publishedtime", str(last, "publishedtime"));
        info.addProperty("sort_name", String.join(",", names));
        info.addProperty("p_url", String.join(",", csv(last.get("paths"))));
        return res(1, info).toString();
    }

    // ---- salesmen's positions, the JPush push API, routes

    /** Each active salesman's latest reported position (salesmen who never reported are left out). */
    private static String positions(ReplacementServer s) {
        JsonArray out = new JsonArray();
        for (JsonObject u : rows(s, "users")) {
            if (!isSalesman(u)) continue;
            JsonObject last = null;
            for (JsonObject pos : rows(s, "positions")) {
                if (str(pos, "user_id").equals(str(u, "id")) && (last == null || str(pos, "publishedtime").compareTo(str(last, "publishedtime")) >= 0))
                    last = pos;
            }
            if (last == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("u_truename", str(u, "u_truename"));
            o.addProperty("u_tel", str(u, "u_tel"));
            o.addProperty("publishedtime", str(last, "publishedtime"));
            o.addProperty("weidu", Double.parseDouble(str(last, "weidu")));
            o.addProperty("jingdu", Double.parseDouble(str(last, "jingdu")));
            out.add(o);
        }
        return res(1, out).toString();
    }

    /**
     * JPush v3 push: the JSON body is stored in "pushes" and queued in "inbox" once for each alias and
     * registration id of its audience.
     */
    private static String push(ReplacementServer s, JsonObject push) {
        if (!push.has("message") && !push.has("notification")) return "{\"error\":{\"code\":1003,\"message\":\"no push payload\"}}";
        JsonArray pushes = s.table("pushes");
        push.addProperty("msg_id", String.valueOf(pushes.size() + 1));
        push.addProperty("publishedtime", ReplacementServer.now());
        pushes.add(push);
        // An audience given as the string "all" queues nothing here, whereas JPush sends such a
        // push to every device.
        JsonObject audience = push.has("audience") && push.get("audience").isJsonObject() ? push.getAsJsonObject("audience") : new JsonObject();
        // Only alias and registration_id audiences are queued; tag audiences, which JPush also
        // accepts, reach no one here.
        for (String key : new String[] {"alias", "registration_id"}) {
            if (!audience.has(key)) continue;
            for (JsonElement to : audience.getAsJsonArray(key)) {
                JsonObject item = new JsonObject();
                item.addProperty(key, to.getAsString());
                item.addProperty("msg_id", str(push, "msg_id"));
                if (push.has("message")) item.add("message", push.get("message"));
                if (push.has("notification")) item.add("notification", push.get("notification"));
                s.table("inbox").add(item);
            }
        }
        // sendno is always "0" here, while JPush echoes the sendno given in the request's options.
        return "{\"sendno\":\"0\",\"msg_id\":\"" + str(push, "msg_id") + "\"}";
    }

    /** What is queued for the device's alias or registration id, handed out once. */
    private static String receive(ReplacementServer s, String alias, String registrationId) {
        JsonArray out = new JsonArray();
        for (Iterator<JsonElement> it = s.table("inbox").iterator(); it.hasNext(); ) {
            JsonObject item = it.next().getAsJsonObject();
            if ((!empty(alias) && alias.equals(str(item, "alias"))) || (!empty(registrationId) && registrationId.equals(str(item, "registration_id")))) {
                out.add(item);
                it.remove();
            }
        }
        return out.toString();
    }

    /** The shops a salesman visited on a day (yyyy-MM-dd), in visiting order. */
    private static String track(ReplacementServer s, String userId, String date) {
        List<JsonObject> visits = new ArrayList<JsonObject>();
        for (JsonObject v : rows(s, "visits")) {
            if (str(v, "user_id").equals(userId) && str(v, "start").startsWith(date)) visits.add(v);
        }
        if (visits.isEmpty()) return res(0, null).toString();
        visits.sort(Comparator.comparing(v -> str(v, "start")));
        JsonArray out = new JsonArray();
        for (JsonObject v : visits) {
            JsonObject shop = s.find("shops", "id", str(v, "shop_id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", str(shop, "id"));
            for (String k : new String[] {"s_name", "s_address", "s_admin", "s_tel", "jingdu", "weidu"})
                o.addProperty(k, str(shop, k));
            o.addProperty("start_time", time(str(v, "start")));
            o.addProperty("end_time", time(str(v, "end")));
            out.add(o);
        }
        return res(1, list(out)).toString();
    }

    // ---- messages to salesmen

    /** One "messages" row per recipient (user_id: comma-joined salesman ids). */
    private static String sendMessage(ReplacementServer s, Map<String, String> p) {
        List<String> to = csv(p.get("user_id"));
        if (empty(p.get("m_title")) || empty(p.get("m_con")) || to.isEmpty()) return res(0, null).toString();
        for (String id : to) {
            if (!isSalesman(s.find("users", "id", id))) return res(0, null).toString();
        }
        JsonArray messages = s.table("messages");
        String time = ReplacementServer.now();
        for (String id : to) {
            JsonObject m = new JsonObject();
            m.addProperty("id", s.nextId("messages"));
            m.addProperty("send_id", p.get("send_id"));
            m.addProperty("user_id", id);
            m.addProperty("m_title", p.get("m_title"));
            m.addProperty("m_con", p.get("m_con"));
            m.addProperty("publishedtime", time);
            m.addProperty("is_check", "0");
            messages.add(m);
        }
        // The backend pushes a notification of the new message to each recipient's phone (his alias).
        JsonObject push = new JsonObject(), audience = new JsonObject(), notification = new JsonObject();
        JsonArray aliases = new JsonArray();
        for (String id : to) aliases.add(str(s.find("users", "id", id), "u_tel"));
        audience.add("alias", aliases);
        notification.addProperty("alert", p.get("m_title"));
        push.addProperty("platform", "all");
        push.add("audience", audience);
        push.add("notification", notification);
        push(s, push);
        return res(1, null).toString();
    }

    /**
     * The boss's sent messages, one row per send with its recipients' names, newest first;
     * publishedtime is the cursor: "" = first page, else the rows sent before it.
     */
    private static String sentMessages(ReplacementServer s, String sendId, String before) {
        Map<String, JsonObject> sends = new LinkedHashMap<String, JsonObject>();
        for (JsonObject m : rows(s, "messages")) {
            if (!str(m, "send_id").equals(sendId) || (!empty(before) && str(m, "publishedtime").compareTo(before) >= 0)) continue;
            String key = str(m, "publishedtime") + "\n" + str(m, "m_title") + "\n" + str(m, "m_con");
            JsonObject o = sends.get(key);
            if (o == null) {
                o = new JsonObject();
                o.addProperty("publishedtime", str(m, "publishedtime"));
                o.addProperty("date", str(m, "publishedtime"));
                o.addProperty("m_title", str(m, "m_title"));
                o.addProperty("m_con", str(m, "m_con"));
                o.addProperty("u_truename", s.userName(str(m, "user_id")));
                sends.put(key, o);
            } else {
                o.addProperty("u_truename", str(o, "u_truename") + "," + s.userName(str(m, "user_id")));
            }
        }
        List<JsonObject> rows = new ArrayList<JsonObject>(sends.values());
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "publishedtime")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : rows.subList(0, Math.min(PAGE, rows.size()))) out.add(o);
        return res(1, list(out)).toString();
    }

    // ---- display-fee claims, shop stock

    /** Display-fee claims of a month (yyyy-MM), newest first, paged; top-level "data". */
    private static String displays(ReplacementServer s, String month, int page) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject d : rows(s, "displays")) {
            if (str(d, "publishedtime").startsWith(month)) rows.add(d);
        }
        rows.sort(Comparator.comparing((JsonObject d) -> str(d, "publishedtime")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject d : page(rows, page)) {
            boolean cash = "1".equals(str(d, "apply_type"));
            List<String> names = new ArrayList<String>(), nums = new ArrayList<String>();
            for (JsonObject line : cash ? new ArrayList<JsonObject>() : objects(d.get("lines"))) {
                names.add(str(s.find("products", "id", str(line, "pro_id")), "pro_name"));
                nums.add(str(line, "num") + str(line, "unit"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("s_name", str(s.find("shops", "id", str(d, "shop_id")), "s_name"));
            o.addProperty("display_name", str(d, "display_name"));
            o.addProperty("apply_type", cash ? "现金支付" : "货物兑换");
            o.addProperty("apply_money", str(d, "apply_money"));
            o.addProperty("pro", String.join("@", names));
            o.addProperty("num", String.join("@", nums));
            o.addProperty("publishedtime", str(d, "publishedtime"));
            o.addProperty("u_truename", s.userName(str(d, "user_id")));
            out.add(o);
        }
        JsonObject o = list(out);
        o.addProperty("res", 1);
        return o.toString();
    }

    private static String products(ReplacementServer s) {
        JsonArray out = new JsonArray();
        for (JsonObject pro : rows(s, "products")) {
            JsonObject o = new JsonObject();
            for (String k : new String[] {"id", "pro_name", "pro_spec"}) o.addProperty(k, str(pro, k));
            out.add(o);
        }
        return res(1, list(out)).toString();
    }

    /**
     * Each shop's stock of one product in a month (yyyy-MM): the shop's latest count that month of
     * the stock items named like the product, as "stock" or "stock/stock2"; by shop id, paged.
     */
    private static String shopStocks(ReplacementServer s, String proId, String month, int page) {
        String proName = str(s.find("products", "id", proId), "pro_name");
        Map<String, JsonObject> latest = new LinkedHashMap<String, JsonObject>();
        for (JsonObject c : rows(s, "shop_stocks")) {
            JsonObject item = s.find("stock_items", "id", str(c, "bp_id"));
            if (item == null || !str(item, "pro_name").equals(proName) || !str(c, "publishedtime").startsWith(month)) continue;
            JsonObject had = latest.get(str(c, "shop_id"));
            if (had == null || str(c, "publishedtime").compareTo(str(had, "publishedtime")) >= 0) latest.put(str(c, "shop_id"), c);
        }
        List<JsonObject> rows = new ArrayList<JsonObject>(latest.values());
        rows.sort(Comparator.comparing((JsonObject c) -> Integer.parseInt(str(c, "shop_id"))));
        JsonArray out = new JsonArray();
        for (JsonObject c : page(rows, page)) {
            JsonObject o = new JsonObject();
            o.addProperty("s_name", str(s.find("shops", "id", str(c, "shop_id")), "s_name"));
            String two = str(c, "stock2");
            o.addProperty("stock", str(c, "stock") + (empty(two) || two.equals("0") ? "" : "/" + two));
            out.add(o);
        }
        return res(out.size() == 0 && page == 1 ? 0 : 1, list(out)).toString();
    }

    // ---- helpers

    private static List<JsonObject> rows(ReplacementServer s, String table) {
        return objects(s.rows(table));
    }

    private static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** A shop's orders, oldest first. */
    private static List<JsonObject> ordersOf(ReplacementServer s, String shopId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : rows(s, "orders")) {
            if (str(o, "shop_id").equals(shopId)) out.add(o);
        }
        out.sort(Comparator.comparing(o -> str(o, "createdt")));
        return out;
    }

    private static double money(JsonObject order) {
        return Double.parseDouble(str(order, "pay_money"));
    }

    private static boolean isSalesman(JsonObject u) {
        return u != null && "salesman".equals(str(u, "role")) && !(u.has("disabled") && u.get("disabled").getAsBoolean());
    }

    /** A comma-joined string or a JSON array as a list of strings. */
    private static List<String> csv(JsonElement e) {
        if (e == null || e.isJsonNull()) return new ArrayList<String>();
        if (!e.isJsonArray()) return csv(e.getAsString());
        List<String> out = new ArrayList<String>();
        for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    private static List<String> csv(String s) {
        return empty(s) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(s.split(",")));
    }

    private static int page(Map<String, String> p) {
        return empty(p.get("page")) ? 1 : Integer.parseInt(p.get("page"));
    }

    private static <T> List<T> page(List<T> rows, int page) {
        int from = Math.min((page - 1) * PAGE, rows.size());
        return rows.subList(from, Math.min(from + PAGE, rows.size()));
    }

    /** "yyyy-MM-dd HH:mm[:ss]" -> "HH:mm". */
    private static String time(String dt) {
        return dt.length() >= 16 ? dt.substring(11, 16) : dt;
    }

}
