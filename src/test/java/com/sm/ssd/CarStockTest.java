/*
 * Tests the salesman's car stock screens through OrderFlow helpers. The first test opens
 * CarStockActivity from the visit board, checks its normal and promotional lists, then runs the
 * search screen by hand: it builds CarStockSearchActivity from the started-for-result intent and
 * feeds the result back with receiveResult. The apply tests use ApplyStockActivity from home menu
 * 2: they fill quantities, confirm in a dialog, and check the car_applies rows on the server or
 * the failure toasts.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sm.ssd.ui.ApplyStockActivity;
import com.sm.ssd.ui.BDRWActivity;
import com.sm.ssd.ui.CarStockActivity;
import com.sm.ssd.ui.CarStockSearchActivity;
import com.sm.ssd.ui.InputActivity;
import com.sm.ssd.ui.ZRQY2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The salesman's car stock (job 24), asking for more of it (job 25) and recording it (job 26). */
public class CarStockTest extends OrderFlow {

    @Test
    public void myCarStockAndItsSearch() throws Exception {
        BDRWActivity visit = visit("金水便利店");
        visit.findViewById(R.id.btn_stock).performClick();
        CarStockActivity car = next(visit, CarStockActivity.class);
        // Runs 200 ms of main looper time so delayed posts run before waiting for the promotion
        // title to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> car.findViewById(R.id.tv_cuxiao_title).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("冰红茶", "老坛酸菜面"), rows(car, R.id.lv_goods, R.id.tv_product_name));
        assertEquals(Arrays.asList("20", "12"), rows(car, R.id.lv_goods, R.id.tv_product_sum));
        assertEquals(Arrays.asList("绿茶"), rows(car, R.id.lv_goods_cuxiao, R.id.tv_product_name));
        assertEquals(Arrays.asList("6"), rows(car, R.id.lv_goods_cuxiao, R.id.tv_product_sum));

        car.findViewById(R.id.btn_common_search).performClick();
        Intent req = shadowOf(car).getNextStartedActivityForResult().intent;
        // The same launch is also taken off the plain started-activity queue, so a later lookup of
        // started screens does not find it.
        shadowOf(car).getNextStartedActivity();
        CarStockSearchActivity search = Robolectric.buildActivity(CarStockSearchActivity.class, req).setup().get();
        ((EditText) search.findViewById(R.id.ed_search)).setText("老坛");
        waitFor(() -> ((ListView) search.findViewById(R.id.lv_search_results)).getAdapter() != null);
        ListView found = (ListView) list(search, R.id.lv_search_results);
        // Only 老坛酸菜面 matches "老坛"; it is index 1 in the car list [冰红茶, 老坛酸菜面], so the result
        // carries idx "1" and the car list selects position 1.
        assertEquals(1, found.getChildCount());
        found.performItemClick(found.getChildAt(0), 0, 0);
        waitFor(search::isFinishing);
        assertEquals("1", shadowOf(search).getResultIntent().getStringExtra("idx"));
        shadowOf(car).receiveResult(req, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(1, ((ListView) car.findViewById(R.id.lv_goods)).getSelectedItemPosition());
    }

    @Test
    public void applyForCarStock() throws Exception {
        ZRQY2Activity home = home();
        ApplyStockActivity apply = applyScreen(home);
        // 老坛酸菜面 gets 5 through InputActivity and 绿茶 gets 1 from one tv_add tap, so the confirm
        // dialog lists two lines and the stored lines are pro 2 num 1 and pro 4 num 5.
        input(apply, row(apply, "统一", "老坛酸菜面").findViewById(R.id.tv_num), InputActivity.class, "5");
        row(apply, "康师傅", "绿茶").findViewById(R.id.tv_add).performClick();
        apply.findViewById(R.id.tv_confirm).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) ask.findViewById(R.id.applystock_pop_list)).getAdapter().getCount());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(apply::isFinishing);
        assertEquals("申请成功", toast());
        assertEquals("1", last("car_applies").get("user_id").getAsString());
        assertEquals("[{\"pro_id\":\"2\",\"num\":\"1\"},{\"pro_id\":\"4\",\"num\":\"5\"}]", last("car_applies").get("lines").toString());

        // Reopening the screen shows the 5 just applied for as the last applied amount of 老坛酸菜面.
        assertEquals("5", text(row(applyScreen(home), "统一", "老坛酸菜面"), R.id.tv_product_numlast));
    }

    @Test
    public void applyingWithNothingAskedSendsNothing() throws Exception {
        // The row count is taken first, so the check holds whatever rows earlier steps left.
        int applied = table("car_applies").size();
        applyScreen(home()).findViewById(R.id.tv_confirm).performClick();
        assertEquals("您还没有输入申请数量!", toast());
        assertEquals(applied, table("car_applies").size());
    }

    @Test
    public void failedRequestsAreReported() throws Exception {
        ZRQY2Activity home = home();
        // With apply_add failing, the failure toast shows and the screen stays open so the user
        // can retry.
        server.failing.add("apply_add.php");
        ApplyStockActivity apply = applyScreen(home);
        row(apply, "康师傅", "绿茶").findViewById(R.id.tv_add).performClick();
        apply.findViewById(R.id.tv_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "申请失败，请重试".equals(toast()));
        assertFalse(apply.isFinishing());

        // With apply_list failing, the newly opened screen closes itself; the toast is read from
        // ShadowToast directly because the screen is finishing.
        server.failing.add("apply_list.php");
        ApplyStockActivity failed = menu(home, 2, ApplyStockActivity.class);
        waitFor(failed::isFinishing);
        assertEquals("产品获取失败", ShadowToast.getTextOfLatestToast());
    }

    /** Opens 申请车存 from the home menu and waits for its products. */
    private static ApplyStockActivity applyScreen(ZRQY2Activity home) throws Exception {
        ApplyStockActivity apply = menu(home, 2, ApplyStockActivity.class);
        // An adapter on the product list means the products have loaded.
        waitFor(() -> ((ExpandableListView) apply.findViewById(R.id.product_list)).getExpandableListAdapter() != null);
        return apply;
    }
}
