/*
 * Runs the boss's shop map end to end against the test server. Each test edits the server's
 * tables, logs in as the boss, opens the map from his home and waits until its banners show.
 * Markers are read from the map's OverLayout overlays, the first for shops and the last for
 * salesmen, and a marker's colour is the drawable resource it was built from. Search picks a shop
 * through the search box's suggestions and returns the shop popup. From that popup the tests call
 * the shop, step through markers, or open the assignment and last-order screens. Results from
 * child screens are handed back to the map by hand. Two tests post to the server directly to check
 * the data behind the screens.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sm.baidu.OverLayout;
import com.sm.ssd.ui.BossMainActivity;
import com.sm.ssd.ui.BossOrderHistoryActivity;
import com.sm.ssd.ui.BossRecommendsActivity;
import com.sm.ssd.ui.BossShopAllotActivity;
import com.sm.ssd.ui.BossShopListActivity;
import com.sm.ssd.ui.BossShopsActivity;
import com.sm.ssd.ui.BossSliderdownActivity;
import com.sm.ssd.ui.Vars;
import com.sm.ssd.ui.ZRQY2Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;


/** The boss's shop map: shops by status, search, list, call, recommended, declining and unassigned shops, last orders, salesmen's positions. */
public class BossShopsTest extends BossShopsBase {

    /** Opens the shop map from the boss's home and waits for its shops and banners. */
    private BossShopsActivity shops() throws Exception {
        BossShopsActivity.ywyPosDatas = null;  // static: the app starts without it
        BossMainActivity home = boss();
        home.findViewById(R.id.iv_all_shops).performClick();
        BossShopsActivity map = next(home, BossShopsActivity.class);
        // until keeps the clock running while it polls. The declining-shops banner turning visible
        // is taken as the map having loaded.
        until(() -> map.findViewById(R.id.pnl_xiahua).getVisibility() == View.VISIBLE);
        return map;
    }

    /** The markers of the map's first (shops) or last (salesmen) overlay. */
    private static List<OverlayItem> markers(BossShopsActivity map, boolean salesmen) {
        List<OverLayout> layers = new ArrayList<OverLayout>();
        for (Object o : ((MapView) map.findViewById(R.id.bmapView)).getOverlays()) {
            if (o instanceof OverLayout) layers.add((OverLayout) o);
        }
        // Overlays of other types are skipped. With only one OverLayout, both choices return the
        // same layer's items.
        return layers.get(salesmen ? layers.size() - 1 : 0).getAllItem();
    }

    private static int colour(OverlayItem item) throws Exception {
        // The marker drawable is a private field of OverlayItem, so it is read by reflection.
        // Robolectric's shadow then reports the resource id the drawable was created from.
        Field f = OverlayItem.class.getDeclaredField("marker");
        f.setAccessible(true);
        return shadowOf((Drawable) f.get(item)).getCreatedFromResId();
    }

    /** Picks the shop from the search box's suggestions, as the user does; returns the shop popup. */
    private static View search(BossShopsActivity map, String name) throws Exception {
        AutoCompleteTextView box = map.findViewById(R.id.ed_search);
        box.setText(name);
        // The test waits until the suggestions narrow to exactly one shop, so position 0 is the
        // wanted one.
        waitFor(() -> box.getAdapter().getCount() == 1);
        box.showDropDown();
        View drop = popup();
        // Depending on how the dropdown is built, its content is the ListView itself or a
        // container holding it as the first child.
        shadowOf(drop instanceof ListView ? (ListView) drop : (ListView) ((ViewGroup) drop).getChildAt(0)).performItemClick(0);
        waitFor(() -> true);
        // After the tap, the newest popup is the shop's own popup rather than the dropdown.
        return popup();
    }

    @Test
    public void mapShowsShopsByStatusSearchListAndCall() throws Exception {
        BossShopsActivity map = shops();
        List<OverlayItem> items = markers(map, false);
        assertEquals(4, items.size());
        // Colours follow each shop's status, in shop order: shop 1 red, shops 2 and 3 blue, shop 4
        // green.
        int[] colours = {R.drawable.gps_red, R.drawable.gps_blue, R.drawable.gps_blue, R.drawable.gps_green};
        for (int i = 0; i < 4; i++) assertEquals(colours[i], colour(items.get(i)));

        View pop = search(map, "花园超");
        assertEquals("花园超市", ((TextView) pop.findViewById(R.id.tv_shop_name)).getText().toString());
        // The index gives the shop's place among all four markers.
        assertEquals("2/4", ((TextView) pop.findViewById(R.id.tv_shop_index)).getText().toString());
        pop.findViewById(R.id.ib_shop_tel).performClick();
        // The call button starts a call intent straight to the shop's number, with no dialer step
        // in between.
        Intent call = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000006", call.getDataString());

        map.findViewById(R.id.tv_shoplist).performClick();
        BossShopListActivity list = next(map, BossShopListActivity.class);
        idle(1);
        assertEquals("您共有4家店铺", text(list, R.id.shop_num));
        ListView lv = list.findViewById(R.id.lv_shops);
        // Rows are sorted by distance from the current position, and each row shows that distance
        // in whole metres.
        String[] nearestFirst = {"金水便利店", "花园超市", "新开小卖部", "二七商行"};
        for (int i = 0; i < 4; i++) assertTrue(row(lv, i), row(lv, i).contains(nearestFirst[i]));
        assertTrue(row(lv, 0), row(lv, 0).matches(".*距离：\\d+米.*"));
        // Tapping the fourth row, 二七商行, makes shop 3 the current shop before the order history
        // opens.
        shadowOf(lv).performItemClick(3);
        next(list, BossOrderHistoryActivity.class);
        assertEquals("3", Vars.mThisShop.getId());
    }

    @Test
    public void searchAndNextGoByMarkerWhenAShopHasNone() throws Exception {
        server.find("shops", "id", "1").addProperty("s_status", "3");  // a state the map has no marker for
        BossShopsActivity map = shops();
        // Only shops with a marker take part, so 花园超市 becomes the first of three.
        assertEquals(3, markers(map, false).size());
        View pop = search(map, "花园超");
        assertEquals("花园超市", ((TextView) pop.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("1/3", ((TextView) pop.findViewById(R.id.tv_shop_index)).getText().toString());
        // After three taps on next the popup rests on 新开小卖部, the last of the three markers.
        for (int i = 0; i < 3; i++) pop.findViewById(R.id.ib_shop_next).performClick();
        assertEquals("新开小卖部", ((TextView) pop.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("3/3", ((TextView) pop.findViewById(R.id.tv_shop_index)).getText().toString());
    }

    @Test
    public void recommendedShopsAreAcceptedOnOpening() throws Exception {
        BossShopsActivity map = shops();
        assertEquals(View.VISIBLE, map.findViewById(R.id.pnl_tuijian).getVisibility());
        // The banner counts one recommended shop, 新开小卖部 (shop 4).
        assertEquals("1", text(map, R.id.tv_shopinfo_tuijian));
        map.findViewById(R.id.shopinfo_tuijian_receive).performClick();
        // The request is taken now so that its intent can be handed back to the map once the
        // recommendations screen closes.
        ShadowActivity.IntentForResult req = shadowOf(map).getNextStartedActivityForResult();
        BossRecommendsActivity rec = next(map, BossRecommendsActivity.class);
        // Opening the list is enough to accept: the server row's is_accept becomes 1 with no
        // further tap.
        waitFor(() -> "1".equals(server.find("shops", "id", "4").get("is_accept").getAsString()));
        assertTrue(row(rec.findViewById(R.id.lv_shops_tuijian), 0).contains("新开小卖部"));

        rec.findViewById(R.id.iv_common_back).performClick();
        // The closed screen's result code is passed to the map by hand. The map then reloads, and
        // the recommendations empty out.
        shadowOf(map).receiveResult(req.intent, shadowOf(rec).getResultCode(), null);
        until(() -> Vars.mRecommendShops.isEmpty());  // the map reloads its shops
        assertEquals(View.GONE, map.findViewById(R.id.pnl_tuijian).getVisibility());
    }

    /**
     * Adds one order per total to the shop, in consecutive months from the first, so the totals
     * run oldest to newest. Ids are t + shop + index, every order belongs to user 1, and lines and
     * giveaways are empty. The month is built as 0 + n, which holds for up to nine totals.
     */
    private void orders(String shopId, String... totals) {
        JsonArray orders = server.data.getAsJsonArray("orders");
        for (int i = 0; i < totals.length; i++) {
            JsonObject o = obj("orderid", "t" + shopId + i, "createdt", "2026-0" + (i + 1) + "-10 10:00:00", "user_id", "1",
                    "shop_id", shopId, "pay_money", totals[i]);
            o.add("lines", new JsonArray());
            o.add("free", new JsonArray());
            orders.add(o);
        }
    }

    @Test
    public void decliningShopsAreListed() throws Exception {
        // These are the only orders, so shop 1's 300 → 200 → 100, two falls in a row, is the one
        // decline counted.
        server.data.add("orders", new JsonArray());
        orders("1", "300", "200", "100");
        BossShopsActivity map = shops();
        assertEquals("1", text(map, R.id.shopinfo_xiahua));
        map.findViewById(R.id.shopinfo_xiahua_look).performClick();
        BossSliderdownActivity down = next(map, BossSliderdownActivity.class);
        waitFor(() -> true);
        // Each row shows the shop, its salesman and its address.
        assertEquals("金水便利店|张明|地址：郑州市金水区花园路10号", row(down.findViewById(R.id.lv_shops_down), 0));
    }

    @Test
    public void onlyTwoFallsInARowCountAsDeclining() throws Exception {
        server.data.add("orders", new JsonArray());
        orders("1", "100", "300", "200");  // one fall after a rise
        orders("2", "300", "200");         // only two orders
        orders("3", "500", "100", "300", "200", "150");  // the last three fall
        // The server is asked directly instead of through the screen. Only shop 3 qualifies, since
        // its last three orders are 300 → 200 → 150.
        JsonObject reply = post("business_slide_shop_list.php", "user_id=2");
        JsonArray rows = reply.getAsJsonObject("info").getAsJsonArray("data");
        assertEquals(1, rows.size());
        assertEquals("二七商行", rows.get(0).getAsJsonObject().get("s_name").getAsString());
        assertEquals("刘洋", rows.get(0).getAsJsonObject().get("u_truename").getAsString());
    }

    @Test
    public void assignsAnUnassignedShopToASalesman() throws Exception {
        BossShopsActivity map = shops();
        // 新开小卖部 is shop 4, which has no salesman. tv_info in its popup opens the assignment
        // screen.
        search(map, "新开").findViewById(R.id.tv_info).performClick();
        ShadowActivity.IntentForResult req = shadowOf(map).getNextStartedActivityForResult();
        BossShopAllotActivity allot = next(map, BossShopAllotActivity.class);
        assertEquals("店铺名称：新开小卖部", text(allot, R.id.tv_shop_name));
        allot.findViewById(R.id.tv_shop_direct).performClick();
        choose("刘洋");
        // The success toast comes first. A second of idle time then lets the screen finish, and
        // the shop now has salesman 4 and status 2.
        waitFor(() -> "分配业务员成功".equals(toast()));
        idle(1);
        assertTrue(allot.isFinishing());
        JsonObject shop = server.find("shops", "id", "4");
        assertEquals("4", shop.get("user_id").getAsString());
        assertEquals("2", shop.get("s_status").getAsString());

        shadowOf(map).receiveResult(req.intent, shadowOf(allot).getResultCode(), null);
        waitFor(() -> true);
        // With the result handed back, the map reloads and shop 4's marker, the last one, turns
        // from green to blue.
        assertEquals(R.drawable.gps_blue, colour(markers(map, false).get(3)));
    }

    @Test
    public void assignmentToADisabledSalesmanIsRefused() throws Exception {
        BossShopsActivity map = shops();
        search(map, "新开").findViewById(R.id.tv_info).performClick();
        BossShopAllotActivity allot = next(map, BossShopAllotActivity.class);
        allot.findViewById(R.id.tv_shop_direct).performClick();
        waitFor(() -> choiceDialog() != null);
        server.find("users", "id", "4").addProperty("disabled", true);  // disabled while the boss chooses
        choose("刘洋");
        // The server refuses the assignment. The screen stays open, and the shop keeps no salesman
        // and status 0.
        waitFor(() -> "分配业务员失败!".equals(toast()));
        assertFalse(allot.isFinishing());
        assertEquals("", server.find("shops", "id", "4").get("user_id").getAsString());
        assertEquals("0", server.find("shops", "id", "4").get("s_status").getAsString());
    }

    @Test
    public void lastOrderGiveawaysDisplayPhotosAndVisitTimes() throws Exception {
        JsonObject older = obj("orderid", "a1", "createdt", "2026-11-20 09:30:00", "shop_id", "1", "pay_money", "350");
        older.add("lines", JsonParser.parseString("[{\"pro_id\":\"2\",\"num\":\"5\",\"price\":\"34\"}]"));
        JsonObject last = obj("orderid", "a2", "createdt", "2026-12-16 09:00:00", "shop_id", "1", "pay_money", "456");
        last.add("lines", JsonParser.parseString("[{\"pro_id\":\"1\",\"num\":\"10\",\"price\":\"36\"},{\"pro_id\":\"3\",\"num\":\"2\",\"price\":\"48.0\"}]"));
        last.add("free", JsonParser.parseString("[{\"pro_id\":\"2\",\"num\":\"1\"}]"));
        // Rows are stored newest first. a2 is the later order and is the one shown as the last
        // order.
        table("orders", last, older);
        // The screen shows the visit on a2's day. The other visit comes a day later.
        table("visits", obj("user_id", "1", "shop_id", "1", "start", "2026-12-16 08:50", "end", "2026-12-16 09:10"),
                obj("user_id", "1", "shop_id", "1", "start", "2026-12-17 09:00", "end", "2026-12-17 09:20"));
        // Of the two photo uploads, only the later one is shown. It holds two photos under sort
        // ids 1 and 3, and its publish time becomes the last snap time.
        table("shop_photos", obj("shop_id", "1", "sort_ids", "2", "paths", "uploads/old.jpg", "publishedtime", "2026-12-01 09:00:00"),
                obj("shop_id", "1", "sort_ids", "1,3", "paths", "uploads/door.jpg,uploads/stack.jpg", "publishedtime", "2026-12-16 09:05:00"));
        // Only the later upload's files are written, as real PNG bytes, so the screen can decode
        // them.
        for (String f : new String[] {"door.jpg", "stack.jpg"}) {
            try (FileOutputStream o = new FileOutputStream(server.upload("uploads/" + f))) {
                o.write(png());
            }
        }
        BossShopsActivity map = shops();
        search(map, "金水便利").findViewById(R.id.tv_info).performClick();
        BossOrderHistoryActivity history = next(map, BossOrderHistoryActivity.class);
        // The wait ends once the photo panel has three children, and until keeps delayed messages
        // running meanwhile.
        until(() -> ((ViewGroup) history.findViewById(R.id.pnl_photos)).getChildCount() == 3);
        assertEquals("    业务员：张明", text(history, R.id.tv_ywy));
        assertEquals("订单编号：a2", text(history, R.id.tv_order_number));
        // The total comes from pay_money, 456, which matches a2's lines: 10 × 36 + 2 × 48 = 456.
        assertEquals("订单总金额 ￥456.00", text(history, R.id.tv_total));
        assertEquals("进店时间：2026-12-16 08:50", text(history, R.id.tv_time_enter));
        assertEquals("离店时间：2026-12-16 09:10", text(history, R.id.tv_time_left));
        ListView lines = history.findViewById(R.id.lv_hp_lasttime);
        // Prices print with two decimals whether they are stored as 36 or as 48.0.
        assertEquals("冰红茶|500ml*15|36.00|10", row(lines, 0));
        assertEquals("阿萨姆奶茶|500ml*15|48.00|2", row(lines, 1));
        assertEquals("绿茶|1", row(history.findViewById(R.id.lv_cxp_lasttime), 0));
        assertEquals("上次拍照时间：2026-12-16 09:05:00", text(history, R.id.tv_lastsnap_time));
        String shown = texts(history.findViewById(R.id.pnl_photos));
        // Labels come from the later upload's sort ids only, so the older upload's label is
        // absent.
        assertTrue(shown, shown.contains("门头") && shown.contains("堆头") && !shown.contains("货架"));
    }

    @Test
    public void aShopWithoutOrdersOrPhotosHasNoLastOrder() throws Exception {
        // Shop 4 has neither orders nor photos, and each of the three last-order requests answers
        // only res 0.
        assertEquals("{\"res\":0}", post("pre_order.php", "shop_id=4").toString());
        assertEquals("{\"res\":0}", post("pre_order_cxp.php", "shop_id=4").toString());
        assertEquals("{\"res\":0}", post("pre_camera.php", "shop_id=4").toString());
    }

    @Test
    public void salesmenPositionsAreShownAndRefreshedByPush() throws Exception {
        // User 1 has two positions, and the later one, at 34.7520, is the one expected on the map.
        // User 3's position is left out.
        table("positions", obj("user_id", "1", "jingdu", "113.6000", "weidu", "34.7000", "publishedtime", "2026-12-17 08:00:00"),
                obj("user_id", "1", "jingdu", "113.6290", "weidu", "34.7520", "publishedtime", "2026-12-17 10:30:00"),
                obj("user_id", "3", "jingdu", "113.6100", "weidu", "34.7100", "publishedtime", "2026-12-17 10:00:00"));
        BossShopsActivity map = shops();
        CheckBox show = map.findViewById(R.id.rb_position);
        show.performClick();
        // Ticking the box sends exactly one push to the listed salesmen's phones.
        waitFor(() -> pushes() == 1);
        List<OverlayItem> men = markers(map, true);
        assertEquals(1, men.size());  // 王强 is disabled, 刘洋 never reported
        assertEquals("13000000001", men.get(0).getTitle());
        // 34.7520 degrees is 34752000 in millionths, and the delta of 2 allows for rounding in
        // that conversion.
        assertEquals(34752000, men.get(0).getPoint().getLatitudeE6(), 2);

        // The push asks every listed salesman's phone (alias = phone) for a fix.
        JsonObject ask = server.data.getAsJsonArray("pushes").get(0).getAsJsonObject();
        assertEquals("[\"13000000001\"]", ask.getAsJsonObject("audience").get("alias").toString());
        String request = ask.getAsJsonObject("message").get("msg_content").getAsString();
        // The request carries the boss's phone as userId, and the answer's push is later addressed
        // to that alias.
        assertEquals("{\"id\":3,\"userId\":\"13000000002\"}", request);

        // The salesman's phone (this app, logged in as him) gets it and answers with its own fix.
        String fix = System.getProperty("ssd.location");
        System.setProperty("ssd.location", "34.7600,113.6400,20,0,郑州市,268,河南省郑州市金水区经三路20号");
        try {
            login("13000000001", ZRQY2Activity.class);
            // Logging in as the salesman lets the app receive the request and send its answer as
            // the second push.
            waitFor(() -> pushes() == 2);
        } finally {
            System.setProperty("ssd.location", fix);
        }
        JsonObject answer = server.data.getAsJsonArray("pushes").get(1).getAsJsonObject();
        assertEquals("[\"13000000002\"]", answer.getAsJsonObject("audience").get("alias").toString());

        // Back on the boss's phone the answer arrives and moves the salesman's marker.
        login("13000000002", BossMainActivity.class);
        // Logging in as the boss again delivers the answer. The list read earlier is checked in
        // place, so the existing marker must move to 34.7600 and 113.6400, in millionths.
        waitFor(() -> men.get(0).getPoint().getLatitudeE6() == 34760000);
        assertEquals(113640000, men.get(0).getPoint().getLongitudeE6());

        show.performClick();
        // Unticking the box removes every salesman marker.
        assertTrue(markers(map, true).isEmpty());
    }

    private int pushes() {
        // This reads zero until the first push creates the pushes array.
        return server.data.has("pushes") ? server.data.getAsJsonArray("pushes").size() : 0;
    }

    private static byte[] png() {
        // A 4 × 4 image compressed losslessly to PNG, small but decodable, serves as the photo
        // files.
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
