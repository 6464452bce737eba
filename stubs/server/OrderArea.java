// Replacement server endpoints for products, orders, today's orders, prepaid deposits, visit times and car stock.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static server.ReplacementServer.empty;
import static server.ReplacementServer.list;
import static server.ReplacementServer.res;
import static server.ReplacementServer.str;

class OrderArea implements ReplacementServer.Area {
    @Override
    public String route(ReplacementServer s, String name, Map<String, String> p) {
        switch (name) {
            case "product_list_two.php":
                return products(s, p.get("shop_id"));
            case "news_product_list.php":
                return newProducts(s);
            case "submit_order.php":
                return submitOrder(s, p);
            case "shop_balance.php":
                return balance(s, p);
            case "user_route_add.php":
                return routeAdd(s, p);
            case "today_order_tw.php":
                return todayOrders(s, p.get("user_id"), p.get("time"));
            case "today_order_info.php":
                return orderDetail(s, p.get("order_id"), "or", null);
            case "today_sk.php":
                return orderDetail(s, p.get("order_id"), "sk", "sk_money");
            case "today_yd.php":
                return orderDetail(s, p.get("order_id"), "yd", "con");
            case "checun_pro_list.php":
                return carStock(s, p.get("user_id"), false);
            case "checun_cxp_list.php":
                return carStock(s, p.get("user_id"), true);
            case "apply_list.php":
                return applyList(s, p.get("user_id"));
            case "apply_add.php":
                return applyAdd(s, p);
            default:
                return null;
        }
    }

    // ---- products

    /** Every product with the quantity this shop last bought of it ("num"), and the brands they group by. */
    private String products(ReplacementServer s, String shopId) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.rows("products")) {
            JsonObject pro = e.getAsJsonObject().deepCopy();
            pro.addProperty("shop_id", shopId);
            pro.addProperty("num", lastBought(s, shopId, str(pro, "id")));
            rows.add(pro);
        }
        JsonObject info = list(rows);
        info.add("brand", s.rows("brands"));
        return res(1, info).toString();
    }

    private String lastBought(ReplacementServer s, String shopId, String proId) {
        String num = "0", when = "";
        for (JsonElement e : s.rows("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!str(o, "shop_id").equals(shopId) || str(o, "createdt").compareTo(when) < 0) continue;
            for (JsonElement l : o.getAsJsonArray("lines")) {
                if (!str(l.getAsJsonObject(), "pro_id").equals(proId)) continue;
                num = str(l.getAsJsonObject(), "num");
                when = str(o, "createdt");
            }
        }
        return num;
    }

    private String newProducts(ReplacementServer s) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.rows("products")) {
            JsonObject pro = e.getAsJsonObject();
            if (!"1".equals(str(pro, "is_new"))) continue;
            JsonObject r = new JsonObject();
            for (String k : new String[]{"id", "pro_name", "pro_spec", "pro_buys", "pro_photo", "pro_profile", "c_name"}) {
                r.addProperty(k, str(pro, k));
            }
            r.addProperty("pro_price", str(pro, "o_money"));
            rows.add(r);
        }
        return rows.size() == 0 ? res(0, null).toString() : res(1, list(rows)).toString();
    }

    // ---- orders

    /**
     * Stores the order once per orderid (the retry queue may send it again). Refused: an unknown
     * shop, product or order type, lists that don't line up, a quantity below 1, a price under the product's
     * min_price. A credit order opens a credit for its unpaid part; an order paid from the prepaid
     * balance (o_type "false") takes pay_money off the shop's yzf_money.
     */
    private String submitOrder(ReplacementServer s, Map<String, String> p) {
        String orderId = p.get("orderid");
        if (empty(orderId)) return res(0, null).toString();
        if (s.find("orders", "orderid", orderId) != null) return res(1, null).toString();
        JsonObject shop = s.find("shops", "id", p.get("shop_id"));
        String[] ids = split(p.get("pro_id")), nums = split(p.get("num")), prices = split(p.get("pro_price"));
        String[] freeIds = split(p.get("cuxiao_id")), freeNums = split(p.get("cuxiao_num"));
        String status = p.get("o_status");
        if (shop == null || status == null || !status.matches("[123]") || ids.length == 0 || ids.length != nums.length
                || ids.length != prices.length || freeIds.length != freeNums.length) {
            return res(0, null).toString();
        }
        JsonArray lines = new JsonArray();
        for (int i = 0; i < ids.length; i++) {
            JsonObject pro = s.find("products", "id", ids[i]);
            Double price = number(prices[i]);
            if (pro == null || count(nums[i]) < 1 || price == null || price < orZero(str(pro, "min_price"))) {
                return res(0, null).toString();
            }
            JsonObject line = new JsonObject();
            line.addProperty("pro_id", ids[i]);
            line.addProperty("num", nums[i]);
            line.addProperty("price", money(price));
            lines.add(line);
        }
        JsonArray free = new JsonArray();
        for (int i = 0; i < freeIds.length; i++) {
            if (s.find("products", "id", freeIds[i]) == null || count(freeNums[i]) < 1) return res(0, null).toString();
            JsonObject line = new JsonObject();
            line.addProperty("pro_id", freeIds[i]);
            line.addProperty("num", freeNums[i]);
            free.add(line);
        }
        Double pay = number(p.get("pay_money"));
        if (pay == null) return res(0, null).toString();
        JsonObject o = new JsonObject();
        o.addProperty("orderid", orderId);
        o.addProperty("createdt", empty(p.get("createdt")) ? ReplacementServer.now() : p.get("createdt"));
        o.addProperty("user_id", p.get("user_id"));
        o.addProperty("shop_id", str(shop, "id"));
        o.addProperty("o_status", status);
        o.addProperty("yd_sort", "3".equals(status) ? p.get("yd_sort") : "");
        o.addProperty("sk_money", "2".equals(status) ? money(orZero(p.get("sk_money"))) : "0.00");
        o.addProperty("yd_money", "3".equals(status) ? money(orZero(p.get("yd_money"))) : "0.00");
        o.addProperty("o_type", p.get("o_type"));
        o.addProperty("pay_money", money(pay));
        o.addProperty("isset_cx", free.size() > 0 ? "1" : "0");
        o.add("lines", lines);
        o.add("free", free);
        s.table("orders").add(o);
        if ("2".equals(status) && orZero(p.get("sk_money")) > 0) {
            JsonObject c = new JsonObject();
            c.addProperty("id", s.nextId("credits"));
            c.addProperty("order_id", orderId);
            c.addProperty("shop_id", str(shop, "id"));
            c.addProperty("user_id", p.get("user_id"));
            c.addProperty("money", str(o, "sk_money"));
            c.addProperty("total", str(o, "sk_money"));
            c.addProperty("publishedtime", str(o, "createdt"));
            s.table("credits").add(c);
        }
        if ("false".equals(p.get("o_type"))) {
            shop.addProperty("yzf_money", money(orZero(str(shop, "yzf_money")) - pay));
        }
        shop.addProperty("s_status", "1");
        return res(1, null).toString();
    }

    /** The salesman's orders of one day (time "yyyy-MM-dd", today if not given), last stored first, by type. */
    private String todayOrders(ReplacementServer s, String userId, String day) {
        if (empty(day)) day = ReplacementServer.now().substring(0, 10);
        JsonArray order = new JsonArray(), sk = new JsonArray(), yd = new JsonArray();
        double sum = 0;
        JsonArray orders = s.rows("orders");
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i).getAsJsonObject();
            if (!str(o, "user_id").equals(userId) || !str(o, "createdt").startsWith(day)) continue;
            JsonObject shop = s.find("shops", "id", str(o, "shop_id"));
            JsonObject r = new JsonObject();
            r.addProperty("order_id", str(o, "orderid"));
            r.addProperty("s_name", shop == null ? "" : str(shop, "s_name"));
            r.addProperty("total", str(o, "pay_money"));
            String status = str(o, "o_status");
            if ("3".equals(status)) {
                r.addProperty("yd", money(paid(o)));
                yd.add(r);
            } else {
                ("2".equals(status) ? sk : order).add(r);
            }
            sum += orZero(str(o, "pay_money"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", String.valueOf(order.size() + sk.size() + yd.size()));
        out.addProperty("money", money(sum));
        out.add("order", order);
        out.add("sk", sk);
        out.add("yd", yd);
        return out.toString();
    }

    /** Amount paid on a pre-order: all (yd_sort 1), nothing (2), or the deposit = total - yd_money (3). */
    static double paid(JsonObject o) {
        double total = orZero(str(o, "pay_money"));
        switch (str(o, "yd_sort")) {
            case "1": return total;
            case "2": return 0;
            default: return total - orZero(str(o, "yd_money"));
        }
    }

    /**
     * One order as {pro_X (sk_sk for credit), cxp_X, shop_X}; extra adds the credit still owed
     * (sk_money) or the pre-order kind (con). An unknown order gets no reply (404).
     */
    private String orderDetail(ReplacementServer s, String orderId, String suffix, String extra) {
        JsonObject o = s.find("orders", "orderid", orderId);
        if (o == null) return null;
        JsonArray pros = new JsonArray(), cxps = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject pro = s.find("products", "id", str(l, "pro_id"));
            JsonObject r = new JsonObject();
            r.addProperty("pro_name", str(pro, "pro_name"));
            r.addProperty("pro_spec", str(pro, "pro_spec"));
            r.addProperty("num", str(l, "num"));
            r.addProperty("total_money", money(number(str(l, "price")) * count(str(l, "num"))));
            pros.add(r);
        }
        for (JsonElement e : o.getAsJsonArray("free")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject r = new JsonObject();
            r.addProperty("pro_name", str(s.find("products", "id", str(l, "pro_id")), "pro_name"));
            r.addProperty("cuxiao_num", str(l, "num"));
            cxps.add(r);
        }
        JsonObject shop = s.find("shops", "id", str(o, "shop_id"));
        JsonObject head = new JsonObject();
        head.addProperty("order_id", orderId);
        head.addProperty("s_name", str(shop, "s_name"));
        head.addProperty("time", str(o, "createdt"));
        head.addProperty("s_admin", str(shop, "s_admin"));
        head.addProperty("s_address", str(shop, "s_address"));
        head.addProperty("total", str(o, "pay_money"));
        if ("sk_money".equals(extra)) {
            JsonObject credit = s.find("credits", "order_id", orderId);
            head.addProperty("sk_money", credit == null ? str(o, "sk_money") : str(credit, "money"));
        } else if ("con".equals(extra)) {
            String sort = str(o, "yd_sort");
            head.addProperty("con", "1".equals(sort) ? "已全款" : "2".equals(sort) ? "未支付" : "已付定金");
        }
        JsonObject out = new JsonObject();
        out.add("sk".equals(suffix) ? "sk_sk" : "pro_" + suffix, pros);
        out.add("cxp_" + suffix, cxps);
        out.add("shop_" + suffix, head);
        return out.toString();
    }

    // ---- prepaid deposit and visit times

    private String balance(ReplacementServer s, Map<String, String> p) {
        JsonObject shop = s.find("shops", "id", p.get("shop_id"));
        Double money = number(p.get("money"));
        if (shop == null || money == null || money <= 0) return res(0, null).toString();
        shop.addProperty("yzf_money", money(orZero(str(shop, "yzf_money")) + money));
        JsonObject log = new JsonObject();
        log.addProperty("shop_id", str(shop, "id"));
        log.addProperty("money", money(money));
        log.addProperty("order_id", p.get("order_id") == null ? "" : p.get("order_id"));
        log.addProperty("publishedtime", ReplacementServer.now());
        s.table("balance_log").add(log);
        return res(1, null).toString();
    }

    private String routeAdd(ReplacementServer s, Map<String, String> p) {
        if (empty(p.get("user_id")) || s.find("shops", "id", p.get("shop_id")) == null || empty(p.get("start"))) {
            return res(0, null).toString();
        }
        JsonObject v = new JsonObject();
        for (String k : new String[]{"user_id", "shop_id", "start", "end"}) v.addProperty(k, p.get(k));
        s.table("visits").add(v);
        return res(1, null).toString();
    }

    // ---- car stock

    /** Goods on the salesman's car, promotional ones (cxp "1") or the others; res 0 when there are none. */
    private String carStock(ReplacementServer s, String userId, boolean cxp) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.rows("car_stock")) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "user_id").equals(userId) || "1".equals(str(c, "cxp")) != cxp) continue;
            JsonObject pro = s.find("products", "id", str(c, "pro_id"));
            if (pro == null) continue;
            JsonObject r = new JsonObject();
            r.addProperty("id", str(pro, "id"));
            r.addProperty("p_name", str(pro, "pro_name"));
            r.addProperty("p_price", str(pro, "o_money"));
            r.addProperty("p_spec", str(pro, "pro_spec"));
            r.addProperty("p_num", str(c, "p_num"));
            rows.add(r);
        }
        return rows.size() == 0 ? res(0, null).toString() : res(1, list(rows)).toString();
    }

    /** Products that can be asked for; pro_num is the quantity of the salesman's last request for it. */
    private String applyList(ReplacementServer s, String userId) {
        JsonArray pros = new JsonArray();
        for (JsonElement e : s.rows("products")) {
            JsonObject pro = e.getAsJsonObject();
            String last = "0";
            for (JsonElement a : s.rows("car_applies")) {
                if (!str(a.getAsJsonObject(), "user_id").equals(userId)) continue;
                for (JsonElement l : a.getAsJsonObject().getAsJsonArray("lines")) {
                    if (str(l.getAsJsonObject(), "pro_id").equals(str(pro, "id"))) last = str(l.getAsJsonObject(), "num");
                }
            }
            JsonObject r = new JsonObject();
            for (String k : new String[]{"id", "pro_name", "pro_spec", "b_name"}) r.addProperty(k, str(pro, k));
            r.addProperty("pro_num", last);
            pros.add(r);
        }
        JsonObject data = new JsonObject();
        data.add("pro", pros);
        JsonObject info = new JsonObject();
        info.add("data", data);
        return res(1, info).toString();
    }

    private String applyAdd(ReplacementServer s, Map<String, String> p) {
        String[] ids = split(p.get("pro")), nums = split(p.get("pro_num"));
        if (empty(p.get("user_id")) || ids.length == 0 || ids.length != nums.length) return res(0, null).toString();
        JsonArray lines = new JsonArray();
        for (int i = 0; i < ids.length; i++) {
            if (s.find("products", "id", ids[i]) == null || count(nums[i]) < 1) return res(0, null).toString();
            JsonObject l = new JsonObject();
            l.addProperty("pro_id", ids[i]);
            l.addProperty("num", nums[i]);
            lines.add(l);
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", s.nextId("car_applies"));
        a.addProperty("user_id", p.get("user_id"));
        a.addProperty("publishedtime", ReplacementServer.now());
        a.add("lines", lines);
        s.table("car_applies").add(a);
        return res(1, null).toString();
    }

    // ---- helpers

    private static String[] split(String list) {
        return empty(list) ? new String[0] : list.split(",", -1);
    }

    private static Double number(String v) {
        try {
            return Double.valueOf(v);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double orZero(String v) {
        Double d = number(v);
        return d == null ? 0 : d;
    }

    private static int count(String v) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

}
