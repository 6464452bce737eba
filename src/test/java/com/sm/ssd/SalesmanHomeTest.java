/*
 * Exercises the salesman's home map with native graphics, so markers are really drawn and their
 * colours can be sampled. Each test logs in with home() from the base class. The first walks
 * through search, stepping through shops in the popup, zoom and the locate button. The others
 * cover a salesman without shops, dialing a shop, the offline map dialog and recording car stock.
 * menu() opens the head-photo popup and taps an item by position, so items 3 and 5 depend on the
 * menu's order. Tests that need another starting state change server.data before home().
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sm.ssd.ui.Vars;
import com.sm.ssd.ui.ZRQY2Activity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home map (job 6), calling a shop (8), the offline map (30) and recording the car stock (26). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalesmanHomeTest extends SalesmanAppTest {
    /**
     * Depth-first search for the first ListView in a view tree, used to reach the list inside the
     * search drop-down; returns null if there is none.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void homeMapShowsMyShopsToSearchStepLocateAndZoom() throws Exception {
        ZRQY2Activity home = home();
        assertTrue(((TextView) home.findViewById(R.id.iv_user_welcome)).getText().toString().startsWith("张明,欢迎回来!"));
        MapView map = home.findViewById(R.id.bmapView);
        // The map starts centred on FIX, not on a shop.
        assertTrue(same(FIX, map.getMapCenter()));
        // Overlay 0 holds one marker per shop of the salesman, two here.
        assertEquals(2, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());
        // SHOP1's marker must sample red and SHOP2's blue, read from the drawn bitmap.
        assertTrue(reddish(markerColour(map, SHOP1)));
        assertTrue(bluish(markerColour(map, SHOP2)));

        AutoCompleteTextView search = home.findViewById(R.id.ed_search);
        search.requestFocus();
        search.setText("花园超");
        waitFor(() -> search.getAdapter().getCount() == 1);
        // The drop-down may not open by itself here, so it is shown explicitly before its first
        // entry is tapped.
        if (!search.isPopupShowing()) search.showDropDown();
        shadowOf(listIn(popup().getContentView())).performItemClick(0);
        assertEquals("花园超市", popupText(R.id.tv_shop_name));
        assertEquals("郑州市金水区花园路30号", popupText(R.id.tv_shop_addr));
        // The index shows position over count. Picking the match centres the map on it, makes it
        // Vars.mThisShop and clears the search box.
        assertEquals("2/2", popupText(R.id.tv_shop_index));
        assertTrue(same(SHOP2, map.getMapCenter()));
        assertEquals("2", Vars.mThisShop.getId());
        assertEquals("", search.getText().toString());

        popup().getContentView().findViewById(R.id.ib_shop_last).performClick();
        assertEquals("金水便利店", popupText(R.id.tv_shop_name));
        assertEquals("1/2", popupText(R.id.tv_shop_index));
        // Stepping back from the first shop stays at 1/2 instead of wrapping round; two next steps
        // likewise stop at 2/2.
        popup().getContentView().findViewById(R.id.ib_shop_last).performClick();
        assertEquals("1/2", popupText(R.id.tv_shop_index));
        popup().getContentView().findViewById(R.id.ib_shop_next).performClick();
        popup().getContentView().findViewById(R.id.ib_shop_next).performClick();
        assertEquals("2/2", popupText(R.id.tv_shop_index));

        home.findViewById(R.id.zoom_in).performClick();
        // The level moves by one per tap: in once gives 16, then out twice gives 14.
        assertEquals(16f, map.getZoomLevel(), 0);
        home.findViewById(R.id.zoom_out).performClick();
        home.findViewById(R.id.zoom_out).performClick();
        assertEquals(14f, map.getZoomLevel(), 0);
        home.findViewById(R.id.tv_my_loc).performClick();
        // Locate re-centres on FIX, but not at once, hence the wait.
        waitFor(() -> same(FIX, map.getMapCenter()));
    }

    @Test
    public void salesmanWithoutShopsIsToldSo() throws Exception {
        // Reassigns all of user 1's shops to user 4 so the logged-in salesman has none.
        for (JsonElement e : server.data.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (shop.get("user_id").getAsString().equals("1")) shop.addProperty("user_id", "4");
        }
        ZRQY2Activity home = home();
        assertEquals("暂无商铺信息", toast());
        assertEquals(0, ((ItemizedOverlay<?>) ((MapView) home.findViewById(R.id.bmapView)).getOverlays().get(0)).size());
        home.findViewById(R.id.tv_shoplist).performClick();
        // With no shops the shop list button starts no screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void callAShopFromItsPopup() throws Exception {
        ZRQY2Activity home = home();
        MapView map = home.findViewById(R.id.bmapView);
        // The tap lands 5 px above the point, inside the marker whose bottom edge sits there; the
        // popup then names that shop and the map centres on it.
        tapMarker(map, SHOP1);
        assertEquals("金水便利店", popupText(R.id.tv_shop_name));
        assertTrue(same(SHOP1, map.getMapCenter()));
        popup().getContentView().findViewById(R.id.ib_shop_tel).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The phone button opens the dialer with the shop's number rather than calling it
        // directly.
        assertEquals("tel:13800000005", call.getDataString());
    }

    private static void menu(ZRQY2Activity home, int item) {
        home.findViewById(R.id.iv_user_headpoto).performClick();
        ListView list = popup().getContentView().findViewById(R.id.lv_menu);
        shadowOf(list).performItemClick(item);
    }

    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadTheOfflineCityMap() throws Exception {
        ZRQY2Activity home = home();
        // Item 5 of the menu opens the offline map dialog for the current city.
        menu(home, 5);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("郑州市", dialogText(d, R.id.off_map_city));
        assertEquals("未下载", dialogText(d, R.id.off_map_state));
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("开始下载离线地图.  郑州市", toast());
        // The button changes to "确定" once the download is done, so this marks the end of the
        // download.
        waitFor(() -> "确定".equals(dialogText(d, R.id.btn_ok)));
        assertEquals("最新", dialogText(d, R.id.off_map_state));
        assertEquals("郑州市地图下载成功!", toast());
        d.findViewById(R.id.btn_ok).performClick();
        // After the download the button closes the dialog; reopening it shows the city as already
        // downloaded.
        assertFalse(d.isShowing());

        menu(home, 5);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("已下载", dialogText(again, R.id.off_map_state));
        assertEquals("确定", dialogText(again, R.id.btn_ok));
    }

    private static JsonObject stock(String user, String pro, int num) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user);
        o.addProperty("pro_id", pro);
        o.addProperty("p_num", num);
        // p_num is seeded as a number and cxp as a string; the snapshot below holds both as
        // strings.
        o.addProperty("cxp", "0");
        return o;
    }

    @Test
    public void recordTodaysCarStock() throws Exception {
        // Without car_stock the first attempt finds no stock and must record no snapshot.
        server.data.remove("car_stock");
        ZRQY2Activity home = home();
        menu(home, 3);
        waitFor(() -> toast() != null);
        assertEquals("暂无车存!", toast());
        assertFalse(server.data.has("car_snapshots") && server.data.getAsJsonArray("car_snapshots").size() > 0);

        JsonArray stock = new JsonArray();
        stock.add(stock("1", "1", 5));
        // A zero quantity and another user's line are seeded to check that both are left out of
        // the snapshot.
        stock.add(stock("1", "2", 0));
        stock.add(stock("4", "3", 9));
        server.data.add("car_stock", stock);
        // Recording twice on the same day must succeed both times yet keep a single snapshot, as
        // the size check of 1 shows.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            menu(home, 3);
            waitFor(() -> toast() != null);
            assertEquals("车存记录成功!", toast());
        }
        JsonArray snaps = server.data.getAsJsonArray("car_snapshots");
        assertEquals(1, snaps.size());
        JsonObject snap = snaps.get(0).getAsJsonObject();
        assertEquals("1", snap.get("user_id").getAsString());
        // Only user 1's non-zero line remains, with its quantity stored as a string.
        assertEquals(JsonParser.parseString("[{\"pro_id\":\"1\",\"p_num\":\"5\",\"cxp\":\"0\"}]"), snap.get("lines"));
    }
}
