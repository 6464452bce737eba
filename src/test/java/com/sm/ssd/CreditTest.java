/*
 * Tests collecting on a shop's credit orders: a visit to shop 1 opens SKGLActivity, which lists
 * what is owed, and a tapped row opens SKGLDetailActivity, where an amount is paid. The server's
 * credits row with id 2 holds the sum still owed in money; a repayment lowers it, and pause/resume
 * of the list makes it reload, so a fully paid credit drops out. repay() types an amount and
 * presses the button, and the local row() renders an adapter row to read texts by view id.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.ssd.ui.SKGLActivity;
import com.sm.ssd.ui.SKGLDetailActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Collecting on the shop's credit orders (清欠). */
public class CreditTest extends VisitAppTest {

    @Test
    public void collectsOnACreditOrder() throws Exception {
        visit("1");
        ActivityController<SKGLActivity> list = task(R.id.btn_skgl, SKGLActivity.class);
        ListView lv = list.get().findViewById(R.id.list);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // The one seeded credit order owes 256.00.
        assertEquals("20261216090000a|2026-12-16 09:00:00|256.00", row(lv, 0, R.id.orderId, R.id.time, R.id.qiankuan));

        SKGLDetailActivity d = detail(list);
        ListView goods = d.findViewById(R.id.lv_goods);
        waitFor(() -> goods.getAdapter().getCount() == 2);
        assertEquals("冰红茶|500ml*15|36.00|10", row(goods, 0, R.id.tv_product_name, R.id.tv_product_gg, R.id.tv_product_price, R.id.tv_product_sum));
        assertEquals("订单编号: 20261216090000a", text(d, R.id.tv_order_id));
        assertEquals("256.00", text(d, R.id.tv_order_bill));
        repay(d, "100");
        waitFor(d::isFinishing);
        assertEquals("清欠成功", toast());
        // 256.00 - 100 = 156.00 is stored back as "156.00".
        assertEquals("156.00", server.find("credits", "id", "2").get("money").getAsString());

        list.pause().resume();
        waitFor(() -> row(lv, 0, R.id.qiankuan).equals("156.00"));
    }

    @Test
    public void repaymentStaysWithinWhatIsOwed() throws Exception {
        visit("1");
        ActivityController<SKGLActivity> list = task(R.id.btn_skgl, SKGLActivity.class);
        ListView lv = list.get().findViewById(R.id.list);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        SKGLDetailActivity d = detail(list);
        // "0" is not above zero, "256.01" is above what is owed, and "." is not a number; each
        // gets the same range toast from the screen.
        for (String wrong : new String[]{"0", "256.01", "."}) {
            repay(d, wrong);
            assertEquals("清欠金额应大于0并且小于欠款金额", toast());
        }
        // Meanwhile 156.00 of it was paid on another visit: the screen still allows 256.00.
        server.find("credits", "id", "2").addProperty("money", "100.00");
        // The screen still allows up to 256.00, so 200 passes its check, but the server now has
        // only 100.00 owed and rejects it; the screen stays open and the money is unchanged.
        repay(d, "200");
        waitFor(() -> "提交失败，请重试".equals(toast()));
        assertFalse(d.isFinishing());
        assertEquals("100.00", server.find("credits", "id", "2").get("money").getAsString());

        // 100 pays exactly what is left, bringing money to 0.00, and after the reload the credit
        // is no longer listed.
        repay(d, "100");
        waitFor(d::isFinishing);
        assertEquals("0.00", server.find("credits", "id", "2").get("money").getAsString());
        list.pause().resume();
        waitFor(() -> lv.getAdapter().getCount() == 0);
    }

    private static SKGLDetailActivity detail(ActivityController<SKGLActivity> list) throws Exception {
        ListView lv = list.get().findViewById(R.id.list);
        // The tap passes a null view at position 0, which is enough to open the detail screen.
        lv.performItemClick(null, 0, 0);
        return open(list.get(), SKGLDetailActivity.class).get();
    }

    private static void repay(SKGLDetailActivity d, String money) {
        ((EditText) d.findViewById(R.id.ed_qingqian)).setText(money);
        d.findViewById(R.id.sureBtn).performClick();
    }

    private static String row(ListView lv, int i, int... ids) {
        // getView with a null convertView builds a fresh row from the adapter, independent of what
        // the list has drawn; texts are joined by "|" in the order of the given ids.
        View v = lv.getAdapter().getView(i, null, lv);
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() == 0 ? "" : "|").append(((TextView) v.findViewById(id)).getText());
        return sb.toString();
    }
}
