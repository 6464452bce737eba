/*
 * Drives the display-fee claim screens through Robolectric. Each test logs in, loads the
 * salesman's shops and opens the claims list, then opens a new-claim form with a shop picked from
 * its popup, fills it in and submits it. It then checks the record the test server stored and the
 * row the list shows once it reloads. claims() must run before form(), because form() presses the
 * list's add button and takes the activity that press started. rows() and claim() read rows
 * through the list adapter, past the pull-to-refresh header, so the list never needs to be laid
 * out.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sm.bean.Product;
import com.sm.ssd.ui.CLFYActivity;
import com.sm.ssd.ui.CLFYListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Display-fee claims (陈列费用申报) from the home menu. */
public class DisplayFeeTest extends VisitAppTest {

    /**
     * One cash claim end to end: the list holds one claim at first, a cash claim for the popup's
     * second shop is sent with the money 300, and after a reload that claim heads the two rows
     * with its money shown to two decimals.
     */
    @Test
    public void declaresADisplayFee() throws Exception {
        ActivityController<CLFYListActivity> list = claims();
        // getRefreshableView unwraps the inner ListView; its header and footer counts are the ones
        // rows() and claim() subtract.
        ListView lv = ((PullToRefreshListView) list.get().findViewById(R.id.lv_clfy)).getRefreshableView();
        // Rows arrive asynchronously, so the test polls until exactly one data row is listed.
        waitFor(() -> rows(lv) == 1);
        // The four fields are joined in the order claim() reads them: shop name, display name,
        // type, time.
        assertEquals("金水便利店|堆头|货物兑换|2026-12-16 11:00:00", claim(lv, 0));

        // Popup index 1 is the second shop, which the stored record below shows as shop_id 2.
        CLFYActivity form = form(list, 1);
        assertEquals("店主姓名：钱老板", text(form, R.id.tv_shop_bossname));
        form.findViewById(R.id.rb_paimian).performClick();
        ((EditText) form.findViewById(R.id.ed_money)).setText("300");
        form.findViewById(R.id.bt_commit).performClick();
        // Waiting for the form to finish makes the toast and stored-record checks below see the
        // completed submit.
        waitFor(form::isFinishing);
        assertEquals("提交成功", toast());

        JsonObject d = last("displays");
        // A cash claim is stored with apply_type 1, the money with two decimals (300 becomes
        // 300.00), and lines as an empty JSON array.
        assertEquals("2|1|排面|1|300.00|[]", d.get("shop_id").getAsString() + "|" + d.get("user_id").getAsString() + "|"
                + d.get("display_name").getAsString() + "|" + d.get("apply_type").getAsString() + "|"
                + d.get("apply_money").getAsString() + "|" + d.get("lines"));
        // Pausing and resuming the list makes it load again, which brings in the new claim.
        list.pause().resume();
        waitFor(() -> rows(lv) == 2);
        // The regex strips the trailing time field (digits, spaces, colons and dashes after the
        // last bar), so the check does not depend on the submit time; the money text comes from
        // tv_money in the same first data row.
        assertEquals("花园超市|排面|现金支付|金额：300.00", claim(lv, 0).replaceAll("\\|[0-9 :-]+$", "") + "|"
                + ((TextView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_money)).getText());
    }

    /**
     * Checks the form's refusals in order: no shop, then cash with zero money, then goods with no
     * product. It then adds one product through the dialog and checks the stored goods line and
     * how that line shows in the claim's detail dialog.
     */
    @Test
    public void claimNeedsAShopAndCashOrGoods() throws Exception {
        ActivityController<CLFYListActivity> list = claims();
        ListView lv = ((PullToRefreshListView) list.get().findViewById(R.id.lv_clfy)).getRefreshableView();
        // This opens the form without picking a shop, the step that form() would add.
        list.get().findViewById(R.id.tv_clfy_add).performClick();
        CLFYActivity form = open(list.get(), CLFYActivity.class).get();
        form.findViewById(R.id.bt_commit).performClick();
        assertEquals("请先选择店铺", toast());
        // Closes the shop-less form so that form() below opens a fresh one for the first shop.
        form.finish();

        form = form(list, 0);
        form.findViewById(R.id.bt_commit).performClick();
        assertEquals("现金模式金额不能为0", toast());
        // Choosing goods reveals the ll_pro section that holds the product lines.
        form.findViewById(R.id.rb_pro).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_pro).getVisibility());
        form.findViewById(R.id.bt_commit).performClick();
        assertEquals("货品兑换必须添加商品", toast());

        form.findViewById(R.id.ib_addpro).performClick();
        // The add dialog appears later; checking for clfy_pro_name makes sure the latest dialog is
        // the product dialog and not an earlier one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.clfy_pro_name) != null);
        Dialog add = ShadowDialog.getLatestDialog();
        ((AutoCompleteTextView) add.findViewById(R.id.clfy_pro_name)).setText("冰红");
        add.findViewById(R.id.btn_ok).performClick();
        // A partial name is refused with a toast; the same dialog is then used for the full name,
        // the count and the unit.
        assertEquals("没有找到该商品 请输入正确的关键字", toast());
        ((AutoCompleteTextView) add.findViewById(R.id.clfy_pro_name)).setText("冰红茶");
        add.findViewById(R.id.btn_ok).performClick();
        ((EditText) add.findViewById(R.id.clfy_pro_num)).setText("4");
        ((Spinner) add.findViewById(R.id.spinner_unit)).setSelection(1);
        add.findViewById(R.id.btn_ok).performClick();
        // Only the press made after the count and unit are set is checked to close the dialog.
        assertFalse(add.isShowing());
        form.findViewById(R.id.bt_commit).performClick();
        waitFor(form::isFinishing);

        JsonObject d = last("displays");
        // A goods claim for shop 1 is stored with apply_type 2, money 0.00 and one line holding
        // the product id, the count 4 and the unit text.
        assertEquals("1|2|0.00|[{\"pro_id\":\"1\",\"num\":\"4\",\"unit\":\"箱\"}]", d.get("shop_id").getAsString() + "|"
                + d.get("apply_type").getAsString() + "|" + d.get("apply_money").getAsString() + "|" + d.get("lines"));
        list.pause().resume();
        waitFor(() -> rows(lv) == 2);
        // Clicking the first data row, offset past the header, opens an AlertDialog that lists the
        // claim's goods.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        AlertDialog goods = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = goods.findViewById(R.id.clfy_boss_pop_list);
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("冰红茶 4箱", ((TextView) item.findViewById(R.id.tv_product_name)).getText() + " "
                + ((TextView) item.findViewById(R.id.ed_product_sum)).getText());
    }

    /**
     * The product suggestions follow the chosen shop: with popup entry 0 they belong to shop 1,
     * and after entry 1 is picked they belong to shop 2.
     */
    @Test
    public void anotherShopGetsItsOwnProducts() throws Exception {
        CLFYActivity form = form(claims(), 0);
        assertEquals("1", productsShop(form));
        form.findViewById(R.id.ib_pop_shops).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        assertEquals("2", productsShop(form));
    }

    /** The shop that the add-product dialog's products were fetched for. */
    private static String productsShop(CLFYActivity form) throws Exception {
        form.findViewById(R.id.ib_addpro).performClick();
        // The check for isShowing makes the helper wait for a newly shown dialog rather than take
        // one already dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.clfy_pro_name) != null);
        Dialog add = ShadowDialog.getLatestDialog();
        // The dialog is cancelled first; its adapter is still read afterwards from the field's
        // view.
        add.findViewById(R.id.btn_cancel).performClick();
        // Only the first suggestion is inspected; its getExBelongShop value is the shop id
        // returned.
        return ((Product) ((AutoCompleteTextView) add.findViewById(R.id.clfy_pro_name)).getAdapter().getItem(0)).getExBelongShop();
    }

    /** The claims list, opened from the home menu after login (the home has loaded the salesman's shops). */
    private ActivityController<CLFYListActivity> claims() throws Exception {
        // Login and the shop load must come first; setup() then creates, starts and resumes the
        // list.
        login();
        myShops();
        return Robolectric.buildActivity(CLFYListActivity.class).setup();
    }

    /** The new-claim form with the shop picked from the shop popup. */
    private static CLFYActivity form(ActivityController<CLFYListActivity> list, int shop) throws Exception {
        list.get().findViewById(R.id.tv_clfy_add).performClick();
        // open(...).get() gives the form activity that the add button started.
        CLFYActivity form = open(list.get(), CLFYActivity.class).get();
        form.findViewById(R.id.ib_pop_shops).performClick();
        ListView shops = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The item click uses the shop index as both the position and the id.
        shops.performItemClick(null, shop, shop);
        return form;
    }

    private static int rows(ListView lv) {
        // Counts data rows only, and gives 0 before an adapter is set; e.g. an adapter count of 2
        // with one header and no footer gives 2 - 1 - 0 = 1.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static String claim(ListView lv, int i) {
        // Builds row i's view straight from the adapter, offset past the header, so no layout pass
        // is needed.
        View v = lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.tv_shopname, R.id.tv_displayname, R.id.tv_type, R.id.tv_time})
            sb.append(sb.length() == 0 ? "" : "|").append(((TextView) v.findViewById(id)).getText());
        return sb.toString();
    }
}
