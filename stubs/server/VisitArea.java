// Replacement server endpoints for the tasks of a shop visit: photos, info gathering, sales reports, shop stock, notes, credit, returns, sign-in, display fees.
package server;

import static server.ReplacementServer.empty;
import static server.ReplacementServer.list;
import static server.ReplacementServer.now;
import static server.ReplacementServer.res;
import static server.ReplacementServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class VisitArea implements ReplacementServer.Area {
    private static final int PAGE = 10;

    @Override
    public String route(ReplacementServer s, String name, Map<String, String> p) {
        switch (name) {
            case "get_camera_sort.php":
                return items(s, "photo_sorts", "id", "sort");
            case "pub_camera.php":
                return photos(s, p);
            case "get_info.php":
                return items(s, "gather_items", "id", "pro_name", "spec");
            case "submit_info.php":
                return gather(s, p);
            case "sales_info_add.php":
                return salesReport(s, p);
            case "bp_list.php":
                return items(s, "stock_items", "id", "pro_name", "month");
            case "bp_order.php":
                return shopStock(s, p);
            case "shop_log_list.php":
                return notes(s, p);
            case "shop_log_add.php":
                return addNote(s, p);
            case "shop_log_upd.php":
                return editNote(s, p);
            case "sk_list.php":
                return credits(s, p);
            case "sk_detail.php":
                return creditGoods(s, p);
            case "sk_handle.php":
                return repay(s, p);
            case "re_goods_list.php":
                return returnable(s);
            case "re_goods_add.php":
                return addReturn(s, p);
            case "user_check_count.php":
                return signInCount(s, p);
            case "user_check_add.php":
                return signIn(s, p);
            case "display_apply.php":
                return displays(s, p);
            case "apply_display.php":
                return applyDisplay(s, p);
            default:
                return null;
        }
    }

    // ---- photos, gathering, sales report, shop stock

    /** {"res":1,"info":{"data":[rows with the given keys]}}, res 0 when the table is empty. */
    private static String items(ReplacementServer s, String table, String... keys) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.rows(table)) {
            JsonObject r = new JsonObject();
            for (String k : keys) r.addProperty(k, str(e.getAsJsonObject(), k));
            rows.add(r);
        }
        return res(rows.size() == 0 ? 0 : 1, list(rows)).toString();
    }

    /** One set of display photos: img[i] belongs to the i-th id of carema_id. */
    private static String photos(ReplacementServer s, Map<String, String> p) {
        String[] sorts = split(p.get("carema_id"));
        if (!visit(s, p.get("user_id"), p.get("shop_id")) || sorts.length == 0) return fail();
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < sorts.length; i++) {
            if (s.find("photo_sorts", "id", sorts[i]) == null || empty(p.get("img[" + i + "]"))) return fail();
            paths.add(p.get("img[" + i + "]"));
        }
        JsonObject row = row(p, "shop_id", "user_id", "photo_con");
        row.addProperty("sort_ids", p.get("carema_id"));
        row.addProperty("paths", String.join(",", paths));
        return append(s, "shop_photos", row);
    }

    private static String gather(ReplacementServer s, Map<String, String> p) {
        String[] keys = {"xinxi_id", "pro_buys", "pro_price", "today_sales", "stock", "hjq", "active"};
        List<String[]> cols = columns(p, keys);
        if (!visit(s, p.get("user_id"), p.get("shop_id")) || cols == null) return fail();
        for (String id : cols.get(0)) if (s.find("gather_items", "id", id) == null) return fail();
        return addRows(s, "gathers", p, keys, cols);
    }

    private static String salesReport(ReplacementServer s, Map<String, String> p) {
        return counts(s, p, "sales_reports", "products", new String[]{"pro_id", "num", "num2"});
    }

    private static String shopStock(ReplacementServer s, Map<String, String> p) {
        return counts(s, p, "shop_stocks", "stock_items", new String[]{"bp_id", "stock", "stock2"});
    }

    /** Rows of item id + two counts (cases, bags), one per item, for a shop visit. */
    private static String counts(ReplacementServer s, Map<String, String> p, String table, String items, String[] keys) {
        List<String[]> cols = columns(p, keys);
        if (!visit(s, p.get("user_id"), p.get("shop_id")) || cols == null) return fail();
        for (int i = 0; i < cols.get(0).length; i++) {
            if (s.find(items, "id", cols.get(0)[i]) == null) return fail();
            int a = count(cols.get(1)[i]), b = count(cols.get(2)[i]);
            if (a < 0 || b < 0 || a + b == 0) return fail();
        }
        return addRows(s, table, p, keys, cols);
    }

    // ---- shop notes

    private static String notes(ReplacementServer s, Map<String, String> p) {
        int page = count(p.get("page"));
        if (page < 1) return fail();
        JsonArray mine = new JsonArray();
        for (JsonElement e : s.rows("notes")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "user_id").equals(p.get("user_id")) && str(n, "shop_id").equals(p.get("shop_id"))) mine.add(n);
        }
        JsonArray rows = new JsonArray();
        for (int i = mine.size() - 1 - (page - 1) * PAGE; i >= 0 && rows.size() < PAGE; i--) {
            JsonObject n = mine.get(i).getAsJsonObject(), r = new JsonObject();
            for (String k : new String[]{"id", "log", "time", "time2"}) r.addProperty(k, str(n, k));
            rows.add(r);
        }
        JsonObject o = list(rows);
        o.addProperty("res", 1);
        return o.toString();
    }

    private static String addNote(ReplacementServer s, Map<String, String> p) {
        if (!visit(s, p.get("user_id"), p.get("shop_id")) || empty(p.get("log"))) return fail();
        JsonObject n = row(p, "user_id", "shop_id", "log");
        n.addProperty("time", now("yyyy-MM-dd"));
        n.addProperty("time2", now("HH:mm"));
        return add(s, "notes", n);
    }

    private static String editNote(ReplacementServer s, Map<String, String> p) {
        JsonObject n = empty(p.get("id")) ? null : s.find("notes", "id", p.get("id"));
        if (n == null || empty(p.get("log"))) return fail();
        n.addProperty("log", p.get("log"));
        return ok();
    }

    // ---- credit collection

    private static String credits(ReplacementServer s, Map<String, String> p) {
        if (!visit(s, p.get("staff_id"), p.get("shop_id"))) return fail();
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.rows("credits")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "user_id").equals(p.get("staff_id")) && str(c, "shop_id").equals(p.get("shop_id"))
                    && new BigDecimal(str(c, "money")).signum() > 0) {
                JsonObject r = new JsonObject();
                for (String k : new String[]{"id", "order_id", "publishedtime", "money"}) r.addProperty(k, str(c, k));
                rows.add(r);
            }
        }
        return res(1, list(rows)).toString();
    }

    /** The goods of the credit's order. */
    private static String creditGoods(ReplacementServer s, Map<String, String> p) {
        JsonObject c = s.find("credits", "id", p.get("credit_id"));
        JsonObject order = c == null ? null : s.find("orders", "orderid", str(c, "order_id"));
        if (order == null) return fail();
        JsonArray rows = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), pro = s.find("products", "id", str(l, "pro_id")), r = new JsonObject();
            r.addProperty("pro_name", pro == null ? "" : str(pro, "pro_name"));
            r.addProperty("pro_spec", pro == null ? "" : str(pro, "pro_spec"));
            r.addProperty("num", str(l, "num"));
            r.addProperty("pro_price", String.format("%.2f", new BigDecimal(str(l, "price"))));
            rows.add(r);
        }
        return res(1, list(rows)).toString();
    }

    /** A repayment: 0 < money <= still owed; the credit keeps what is left. */
    private static String repay(ReplacementServer s, Map<String, String> p) {
        JsonObject c = s.find("credits", "id", p.get("credit_id"));
        BigDecimal paid = money(p.get("money"));
        if (c == null || !str(c, "order_id").equals(p.get("order_id")) || !str(c, "shop_id").equals(p.get("shop_id"))
                || paid == null || paid.signum() <= 0) return fail();
        BigDecimal left = new BigDecimal(str(c, "money")).subtract(paid);
        if (left.signum() < 0) return fail();
        c.addProperty("money", String.format("%.2f", left));
        return ok();
    }

    // ---- returns

    private static String returnable(ReplacementServer s) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.rows("products")) {
            JsonObject pro = e.getAsJsonObject(), r = new JsonObject();
            for (String k : new String[]{"id", "pro_name", "pro_spec", "b_name"}) r.addProperty(k, str(pro, k));
            r.addProperty("pro_price", new BigDecimal(str(pro, "o_money")));
            rows.add(r);
        }
        JsonObject o = list(rows);
        o.addProperty("res", rows.size() == 0 ? 0 : 1);
        return o.toString();
    }

    private static String addReturn(ReplacementServer s, Map<String, String> p) {
        String[] ids = split(p.get("goodsid")), nums = split(p.get("num"));
        String[] units = p.get("unit") == null ? new String[0] : p.get("unit").split(",", -1);
        BigDecimal total = money(p.get("total_money"));
        if (!visit(s, p.get("user_id"), p.get("shopid")) || ids.length == 0 || nums.length != ids.length
                || units.length != ids.length || total == null || total.signum() < 0) return fail();
        JsonArray lines = new JsonArray();
        for (int i = 0; i < ids.length; i++) {
            if (s.find("products", "id", ids[i]) == null || count(nums[i]) < 1) return fail();
            lines.add(line(ids[i], nums[i], units[i]));
        }
        JsonObject r = new JsonObject();
        r.addProperty("shop_id", p.get("shopid"));
        r.addProperty("user_id", p.get("user_id"));
        r.addProperty("total_money", String.format("%.2f", total));
        r.add("lines", lines);
        return add(s, "returns", r);
    }

    // ---- sign-in

    /** The number this day's next sign-in of the user will have. */
    private static String signInCount(ReplacementServer s, Map<String, String> p) {
        if (empty(p.get("user_id")) || s.find("users", "id", p.get("user_id")) == null) return fail();
        int n = 1;
        for (JsonElement e : s.rows("sign_ins")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "user_id").equals(p.get("user_id")) && str(r, "publishedtime").startsWith(now("yyyy-MM-dd"))) n++;
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", String.valueOf(n));
        return res(1, info).toString();
    }

    private static String signIn(ReplacementServer s, Map<String, String> p) {
        if (empty(p.get("user_id")) || s.find("users", "id", p.get("user_id")) == null || empty(p.get("publishedtime"))
                || empty(p.get("address"))) return fail();
        JsonObject r = row(p, "user_id", "publishedtime", "address");
        r.addProperty("photo", empty(p.get("address_img[0]")) ? "" : p.get("address_img[0]"));
        return add(s, "sign_ins", r);
    }

    // ---- display fees

    /** The user's claims, newest first; products and their quantities (with unit) joined by '@'. */
    private static String displays(ReplacementServer s, Map<String, String> p) {
        if (empty(p.get("user_id"))) return fail();
        JsonArray rows = new JsonArray();
        JsonArray all = s.rows("displays");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject d = all.get(i).getAsJsonObject();
            if (!str(d, "user_id").equals(p.get("user_id"))) continue;
            List<String> pros = new ArrayList<String>(), nums = new ArrayList<String>();
            for (JsonElement e : d.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject(), pro = s.find("products", "id", str(l, "pro_id"));
                pros.add(pro == null ? "" : str(pro, "pro_name"));
                nums.add(str(l, "num") + str(l, "unit"));
            }
            JsonObject shop = s.find("shops", "id", str(d, "shop_id")), r = new JsonObject();
            r.addProperty("s_name", shop == null ? "" : str(shop, "s_name"));
            r.addProperty("display_name", str(d, "display_name"));
            r.addProperty("apply_type", "1".equals(str(d, "apply_type")) ? "现金支付" : "货物兑换");
            r.addProperty("apply_money", str(d, "apply_money"));
            r.addProperty("pro", String.join("@", pros));
            r.addProperty("num", String.join("@", nums));
            r.addProperty("publishedtime", str(d, "publishedtime"));
            rows.add(r);
        }
        JsonObject o = list(rows);
        o.addProperty("res", 1);
        return o.toString();
    }

    /** apply_type "1" cash (money > 0), "2" goods (at least one product). */
    private static String applyDisplay(ReplacementServer s, Map<String, String> p) {
        String type = p.get("apply_type");
        BigDecimal money = money(empty(p.get("apply_money")) ? "0" : p.get("apply_money"));
        String[] ids = split(p.get("pro_id")), nums = split(p.get("pro_num"));
        String[] units = p.get("unit") == null ? new String[0] : p.get("unit").split(",", -1);
        if (!visit(s, p.get("user_id"), p.get("shop_id")) || money == null || money.signum() < 0
                || !("1".equals(type) && money.signum() > 0 || "2".equals(type) && ids.length > 0)
                || nums.length != ids.length || ids.length > 0 && units.length != ids.length) return fail();
        JsonArray lines = new JsonArray();
        for (int i = 0; i < ids.length; i++) {
            if (s.find("products", "id", ids[i]) == null || count(nums[i]) < 1) return fail();
            lines.add(line(ids[i], nums[i], units[i]));
        }
        JsonObject d = row(p, "shop_id", "user_id", "apply_type");
        d.addProperty("display_name", empty(p.get("display_name")) ? "" : p.get("display_name"));
        d.addProperty("apply_money", String.format("%.2f", money));
        d.add("lines", lines);
        return add(s, "displays", d);
    }

    // ---- helpers

    private static String ok() {
        return res(1, null).toString();
    }

    private static String fail() {
        return res(0, null).toString();
    }

    /** Both the salesman and a shop of his exist. */
    private static boolean visit(ReplacementServer s, String userId, String shopId) {
        if (empty(userId) || empty(shopId) || s.find("users", "id", userId) == null) return false;
        JsonObject shop = s.find("shops", "id", shopId);
        return shop != null && str(shop, "user_id").equals(userId);
    }

    /** Appends the row with a new id; res 1. */
    private static String add(ReplacementServer s, String table, JsonObject row) {
        JsonObject r = new JsonObject();
        r.addProperty("id", s.nextId(table));
        for (Map.Entry<String, JsonElement> e : row.entrySet()) r.add(e.getKey(), e.getValue());
        return append(s, table, r);
    }

    /** Appends the row, stamped with the time unless it has one; res 1. */
    private static String append(ReplacementServer s, String table, JsonObject row) {
        if (!row.has("publishedtime")) row.addProperty("publishedtime", now());
        s.table(table).add(row);
        return ok();
    }

    /** One row per position of the aligned lists, with shop, user and time. */
    private static String addRows(ReplacementServer s, String table, Map<String, String> p, String[] keys, List<String[]> cols) {
        JsonArray rows = s.table(table);
        String time = now();
        for (int i = 0; i < cols.get(0).length; i++) {
            JsonObject r = row(p, "shop_id", "user_id");
            for (int c = 0; c < keys.length; c++) r.addProperty(keys[c], cols.get(c)[i]);
            r.addProperty("publishedtime", time);
            rows.add(r);
        }
        return ok();
    }

    /** The comma lists of the keys, split; null unless all have the same, non-zero length. */
    private static List<String[]> columns(Map<String, String> p, String[] keys) {
        List<String[]> cols = new ArrayList<String[]>();
        for (String k : keys) {
            cols.add(p.get(k) == null ? new String[0] : p.get(k).split(",", -1));
            if (cols.get(cols.size() - 1).length != cols.get(0).length) return null;
        }
        return empty(p.get(keys[0])) ? null : cols;
    }

    private static JsonObject row(Map<String, String> p, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.addProperty(k, p.get(k));
        return r;
    }

    private static JsonObject line(String id, String num, String unit) {
        JsonObject l = new JsonObject();
        l.addProperty("pro_id", id);
        l.addProperty("num", num);
        l.addProperty("unit", unit);
        return l;
    }

    private static String[] split(String list) {
        return empty(list) ? new String[0] : list.split(",");
    }

    /** A count >= 0, or -1 when it is not one. */
    private static int count(String v) {
        try {
            return Math.max(-1, Integer.parseInt(v.trim()));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static BigDecimal money(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
