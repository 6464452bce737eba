package com.sm.ssd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sm.ssd.ui.BDRWActivity;
import com.sm.ssd.ui.DDConfirmActivity;
import com.sm.ssd.ui.DDGL2Activity;
import com.sm.ssd.ui.InputActivity;
import com.sm.ssd.ui.ShopListActivity;
import com.sm.ssd.ui.Vars;
import com.sm.ssd.ui.ZRQY2Activity;
import com.sm.todayorder.TodayOrderAcitivty;
import com.sm.todayorder.detail.TodayOrderDetailAcitivty;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** Steps a salesman takes before and while placing an order, shared by the order-side tests. */
public abstract class OrderFlow extends AppTest {

    /** The rows of a server table (none if it doesn't exist yet). */
    protected JsonArray table(String name) {
        return server.data.has(name) ? server.data.getAsJsonArray(name) : new JsonArray();
    }

    protected JsonObject last(String name) {
        return table(name).get(table(name).size() - 1).getAsJsonObject();
    }

    /** Logs in as the salesman 张明 and waits for his shops to load on the home map. */
    protected ZRQY2Activity home() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_user_name)).setText("13000000001");
        ((EditText) login.findViewById(R.id.ed_user_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        ZRQY2Activity home = next(login, ZRQY2Activity.class);
        waitFor(() -> SSDApplication.mUSER.getBasic() != null);
        return home;
    }

    /** Logs in and starts a visit of the named shop from the home's shop list. */
    protected BDRWActivity visit(String shop) throws Exception {
        return visit(home(), shop);
    }

    protected static BDRWActivity visit(ZRQY2Activity home, String shop) throws Exception {
        home.findViewById(R.id.tv_shoplist).performClick();
        ShopListActivity list = next(home, ShopListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lv_shops);
        for (int i = 0; i < ZRQY2Activity.mSortShops.size(); i++) {
            if (ZRQY2Activity.mSortShops.get(i).getName().equals(shop)) shadowOf(lv).performItemClick(i);
        }
        return next(list, BDRWActivity.class);
    }

    /** Opens the home's avatar menu and taps its item at pos. */
    protected static void menu(ZRQY2Activity home, int pos) {
        home.findViewById(R.id.iv_user_headpoto).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf((ListView) pop.getContentView().findViewById(R.id.lv_menu)).performItemClick(pos);
    }

    protected static <T extends Activity> T menu(ZRQY2Activity home, int pos, Class<T> type) throws Exception {
        menu(home, pos);
        return next(home, type);
    }

    /** Opens today's orders from the home menu and waits for them. */
    protected static TodayOrderAcitivty todaysOrders(ZRQY2Activity home) throws Exception {
        TodayOrderAcitivty today = menu(home, 1, TodayOrderAcitivty.class);
        waitFor(() -> text(today, R.id.tv_total).length() > 0);
        return today;
    }

    /** Shows a tab (radio_order, radio_sk, radio_yd) of the day's orders. */
    protected static void tab(TodayOrderAcitivty today, int radio) throws Exception {
        today.findViewById(radio).performClick();
        waitFor(() -> true);
    }

    /** Taps the first row of the tab showing and opens the order's detail. */
    protected static TodayOrderDetailAcitivty firstDetail(TodayOrderAcitivty today) throws Exception {
        shadowOf((ListView) today.findViewById(R.id.list)).performItemClick(0);
        return next(today, TodayOrderDetailAcitivty.class);
    }

    /** Opens the order screen of the visit and waits for its products. */
    protected static DDGL2Activity orderScreen(BDRWActivity visit) throws Exception {
        visit.findViewById(R.id.btn_order).performClick();
        DDGL2Activity order = next(visit, DDGL2Activity.class);
        waitFor(() -> ((ExpandableListView) order.findViewById(R.id.product_list)).getExpandableListAdapter() != null);
        return order;
    }

    /** The on-screen row of a product; its group is opened first by tapping the group row. */
    protected static View row(Activity a, String group, String product) throws Exception {
        ExpandableListView tree = (ExpandableListView) a.findViewById(R.id.product_list);
        for (int g = 0; g < tree.getExpandableListAdapter().getGroupCount(); g++) {
            if (group.equals(tree.getExpandableListAdapter().getGroup(g)) && !tree.isGroupExpanded(g)) {
                int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                tree.performItemClick(null, flat, 0);
            }
        }
        layout(a);
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView name = (TextView) tree.getChildAt(i).findViewById(R.id.tv_product_name);
            if (name != null && product.equals(name.getText().toString())) return tree.getChildAt(i);
        }
        throw new AssertionError("no row " + product);
    }

    /** Measures and lays out the screen, as the next frame would. */
    protected static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }

    /** Taps the view, which opens InputActivity (or InputPriceActivity), types the value and confirms. */
    protected static void input(Activity a, View field, Class<? extends Activity> type, String value) throws Exception {
        field.performClick();
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).getNextStartedActivity();
        Activity in = Robolectric.buildActivity(type, req).setup().get();
        ((EditText) in.findViewById(R.id.ed_product_sum)).setText(value);
        in.findViewById(R.id.btn_ok).performClick();
        shadowOf(a).receiveResult(req, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
    }

    /** Sets the quantity of a product on the order screen through InputActivity. */
    protected static void quantity(Activity a, String group, String product, int n) throws Exception {
        input(a, row(a, group, product).findViewById(R.id.ed_product_sum), InputActivity.class, String.valueOf(n));
    }

    /** Taps 立即购买 and returns the order-type dialog. */
    protected static Dialog buy(DDGL2Activity order) {
        order.findViewById(R.id.tv_confirm).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms the order-type dialog and opens the confirmation screen. */
    protected static DDConfirmActivity confirmType(DDGL2Activity order, Dialog type) throws Exception {
        type.findViewById(R.id.tv_confirm).performClick();
        DDConfirmActivity confirm = next(order, DDConfirmActivity.class);
        waitFor(() -> true);
        return confirm;
    }

    /** Opens a new order screen, buys n of 冰红茶 with the type the dialog step picks and opens the confirmation. */
    protected static DDConfirmActivity toConfirm(BDRWActivity visit, int n, Consumer<Dialog> pick) throws Exception {
        DDGL2Activity order = orderScreen(visit);
        quantity(order, "必推品", "冰红茶", n);
        Dialog type = buy(order);
        pick.accept(type);
        return confirmType(order, type);
    }

    /** Taps 提交订单 (going on without printing when asked) and returns the order the server stored. */
    protected JsonObject submit(DDConfirmActivity confirm) throws Exception {
        String id = Vars.mDdglToConfirmValue.get("orderId");
        confirm.findViewById(R.id.tv_confirm_order).performClick();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        waitFor(() -> server.find("orders", "orderid", id) != null);
        return server.find("orders", "orderid", id);
    }

    protected static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    protected static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** A paired Bluetooth printer, as the phone lists it. */
    protected static void pairPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("MPT-II");
        Parcel p = Parcel.obtain();
        p.writeInt(BluetoothClass.Device.Major.IMAGING);
        p.setDataPosition(0);
        shadowOf(printer).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
        p.recycle();
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /** The texts of every toast shown; the app's shared toast shows only its latest text. */
    protected static List<String> toasts() {
        List<String> all = new ArrayList<String>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) all.add(text(t));
        return all;
    }

    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast());
    }

    /** The text of a toast: in the app's toast layouts (tv_message, message) or a plain one. */
    private static String text(Toast t) {
        View v = t.getView();
        if (v == null) return ShadowToast.getTextOfLatestToast();
        return text(v, v.findViewById(R.id.tv_message) != null ? R.id.tv_message : R.id.message);
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    protected static ViewGroup list(Activity a, int id) {
        layout(a);
        return (ViewGroup) a.findViewById(id);
    }

    /** The texts of one view of every row the list shows. */
    protected static List<String> rows(Activity a, int listId, int textId) {
        ViewGroup list = list(a, listId);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), textId));
        return texts;
    }
}
