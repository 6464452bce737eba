// Replacement server endpoints for the boss's dashboard, sales, gross profit, credit, returns and reports.
// Figures are computed from the shared tables: orders (lines num x price, free goods, products' pro_buys
// as cost), credits, returns, sales_reports, gathers. A period is "yyyy-MM-dd" (a day) or "yyyy-MM"
// (a month) and matches rows whose time starts with it; "today" is the server's date.
package server;

import static server.ReplacementServer.empty;
import static server.ReplacementServer.list;
import static server.ReplacementServer.res;
import static server.ReplacementServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class BossStatsArea implements ReplacementServer.Area {
    /** Credits still open after this many days put their shop on the blacklist. */
    static final int CREDIT_DAYS = 30;
    static final int PAGE = 10;

    @Override
    public String route(ReplacementServer s, String name, Map<String, String> p) {
        switch (name) {
            case "get_count.php":
                return dashboard(s, p.get("u_name"));
            case "blacklist.php":
                return isBoss(s, p.get("user_id")) ? res(1, list(blacklist(s))).toString() : res(0, null).toString();
            case "get_ad.php":
                return ad(s, p.get("database_id"));
            case "boss_today_user.php":
                return byUser(s, p.get("publishedtime"), false);
            case "boss_gross_user.php":
                return byUser(s, p.get("publishedtime"), true);
            case "boss_today_info.php":
                return userOrders(s, p.get("user_id"), p.get("publishedtime"));
            case "boss_today_pro.php":
                return byProduct(s, p.get("publishedtime"), p.get("user_id"), false);
            case "boss_gross_pro.php":
                return byProduct(s, p.get("publishedtime"), null, true);
            case "boss_today_cxp.php":
                return freeByProduct(s, p.get("publishedtime"), p.get("user_id"));
            case "ywy_list.php":
                return salesmen(s);
            case "credit.php":
                return credits(s, p.get("credit_id"));
            case "user_credit.php":
                return userCredits(s, p.get("user_id"), p.get("page"));
            case "return_goods.php":
                return returns(s, p.get("return_id"));
            case "return_goods_detail.php":
                return returnDetail(s, p.get("return_id"));
            case "sales_info_boss.php":
                return salesReports(s, p.get("time"), p.get("page"));
            case "yuebao_list.php":
                return reportList(s, "month");
            case "zhoubao_list.php":
                return reportList(s, "week");
            case "jpsj_time.php":
                return jpList(s);
            case "baobiao.php":
                return monthPage(s, p.get("publishedtime"));
            case "w_baobiao.php":
                return weekPage(s, p.get("publishedtime"));
            case "jpsj.php":
                return jpPage(s, p.get("publishedtime"), p.get("start"), p.get("end"));
            case "key_save.php":
                s.data.getAsJsonObject("company").addProperty("key_save", ReplacementServer.now());
                return res(1, null).toString();
            case "submit_message.php":
                return feedback(s, p);
            case "service_phone.php":
                String phone = str(s.data.getAsJsonObject("company"), "service_phone");
                if (empty(phone)) return res(0, null).toString();
                JsonObject info = new JsonObject();
                info.addProperty("phone", phone);
                return res(1, info).toString();
            default:
                return null;
        }
    }

    // ---- data helpers

    static List<JsonObject> objects(ReplacementServer s, String table) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : s.rows(table)) l.add(e.getAsJsonObject());
        return l;
    }

    static double num(JsonObject o, String key) {
        String v = str(o, key);
        return empty(v) ? 0 : Double.parseDouble(v);
    }

    static String money(double d) {
        return String.format("%.2f", d);
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String day(JsonObject o, String key) {
        String t = str(o, key);
        return t.length() >= 10 ? t.substring(0, 10) : t;
    }

    /** The period a screen asks for; none means today. */
    static String period(String p) {
        return empty(p) ? today() : p;
    }

    static String shopName(ReplacementServer s, String id) {
        JsonObject shop = s.find("shops", "id", id);
        return shop == null ? "" : str(shop, "s_name");
    }

    static boolean isBoss(ReplacementServer s, String id) {
        JsonObject u = s.find("users", "id", id);
        return u != null && "boss".equals(str(u, "role"));
    }

    /** Orders whose day passes the test, of one salesman when user is given, newest first. */
    static List<JsonObject> orders(ReplacementServer s, Predicate<String> day, String user) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject o : objects(s, "orders")) {
            if (day.test(day(o, "createdt")) && (empty(user) || user.equals(str(o, "user_id")))) l.add(o);
        }
        l.sort(Comparator.comparing((JsonObject o) -> str(o, "createdt")).reversed());
        return l;
    }

    static Predicate<String> in(String period) {
        return d -> d.startsWith(period);
    }

    static Predicate<String> between(String from, String to) {
        return d -> d.compareTo(from) >= 0 && d.compareTo(to) <= 0;
    }

    /** Sales of an order line, or its gross profit (sale price less the product's cost). */
    static double line(ReplacementServer s, JsonObject l, boolean gross) {
        double price = num(l, "price");
        if (gross) price -= num(s.find("products", "id", str(l, "pro_id")), "pro_buys");
        return num(l, "num") * price;
    }

    static double total(ReplacementServer s, JsonObject order, boolean gross) {
        double t = 0;
        for (JsonElement l : lines(order, "lines")) t += line(s, l.getAsJsonObject(), gross);
        return t;
    }

    /** Giveaways of an order at the products' sale price (o_money) or cost (pro_buys). */
    static double free(ReplacementServer s, JsonObject order, String priceKey) {
        double t = 0;
        for (JsonElement e : lines(order, "free")) {
            JsonObject f = e.getAsJsonObject();
            t += num(f, "num") * num(s.find("products", "id", str(f, "pro_id")), priceKey);
        }
        return t;
    }

    static JsonArray lines(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    static double sales(ReplacementServer s, Predicate<String> day, boolean gross) {
        double t = 0;
        for (JsonObject o : orders(s, day, null)) t += total(s, o, gross);
        return t;
    }

    static double returned(ReplacementServer s, Predicate<String> day) {
        double t = 0;
        for (JsonObject r : objects(s, "returns")) if (day.test(day(r, "publishedtime"))) t += num(r, "total_money");
        return t;
    }

    /** Change in percent against the same span a week before. */
    static String rate(double now, double before) {
        return String.format("%.1f", before == 0 ? (now > 0 ? 100 : 0) : (now - before) * 100 / before);
    }

    /** Open credits (money still owed), newest (highest id) first. */
    static List<JsonObject> openCredits(ReplacementServer s, String user) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject c : objects(s, "credits")) {
            if (num(c, "money") > 0 && (empty(user) || user.equals(str(c, "user_id")))) l.add(c);
        }
        l.sort(Comparator.comparing((JsonObject c) -> Integer.parseInt(str(c, "id"))).reversed());
        return l;
    }

    /** The page of rows older (lower id) than the cursor id; "" = the newest. */
    static List<JsonObject> after(List<JsonObject> l, String cursor) {
        l.sort(Comparator.comparing((JsonObject r) -> Integer.parseInt(str(r, "id"))).reversed());
        if (!empty(cursor)) l.removeIf(r -> Integer.parseInt(str(r, "id")) >= Integer.parseInt(cursor));
        return l.subList(0, Math.min(PAGE, l.size()));
    }

    // ---- dashboard

    private String dashboard(ReplacementServer s, String boss) {
        if (!isBoss(s, boss)) return res(0, null).toString();
        LocalDate today = LocalDate.now();
        String t = today.toString(), y = today.minusDays(1).toString(), month = t.substring(0, 7);
        JsonObject c = new JsonObject();
        double incomeToday = sales(s, in(t), true), saleToday = sales(s, in(t), false);
        c.addProperty("income_today", money(incomeToday));
        c.addProperty("income_month", money(sales(s, in(month), true)));
        c.addProperty("income_rate", rate(incomeToday, sales(s, in(today.minusDays(7).toString()), true)));
        c.addProperty("sale_today", money(saleToday));
        c.addProperty("sale_month", money(sales(s, in(month), false)));
        c.addProperty("sale_rate", rate(saleToday, sales(s, in(today.minusDays(7).toString()), false)));
        double before = 0, open = 0;
        for (JsonObject cr : openCredits(s, null)) {
            open += num(cr, "money");
            if (day(cr, "publishedtime").compareTo(t) < 0) before += num(cr, "money");
        }
        c.addProperty("credit_yesterday", money(before));
        c.addProperty("credit_chazhi", money(num(s.data.getAsJsonObject("company"), "credit_limit") - open));
        double returnYesterday = returned(s, in(y));
        c.addProperty("return_yesterday", money(returnYesterday));
        c.addProperty("return_month", money(returned(s, in(month))));
        c.addProperty("return_rate", rate(returnYesterday, returned(s, in(today.minusDays(8).toString()))));
        JsonObject m = newReport(s, "reports", "month"), w = newReport(s, "reports", "week"), jp = newReport(s, "jp_reports", null);
        c.addProperty("is_k", m == null ? "1" : "0");
        c.addProperty("createdt_yuebao", m == null ? "" : str(m, "publishedtime"));
        c.addProperty("zhoubao_is_k", w == null ? "1" : "0");
        c.addProperty("createdt_zhoubao", w == null ? "" : str(w, "publishedtime"));
        int jpNew = 0;
        for (JsonObject r : objects(s, "jp_reports")) if (!"1".equals(str(r, "is_k"))) jpNew++;
        c.addProperty("jingpin", String.valueOf(jpNew));
        c.addProperty("jp_time", jp == null ? "" : str(jp, "publishedtime"));
        c.addProperty("jp_start", jp == null ? "" : String.valueOf(seconds(str(jp, "start"))));
        c.addProperty("jp_end", jp == null ? "" : String.valueOf(seconds(str(jp, "end"))));
        c.addProperty("sales_count", String.valueOf(reports(s, t).size()));
        return res(1, c).toString();
    }

    /** The newest report not yet seen (is_k "0"), of the kind when given. */
    static JsonObject newReport(ReplacementServer s, String table, String kind) {
        JsonObject newest = null;
        for (JsonObject r : objects(s, table)) {
            if ((kind == null || kind.equals(str(r, "kind"))) && !"1".equals(str(r, "is_k"))
                    && (newest == null || num(r, "publishedtime") > num(newest, "publishedtime"))) newest = r;
        }
        return newest;
    }

    private JsonArray blacklist(ReplacementServer s) {
        JsonArray a = new JsonArray();
        LocalDate today = LocalDate.now();
        for (JsonObject c : openCredits(s, null)) {
            long days = ChronoUnit.DAYS.between(LocalDate.parse(day(c, "publishedtime")), today);
            if (days <= CREDIT_DAYS) continue;
            JsonObject shop = s.find("shops", "id", str(c, "shop_id"));
            JsonObject r = new JsonObject();
            r.addProperty("shop_id", str(c, "shop_id"));
            r.addProperty("order_id", str(c, "order_id"));
            r.addProperty("money", money(num(c, "money")));
            r.addProperty("publishedtime_format", day(c, "publishedtime"));
            for (String k : new String[]{"s_name", "province", "city", "district", "s_address"}) r.addProperty(k, str(shop, k));
            r.addProperty("u_truename", s.userName(str(c, "user_id")));
            r.addProperty("days", String.valueOf(days));
            a.add(r);
        }
        return a;
    }

    private String ad(ReplacementServer s, String database) {
        JsonObject ad = null;
        for (JsonObject a : objects(s, "ads")) if (str(a, "database_id").equals(database)) ad = a;
        if (ad == null) return res(0, null).toString();
        JsonObject info = new JsonObject();
        for (String k : new String[]{"id", "title", "img", "publishedtime", "website"}) info.addProperty(k, str(ad, k));
        return res(1, info).toString();
    }

    // ---- sales and gross profit

    /** One row per salesman with orders in the period, best first. */
    private String byUser(ReplacementServer s, String period, boolean gross) {
        Map<String, double[]> per = new LinkedHashMap<String, double[]>();
        double sum = 0;
        for (JsonObject o : orders(s, in(period(period)), null)) {
            double[] a = per.computeIfAbsent(str(o, "user_id"), k -> new double[3]);
            double t = total(s, o, gross);
            a[0]++;
            a[1] += t;
            a[2] += free(s, o, gross ? "pro_buys" : "o_money");
            sum += t;
        }
        JsonArray data = new JsonArray();
        per.entrySet().stream().sorted((x, y) -> Double.compare(y.getValue()[1], x.getValue()[1])).forEach(e -> {
            JsonObject r = new JsonObject();
            r.addProperty("id", e.getKey());
            r.addProperty("u_truename", s.userName(e.getKey()));
            r.addProperty("order_count", (int) e.getValue()[0]);
            r.addProperty(gross ? "gross_money" : "total_money", money(e.getValue()[1]));
            r.addProperty("cxp_money", money(e.getValue()[2]));
            data.add(r);
        });
        JsonObject reply = list(data);
        reply.addProperty("res", 1);
        reply.addProperty(gross ? "gross_money" : "today_money", money(sum));
        return reply.toString();
    }

    private String userOrders(ReplacementServer s, String user, String period) {
        JsonArray data = new JsonArray();
        double sum = 0;
        for (JsonObject o : orders(s, in(period(period)), user)) {
            double t = total(s, o, false);
            JsonObject r = new JsonObject();
            r.addProperty("order_id", str(o, "orderid"));
            r.addProperty("s_name", shopName(s, str(o, "shop_id")));
            r.addProperty("total", money(t));
            r.addProperty("time", str(o, "createdt"));
            r.addProperty("o_type", Integer.parseInt(str(o, "o_status")));
            r.addProperty("yd", money(OrderArea.paid(o)));
            data.add(r);
            sum += t;
        }
        JsonObject reply = list(data);
        reply.addProperty("res", 1);
        reply.addProperty("user_money", money(sum));
        return reply.toString();
    }

    /** One row per product sold in the period (of one salesman when given), in product order. */
    private String byProduct(ReplacementServer s, String period, String user, boolean gross) {
        List<JsonObject> orders = orders(s, in(period(period)), user);
        JsonArray data = new JsonArray(), cxp = new JsonArray();
        double sum = 0;
        for (JsonObject pro : objects(s, "products")) {
            String id = str(pro, "id");
            double n = 0, sold = 0, margin = 0, given = 0;
            for (JsonObject o : orders) {
                for (JsonElement e : lines(o, "lines")) {
                    JsonObject l = e.getAsJsonObject();
                    if (!id.equals(str(l, "pro_id"))) continue;
                    n += num(l, "num");
                    sold += line(s, l, false);
                    margin += line(s, l, true);
                }
                for (JsonElement e : lines(o, "free")) {
                    if (id.equals(str(e.getAsJsonObject(), "pro_id"))) given += num(e.getAsJsonObject(), "num");
                }
            }
            if (n > 0) {
                JsonObject r = new JsonObject();
                r.addProperty("pro_name", str(pro, "pro_name"));
                r.addProperty("pro_spec", str(pro, "pro_spec"));
                r.addProperty("b_name", str(pro, "b_name"));
                r.addProperty("total_num", String.valueOf((long) n));
                r.addProperty("total_money", round(sold));
                if (gross) r.addProperty("total_gross_money", round(margin));
                data.add(r);
                sum += gross ? margin : sold;
            }
            if (gross && given > 0) {
                JsonObject r = new JsonObject();
                r.addProperty("pro_name", str(pro, "pro_name"));
                r.addProperty("pro_spec", str(pro, "pro_spec"));
                r.addProperty("cuxiao_num", String.valueOf((long) given));
                r.addProperty("o_money", round(given * num(pro, "pro_buys")));
                cxp.add(r);
            }
        }
        JsonObject reply = list(data);
        reply.addProperty("res", 1);
        reply.addProperty(gross ? "gross_money" : "today_money", money(sum));
        if (gross) reply.add("cxp", cxp);
        return reply.toString();
    }

    /** Giveaways per product in the period (of one salesman when given), valued at the sale price. */
    private String freeByProduct(ReplacementServer s, String period, String user) {
        List<JsonObject> orders = orders(s, in(period(period)), user);
        JsonArray data = new JsonArray();
        double sum = 0;
        for (JsonObject pro : objects(s, "products")) {
            double given = 0;
            for (JsonObject o : orders) {
                for (JsonElement e : lines(o, "free")) {
                    if (str(pro, "id").equals(str(e.getAsJsonObject(), "pro_id"))) given += num(e.getAsJsonObject(), "num");
                }
            }
            if (given == 0) continue;
            JsonObject r = new JsonObject();
            r.addProperty("product_name", str(pro, "pro_name"));
            r.addProperty("cuxiao_num", String.valueOf((long) given));
            r.addProperty("total_money", money(given * num(pro, "o_money")));
            data.add(r);
            sum += given * num(pro, "o_money");
        }
        JsonObject reply = list(data);
        reply.addProperty("res", 1);
        reply.addProperty("today_money", money(sum));
        return reply.toString();
    }

    // ---- salesmen and credit

    private String salesmen(ReplacementServer s) {
        JsonArray data = new JsonArray();
        for (JsonObject u : objects(s, "users")) {
            if (!"salesman".equals(str(u, "role")) || (u.has("disabled") && u.get("disabled").getAsBoolean())) continue;
            JsonObject r = new JsonObject();
            r.addProperty("id", str(u, "id"));
            r.addProperty("u_truename", str(u, "u_truename"));
            data.add(r);
        }
        return res(1, list(data)).toString();
    }

    private String credits(ReplacementServer s, String cursor) {
        JsonArray data = new JsonArray();
        for (JsonObject c : after(openCredits(s, null), cursor)) {
            JsonObject r = new JsonObject();
            r.addProperty("id", str(c, "id"));
            r.addProperty("publishedtime", day(c, "publishedtime"));
            r.addProperty("s_name", shopName(s, str(c, "shop_id")));
            r.addProperty("u_truename", s.userName(str(c, "user_id")));
            r.addProperty("money", money(num(c, "money")));
            data.add(r);
        }
        return res(1, list(data)).toString();
    }

    private String userCredits(ReplacementServer s, String user, String page) {
        List<JsonObject> open = openCredits(s, user);
        double max = 0, sum = 0;
        for (JsonObject c : open) {
            max = Math.max(max, num(c, "money"));
            sum += num(c, "money");
        }
        int from = (Math.max(1, empty(page) ? 1 : Integer.parseInt(page)) - 1) * PAGE;
        JsonArray data = new JsonArray();
        for (JsonObject c : open.subList(Math.min(from, open.size()), Math.min(from + PAGE, open.size()))) {
            JsonObject r = new JsonObject();
            r.addProperty("order_id", str(c, "order_id"));
            r.addProperty("s_name", shopName(s, str(c, "shop_id")));
            r.addProperty("money", money(num(c, "money")));
            data.add(r);
        }
        JsonObject reply = list(data);
        reply.addProperty("res", 1);
        reply.addProperty("max_money", money(max));
        reply.addProperty("sum_money", money(sum));
        return reply.toString();
    }

    // ---- returns

    private String returns(ReplacementServer s, String cursor) {
        JsonArray data = new JsonArray();
        for (JsonObject r : after(objects(s, "returns"), cursor)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(r, "id"));
            o.addProperty("publishedtime", day(r, "publishedtime"));
            o.addProperty("total_money", money(num(r, "total_money")));
            o.addProperty("shop_id", str(r, "shop_id"));
            o.addProperty("s_name", shopName(s, str(r, "shop_id")));
            o.addProperty("u_truename", s.userName(str(r, "user_id")));
            data.add(o);
        }
        return res(1, list(data)).toString();
    }

    private String returnDetail(ReplacementServer s, String id) {
        JsonObject r = null;
        for (JsonObject o : objects(s, "returns")) if (str(o, "id").equals(id)) r = o;
        if (r == null) return res(0, null).toString();
        JsonArray data = new JsonArray();
        for (JsonElement e : lines(r, "lines")) {
            JsonObject l = e.getAsJsonObject(), pro = s.find("products", "id", str(l, "pro_id"));
            JsonObject o = new JsonObject();
            o.addProperty("pro_name", str(pro, "pro_name"));
            o.addProperty("pro_spec", str(pro, "pro_spec"));
            o.addProperty("pro_num", str(l, "num") + str(l, "unit"));
            data.add(o);
        }
        return res(1, list(data)).toString();
    }

    // ---- sales reports

    /** Shop sales reports (rows sharing shop, salesman and time), newest first, of a day/month when given. */
    static List<List<JsonObject>> reports(ReplacementServer s, String period) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<String, List<JsonObject>>();
        List<JsonObject> all = objects(s, "sales_reports");
        all.sort(Comparator.comparing((JsonObject r) -> str(r, "publishedtime")).reversed());
        for (JsonObject r : all) {
            if (!empty(period) && !str(r, "publishedtime").startsWith(period)) continue;
            groups.computeIfAbsent(str(r, "shop_id") + "/" + str(r, "user_id") + "/" + str(r, "publishedtime"),
                    k -> new ArrayList<JsonObject>()).add(r);
        }
        return new ArrayList<List<JsonObject>>(groups.values());
    }

    private String salesReports(ReplacementServer s, String time, String page) {
        List<List<JsonObject>> all = reports(s, time);
        int from = (Math.max(1, empty(page) ? 1 : Integer.parseInt(page)) - 1) * PAGE;
        if (from >= all.size()) return res(0, null).toString();
        JsonArray data = new JsonArray();
        for (List<JsonObject> g : all.subList(from, Math.min(from + PAGE, all.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("s_name", shopName(s, str(g.get(0), "shop_id")));
            o.addProperty("u_truename", s.userName(str(g.get(0), "user_id")));
            JsonArray pros = new JsonArray();
            for (JsonObject r : g) {
                JsonObject pro = s.find("products", "id", str(r, "pro_id"));
                JsonObject l = new JsonObject();
                l.addProperty("pro_name", str(pro, "pro_name"));
                l.addProperty("pro_spec", str(pro, "pro_spec"));
                l.addProperty("price", str(pro, "o_money"));
                l.addProperty("num", (long) num(r, "num") + "箱" + (long) num(r, "num2") + "袋(盒)");
                pros.add(l);
            }
            o.add("pro_sales", pros);
            data.add(o);
        }
        JsonObject reply = list(data);
        reply.addProperty("res", 1);
        return reply.toString();
    }

    // ---- reports

    static long seconds(String day) {
        return LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static LocalDate date(String seconds) {
        return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private String reportList(ReplacementServer s, String kind) {
        List<JsonObject> all = objects(s, "reports");
        all.removeIf(r -> !kind.equals(str(r, "kind")));
        all.sort(Comparator.comparing((JsonObject r) -> num(r, "publishedtime")).reversed());
        if (all.isEmpty()) return res(0, null).toString();
        JsonArray data = new JsonArray();
        for (JsonObject r : all) {
            JsonObject o = new JsonObject();
            o.addProperty("is_k", str(r, "is_k"));
            o.addProperty("publishedtime", str(r, "publishedtime"));
            data.add(o);
        }
        return res(1, list(data)).toString();
    }

    private String jpList(ReplacementServer s) {
        List<JsonObject> all = objects(s, "jp_reports");
        all.sort(Comparator.comparing((JsonObject r) -> num(r, "publishedtime")).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject r : all) {
            JsonObject o = new JsonObject();
            o.addProperty("publishedtime", str(r, "publishedtime"));
            o.addProperty("start", str(r, "start"));
            o.addProperty("start_time", String.valueOf(seconds(str(r, "start"))));
            o.addProperty("end", str(r, "end"));
            o.addProperty("end_time", String.valueOf(seconds(str(r, "end"))));
            data.add(o);
        }
        return res(1, list(data)).toString();
    }

    /** Marks the report published at that time as seen. */
    static void seen(ReplacementServer s, String table, String kind, String time) {
        for (JsonObject r : objects(s, table)) {
            if ((kind == null || kind.equals(str(r, "kind"))) && str(r, "publishedtime").equals(time)) r.addProperty("is_k", "1");
        }
    }

    private String monthPage(ReplacementServer s, String time) {
        seen(s, "reports", "month", time);
        String month = date(time).toString().substring(0, 7);
        return page(month + " 月报", summary(s, in(month)));
    }

    private String weekPage(ReplacementServer s, String time) {
        seen(s, "reports", "week", time);
        LocalDate end = date(time);
        String from = end.minusDays(6).toString();
        return page(from + " 至 " + end + " 周报", summary(s, between(from, end.toString())));
    }

    /** Sales, gross profit, new credit and returns per salesman over the days. */
    private String summary(ReplacementServer s, Predicate<String> day) {
        StringBuilder b = new StringBuilder("<table><tr><th>业务员</th><th>订单</th><th>销售额</th><th>毛利</th><th>赊账</th><th>退货</th></tr>");
        double[] all = new double[5];
        for (JsonObject u : objects(s, "users")) {
            if (!"salesman".equals(str(u, "role"))) continue;
            String id = str(u, "id");
            double[] a = new double[5];
            for (JsonObject o : orders(s, day, id)) {
                a[0]++;
                a[1] += total(s, o, false);
                a[2] += total(s, o, true);
            }
            for (JsonObject c : objects(s, "credits")) if (id.equals(str(c, "user_id")) && day.test(day(c, "publishedtime"))) a[3] += num(c, "total");
            for (JsonObject r : objects(s, "returns")) if (id.equals(str(r, "user_id")) && day.test(day(r, "publishedtime"))) a[4] += num(r, "total_money");
            for (int i = 0; i < 5; i++) all[i] += a[i];
            b.append(row(str(u, "u_truename"), a));
        }
        return b.append(row("合计", all)).append("</table>").toString();
    }

    static String row(String name, double[] a) {
        return "<tr><td>" + name + "</td><td>" + (long) a[0] + "</td><td>" + money(a[1]) + "</td><td>" + money(a[2])
                + "</td><td>" + money(a[3]) + "</td><td>" + money(a[4]) + "</td></tr>";
    }

    /** Competitor report: the gathered shelf data per item between the start and end days. */
    private String jpPage(ReplacementServer s, String time, String start, String end) {
        seen(s, "jp_reports", null, time);
        String from = date(start).toString(), to = date(end).toString();
        StringBuilder b = new StringBuilder("<table><tr><th>品名</th><th>规格</th><th>店数</th><th>进价</th><th>售价</th><th>销量</th><th>库存</th></tr>");
        for (JsonObject item : objects(s, "gather_items")) {
            double[] a = new double[5];
            for (JsonObject g : objects(s, "gathers")) {
                if (!str(item, "id").equals(str(g, "xinxi_id")) || !between(from, to).test(day(g, "publishedtime"))) continue;
                a[0]++;
                a[1] += num(g, "pro_buys");
                a[2] += num(g, "pro_price");
                a[3] += num(g, "today_sales");
                a[4] += num(g, "stock");
            }
            if (a[0] == 0) continue;
            b.append("<tr><td>").append(str(item, "pro_name")).append("</td><td>").append(str(item, "spec")).append("</td><td>")
                    .append((long) a[0]).append("</td><td>").append(money(a[1] / a[0])).append("</td><td>")
                    .append(money(a[2] / a[0])).append("</td><td>").append((long) a[3]).append("</td><td>")
                    .append((long) a[4]).append("</td></tr>");
        }
        return page(from + " 至 " + to + " 竞品报告", b.append("</table>").toString());
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    // ---- vendor service

    private String feedback(ReplacementServer s, Map<String, String> p) {
        if (empty(p.get("title")) || empty(p.get("con"))) return res(0, null).toString();
        JsonObject f = new JsonObject();
        f.addProperty("id", s.nextId("feedback"));
        for (String k : new String[]{"user_id", "database_id", "title", "con"}) f.addProperty(k, p.get(k));
        f.addProperty("publishedtime", ReplacementServer.now());
        s.table("feedback").add(f);
        return res(1, null).toString();
    }
}
