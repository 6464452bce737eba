/*
 * Drives the returns screen of a visit against the server's "returns" table. A return is built by
 * tapping add on rows of the product tree, or by typing a quantity through InputActivity with
 * type(). It is then confirmed through two dialogs: one for the amount, prefilled with the
 * computed total, and one listing the chosen lines. row() finds a product's row by name and binds
 * a new view each call, so each lookup shows the current count. The second test checks that
 * confirm does nothing when there are no goods or the amount is empty.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sm.bean.thPro;
import com.sm.ssd.ui.InputActivity;
import com.sm.ssd.ui.THActivity;
import com.sm.treeview.TreeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Taking back returned goods during a visit. */
public class ReturnsTest extends VisitAppTest {

    @Test
    public void takesBackReturnedGoods() throws Exception {
        // Counting existing returns first lets the test find its own record at index before.
        int before = table("returns").size();
        visit("1");
        THActivity th = task(R.id.tv_th, THActivity.class).get();
        TreeView tree = th.findViewById(R.id.lv_goods);
        // The tree is filled after a load; rows can only be looked up once the adapter is set.
        waitFor(() -> tree.getExpandableListAdapter() != null);
        View ice = row(tree, "冰红茶");
        // Two taps on add give 2 of the first product; the second product then gets 3 typed in.
        ice.findViewById(R.id.tv_add).performClick();
        ice.findViewById(R.id.tv_add).performClick();
        type(th, row(tree, "绿茶"), "3");
        th.findViewById(R.id.tv_confirm).performClick();

        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText money = amount.findViewById(R.id.ed_product_info);
        // The amount is prefilled with the computed total, 174.0. It is overridden to 170, so the
        // record must carry the typed amount, not the computed one.
        assertEquals("174.0", money.getText().toString());
        money.setText("170");
        amount.findViewById(R.id.btn_ok).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView goods = confirm.findViewById(R.id.applystock_pop_list);
        // Only products with a non-zero count are listed, one line each, and the second line holds
        // the typed 3.
        assertEquals(2, goods.getAdapter().getCount());
        assertEquals("3", ((TextView) goods.getAdapter().getView(1, null, goods).findViewById(R.id.tv_num)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "退货成功".equals(toast()));

        JsonArray all = table("returns");
        assertEquals(before + 1, all.size());
        JsonObject r = all.get(before).getAsJsonObject();
        // Shop 1, user 1 and the amount with two decimals: the typed 170 is stored as 170.00.
        assertEquals("1|1|170.00", r.get("shop_id").getAsString() + "|" + r.get("user_id").getAsString() + "|"
                + r.get("total_money").getAsString());
        // Lines carry string quantities and an empty unit, in tree order.
        assertEquals("[{\"pro_id\":\"1\",\"num\":\"2\",\"unit\":\"\"},{\"pro_id\":\"2\",\"num\":\"3\",\"unit\":\"\"}]",
                r.get("lines").toString());
        // After success the screen resets its counts, so a newly bound row shows 0.
        assertEquals("0", ((TextView) row(tree, "冰红茶").findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void returnNeedsGoodsAndAnAmount() throws Exception {
        int before = table("returns").size();
        visit("1");
        THActivity th = task(R.id.tv_th, THActivity.class).get();
        TreeView tree = th.findViewById(R.id.lv_goods);
        waitFor(() -> tree.getExpandableListAdapter() != null);
        // The latest dialog here is the loading one; if a confirm opened another dialog, the
        // assertSame checks below would fail.
        Dialog loading = ShadowDialog.getLatestDialog();
        th.findViewById(R.id.tv_confirm).performClick();
        assertSame(loading, ShadowDialog.getLatestDialog());

        // One add followed by two subtracts leaves the count at 0 rather than going negative, and
        // a count of 0 still means no goods.
        row(tree, "阿萨姆奶茶").findViewById(R.id.tv_add).performClick();
        // The row is bound again after the add because the earlier view does not show the changed
        // count.
        View tea = row(tree, "阿萨姆奶茶");
        tea.findViewById(R.id.tv_sub).performClick();
        tea.findViewById(R.id.tv_sub).performClick();
        assertEquals("0", ((TextView) tea.findViewById(R.id.tv_num)).getText().toString());
        th.findViewById(R.id.tv_confirm).performClick();
        assertSame(loading, ShadowDialog.getLatestDialog());

        row(tree, "老坛酸菜面").findViewById(R.id.tv_add).performClick();
        th.findViewById(R.id.tv_confirm).performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.ed_product_info)).setText("");
        amount.findViewById(R.id.btn_ok).performClick();
        assertSame(amount, ShadowDialog.getLatestDialog());
        assertTrue(amount.isShowing());
        // Lets pending work finish before the table is counted, so a return sent in the background
        // would still show up.
        waitFor(() -> true);
        assertEquals(before, table("returns").size());
    }

    /** The row of the product in the returns tree, bound as the list shows it. */
    private static View row(TreeView tree, String name) {
        // Walks every group and child of the adapter, matching each thPro child by exact name;
        // getChildView with a null convertView binds a new view on each call.
        ExpandableListAdapter a = tree.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (((thPro) a.getChild(g, c)).getName().equals(name)) return a.getChildView(g, c, false, null, tree);
        // A missing product fails the test with its name instead of returning null.
        throw new AssertionError("no row " + name);
    }

    /** Taps the row's quantity and types it in the input screen. */
    private static void type(THActivity th, View row, String value) {
        // Tapping the count starts InputActivity for a result; Robolectric does not launch it, so
        // it is built here from the recorded intent.
        row.findViewById(R.id.tv_num).performClick();
        ShadowActivity.IntentForResult req = shadowOf(th).getNextStartedActivityForResult();
        InputActivity in = Robolectric.buildActivity(InputActivity.class, req.intent).setup().get();
        // The input screen opens with the row's current count, which is 0 for an untouched row.
        assertEquals("0", ((EditText) in.findViewById(R.id.ed_product_sum)).getText().toString());
        ((EditText) in.findViewById(R.id.ed_product_sum)).setText(value);
        in.findViewById(R.id.btn_ok).performClick();
        // Hands the input screen's result back to the returns screen as if it had finished, which
        // applies the typed quantity.
        shadowOf(th).receiveResult(req.intent, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
    }
}
