/*
 * Runs each task of the visit board for shop 1: display photos (PMPZ), terminal info (ZDXXSJ and
 * its detail screen), sales volume (XLSB) and shop stock. It checks the rows the test server
 * stored and the board label turning DONE. task opens a task and backToBoard restarts the board.
 * The input helpers are enter, which finds a product or stock row in a TreeView and fills its
 * count dialog, and gather, which fills one detail screen. Photo submissions go through
 * ApiUpdateService, so runUploads must run before server rows are checked. The other tasks submit
 * directly, and the test waits for the screen to finish.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sm.bean.Product;
import com.sm.bean.ShopStock;
import com.sm.http.ApiUpdateService;
import com.sm.ssd.ui.PMPZActivity;
import com.sm.ssd.ui.ShopStockActivity;
import com.sm.ssd.ui.Vars;
import com.sm.ssd.ui.XLSBActivity;
import com.sm.ssd.ui.ZDXXSJActivity;
import com.sm.ssd.ui.ZDXXSJDetailsActivity;
import com.sm.treeview.TreeView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

/** The visit tasks on the board: display photos, terminal info, sales volume, shop stock. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitTasksTest extends VisitAppTest {
    /**
     * The board's text colour for a finished task, compared against getCurrentTextColor.
     */
    private static final int DONE = 0xff364d7d;

    @Test
    public void photographsTheDisplay() throws Exception {
        visit("1");
        PMPZActivity pmpz = task(R.id.btn_show, PMPZActivity.class).get();
        idle(200);
        GridView grid = pmpz.findViewById(R.id.gv_parts);
        // Shop 1's display has three photo slots.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Slots 0 and 2 are photographed. Each click starts the camera, takePhoto writes a JPEG
        // and returns OK, and the wait is for mPhotoSorts entry i to get a file path.
        for (int i : new int[]{0, 2}) {
            grid.performItemClick(null, i, i);
            takePhoto(pmpz);
            waitFor(() -> !TextUtils.isEmpty(SSDApplication.mPhotoSorts.get(i).getFilePath()));
        }
        ((EditText) pmpz.findViewById(R.id.pmpz_info)).setText("冰红茶堆头已摆好");
        pmpz.findViewById(R.id.tv_submit).performClick();
        runUploads();
        waitFor(pmpz::isFinishing);

        JsonObject set = last("shop_photos");
        assertEquals("1", set.get("shop_id").getAsString());
        assertEquals("1", set.get("user_id").getAsString());
        // In this data slot i carries sort id i+1, so slots 0 and 2 give "1,3".
        assertEquals("1,3", set.get("sort_ids").getAsString());
        assertEquals("冰红茶堆头已摆好", set.get("photo_con").getAsString());
        String[] paths = set.get("paths").getAsString().split(",");
        assertEquals(2, paths.length);
        for (String p : paths) {
            byte[] jpeg = Files.readAllBytes(server.upload(p).toPath());
            // Each uploaded file starts with the JPEG bytes FF D8.
            assertEquals((byte) 0xff, jpeg[0]);
            assertEquals((byte) 0xd8, jpeg[1]);
        }
        // The upload queue must be empty once the service has run.
        assertTrue(ApiUpdateService.actionQueryList.isEmpty());
        assertEquals(DONE, ((TextView) backToBoard().findViewById(R.id.tv_photo)).getCurrentTextColor());
    }

    @Test
    public void displayPhotosOutliveARotationAndTheCameraAndAFailedVisitRecordIsTold() throws Exception {
        // The visit record script fails from the start, so the submission ends in the footprint
        // failure toast and the screen stays open.
        server.failing.add("user_route_add.php");
        visit("1");
        ActivityController<PMPZActivity> c = task(R.id.btn_show, PMPZActivity.class);
        idle(200);
        waitFor(() -> ((GridView) c.get().findViewById(R.id.gv_parts)).getAdapter().getCount() == 3);
        // recreate simulates a rotation; the grid must reload its three slots.
        c.recreate();
        idle(200);
        GridView grid = c.get().findViewById(R.id.gv_parts);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 1, 1);
        // peek leaves the camera request in place. The activity is then recreated before the photo
        // returns, and takePhoto is given the request the old instance made.
        ShadowActivity.IntentForResult camera = shadowOf(c.get()).peekNextStartedActivityForResult();
        c.recreate();
        takePhoto(c.get(), camera);
        PMPZActivity pmpz = c.get();
        pmpz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // A volume key must not leave a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        pmpz.findViewById(R.id.tv_submit).performClick();
        runUploads();
        waitFor(() -> "足迹提交失败".equals(toast()));
        assertFalse(pmpz.isFinishing());
        // The photo set is still stored, with slot 1's sort id 2, although the visit record
        // failed.
        assertEquals("2", last("shop_photos").get("sort_ids").getAsString());
    }

    @Test
    public void gathersTerminalInfo() throws Exception {
        // Rows already present are counted, so only rows added by this test are checked.
        int before = table("gathers").size();
        visit("1");
        ActivityController<ZDXXSJActivity> c = task(R.id.btn_gather, ZDXXSJActivity.class);
        ZDXXSJActivity list = c.get();
        idle(200);
        ListView lv = list.findViewById(R.id.lv_goods_xxsj);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("店铺名称：金水便利店", text(list, R.id.tv_shop_name));
        // Values follow the ids array in gather, six per row; the last may be empty.
        String[][] typed = {{"30", "36", "12", "20", "12个月", ""}, {"40", "48", "5", "8", "9个月", "买十送一,限本月"}};
        for (int i = 0; i < typed.length; i++) {
            gather(c, i, typed[i]);
        }
        // Pause and resume refresh the list, so row 1 shows its finished text.
        c.pause().resume();
        assertEquals("已完成", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_gather)).getText().toString());
        list.findViewById(R.id.tv_xxsj_commit).performClick();
        waitFor(list::isFinishing);

        assertEquals("提交成功", toast());
        JsonArray rows = table("gathers");
        assertEquals(before + 2, rows.size());
        // The second new row is row 1's input: xinxi_id 2, and the comma in the promotion text is
        // stored as '#'.
        JsonObject r = rows.get(before + 1).getAsJsonObject();
        String[] keys = {"xinxi_id", "pro_buys", "pro_price", "today_sales", "stock", "hjq", "active", "shop_id", "user_id"};
        String[] values = {"2", "40", "48", "5", "8", "9个月", "买十送一#限本月", "1", "1"};
        for (int k = 0; k < keys.length; k++) assertEquals(values[k], r.get(keys[k]).getAsString());
        assertEquals(DONE, ((TextView) backToBoard().findViewById(R.id.tv_gather)).getCurrentTextColor());
    }

    /** Opens row i of the gathering list, types the values and confirms. */
    private static void gather(ActivityController<ZDXXSJActivity> c, int i, String[] values) throws Exception {
        // Builds row i's view fresh and taps its button; open then checks that the detail screen
        // was started.
        ListView lv = c.get().findViewById(R.id.lv_goods_xxsj);
        lv.getAdapter().getView(i, null, lv).findViewById(R.id.btn_gather).performClick();
        ZDXXSJDetailsActivity d = open(c.get(), ZDXXSJDetailsActivity.class).get();
        waitFor(() -> true);
        int[] ids = {R.id.ed_in_price, R.id.ed_sale_price, R.id.ed_sale_total, R.id.ed_stock, R.id.ed_bzq, R.id.ed_cxxq};
        for (int k = 0; k < ids.length; k++) ((EditText) d.findViewById(ids[k])).setText(values[k]);
        d.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> true);
        // If the detail is still open, its current toast goes into the failure message, so the
        // validation text shows.
        if (!d.isFinishing()) throw new AssertionError("not confirmed: " + toast());
    }

    @Test
    public void reportsSalesVolume() throws Exception {
        int before = table("sales_reports").size();
        visit("1");
        XLSBActivity x = task(R.id.btn_xlsb, XLSBActivity.class).get();
        TreeView tree = x.findViewById(R.id.product_list);
        waitFor(() -> tree.getExpandableListAdapter() != null);
        assertEquals("必推品", tree.getExpandableListAdapter().getGroup(0));
        enter(tree, "冰红茶", "5", "2");
        enter(tree, "老坛酸菜面", "3", "");
        // With the sales script failing, confirm gives the failure toast and stores nothing; after
        // clearing, the same confirm succeeds.
        server.failing.add("sales_info_add.php");
        x.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "提交失败，请重试".equals(toast()));
        assertEquals(before, table("sales_reports").size());
        server.failing.clear();
        x.findViewById(R.id.tv_confirm).performClick();
        waitFor(x::isFinishing);

        assertEquals("提交成功", toast());
        JsonArray rows = table("sales_reports");
        assertEquals(before + 2, rows.size());
        JsonObject a = rows.get(before).getAsJsonObject(), b = rows.get(before + 1).getAsJsonObject();
        // The first product is stored as pro_id 1 with counts 5 and 2; the noodles' empty second
        // count is stored as 0.
        assertEquals("1|1|1|5|2", row(a, "shop_id", "user_id", "pro_id", "num", "num2"));
        assertEquals("1|1|4|3|0", row(b, "shop_id", "user_id", "pro_id", "num", "num2"));
        assertEquals(DONE, ((TextView) backToBoard().findViewById(R.id.tv_xlsb)).getCurrentTextColor());
    }

    @Test
    public void recordsShopStock() throws Exception {
        int before = table("shop_stocks").size();
        visit("1");
        ShopStockActivity st = task(R.id.btn_shopstock, ShopStockActivity.class).get();
        TreeView tree = st.findViewById(R.id.product_list);
        waitFor(() -> tree.getExpandableListAdapter() != null);
        // Shop 1 has two stock groups.
        assertEquals(2, tree.getExpandableListAdapter().getGroupCount());
        enter(tree, "冰红茶/2026-11", "6", "");
        // An empty first count is stored as 0, as the row check below shows ("1|1|3|0|4").
        enter(tree, "老坛酸菜面/2026-11", "", "4");
        st.findViewById(R.id.xlsb_btn_confirm).performClick();
        waitFor(st::isFinishing);

        assertEquals("提交成功", toast());
        JsonArray rows = table("shop_stocks");
        assertEquals(before + 2, rows.size());
        assertEquals("1|1|2|6|0", row(rows.get(before).getAsJsonObject(), "shop_id", "user_id", "bp_id", "stock", "stock2"));
        assertEquals("1|1|3|0|4", row(rows.get(before + 1).getAsJsonObject(), "shop_id", "user_id", "bp_id", "stock", "stock2"));
    }

    @Test
    public void incompleteTasksAreNotSent() throws Exception {
        int stocks = table("shop_stocks").size(), gathers = table("gathers").size();
        visit("1");
        PMPZActivity pmpz = task(R.id.btn_show, PMPZActivity.class).get();
        idle(200);
        waitFor(() -> ((GridView) pmpz.findViewById(R.id.gv_parts)).getAdapter().getCount() == 3);
        // Submitting with no photo only gives the toast and queues nothing.
        pmpz.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> toast() != null);
        assertEquals("请至少拍摄一张照片，再进行提交!", toast());
        assertTrue(ApiUpdateService.actionQueryList.isEmpty());
        // The validation left the screen open, so it is finished here before the board is
        // restarted.
        pmpz.finish();

        backToBoard();
        ActivityController<ZDXXSJActivity> c = task(R.id.btn_gather, ZDXXSJActivity.class);
        idle(200);
        waitFor(() -> ((ListView) c.get().findViewById(R.id.lv_goods_xxsj)).getAdapter() != null);
        ListView lv = c.get().findViewById(R.id.lv_goods_xxsj);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_gather).performClick();
        ZDXXSJDetailsActivity d = open(c.get(), ZDXXSJDetailsActivity.class).get();
        waitFor(() -> true);
        ((EditText) d.findViewById(R.id.ed_in_price)).setText("30");
        d.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> true);
        assertEquals("除促销详情以外，所有项目不能为空!", toast());
        assertFalse(d.isFinishing());
        d.finish();
        // Only row 0 is gathered, so commit warns that products remain.
        gather(c, 0, new String[]{"30", "36", "12", "20", "12个月", ""});
        c.get().findViewById(R.id.tv_xxsj_commit).performClick();
        waitFor(() -> true);
        assertEquals("您还有未搜集的产品!", toast());
        // A row gathered as "0" counts as not gathered: with every row so, nothing is stored.
        gather(c, 1, new String[]{"0", "0", "0", "0", "0", ""});
        gather(c, 0, new String[]{"0", "0", "0", "0", "0", ""});
        c.get().findViewById(R.id.tv_xxsj_commit).performClick();
        // The commit fails with a toast, the screen stays, and the gather flag stays false.
        waitFor(() -> "收集信息提交失败!".equals(toast()));
        assertFalse(c.get().isFinishing());
        assertFalse(Vars.mTasksate.isGatherClear());
        c.get().finish();

        backToBoard();
        XLSBActivity x = task(R.id.btn_xlsb, XLSBActivity.class).get();
        waitFor(() -> ((TreeView) x.findViewById(R.id.product_list)).getExpandableListAdapter() != null);
        // A count of 0 counts as no entry.
        enter(x.findViewById(R.id.product_list), "绿茶", "0", "");
        x.findViewById(R.id.tv_confirm).performClick();
        // The toast is read without waiting, so this check runs synchronously on the click.
        assertEquals("您还没有录入销量", toast());
        x.finish();

        backToBoard();
        ShopStockActivity st = task(R.id.btn_shopstock, ShopStockActivity.class).get();
        waitFor(() -> ((TreeView) st.findViewById(R.id.product_list)).getExpandableListAdapter() != null);
        // Nothing has been entered, so after time to act the screen must still be open.
        st.findViewById(R.id.xlsb_btn_confirm).performClick();
        waitFor(() -> true);
        Thread.sleep(300);
        waitFor(() -> true);
        assertFalse(st.isFinishing());
        // Across all these attempts, no stock or gather row reached the server.
        assertEquals(stocks, table("shop_stocks").size());
        assertEquals(gathers, table("gathers").size());
    }

    /** Finds the row by its shown name (name, or name/month), taps it and types the two counts. */
    private static void enter(TreeView tree, String name, String num, String num2) {
        // Walks every group and child. Product children match on their name; any other child is
        // cast to ShopStock and matches on "name/month". The first match is expanded, tapped and
        // filled.
        ExpandableListAdapter a = tree.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                Object o = a.getChild(g, c);
                String shown = o instanceof Product ? ((Product) o).getName()
                        : ((ShopStock) o).getName() + "/" + ((ShopStock) o).getMonth();
                if (!shown.equals(name)) continue;
                // The group is expanded first so the child has a flat list position to click.
                tree.expandGroup(g);
                tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                Dialog d = ShadowDialog.getLatestDialog();
                // The dialog's name label must begin with the matched name.
                assertTrue(((TextView) d.findViewById(R.id.xlsb_input_name)).getText().toString().startsWith(name));
                ((EditText) d.findViewById(R.id.xlsb_input_num)).setText(num);
                ((EditText) d.findViewById(R.id.xlsb_input_num2)).setText(num2);
                d.findViewById(R.id.btn_ok).performClick();
                return;
            }
        }
        // No child matched the name.
        throw new AssertionError("no row " + name);
    }

    /**
     * Joins the values of the keys with '|' and no leading separator, e.g. "1", "1", "2" gives
     * "1|1|2".
     */
    private static String row(JsonObject o, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) sb.append(sb.length() == 0 ? "" : "|").append(o.get(k).getAsString());
        return sb.toString();
    }
}
