/*
 * Drives the new-shop form, XZDMActivity, from the salesman home through Robolectric. The form is
 * started by a long press on the map or by the add button, filled in, and given a camera photo or
 * a map-picked address where a test needs one. It is then submitted, and the shop row the test
 * server stores is checked. forResult() pops the next matching for-result start, the test builds
 * that activity from its intent, and results go back through receiveResult. backHome() passes the
 * form's result to the home and waits for the shop list to reload. Further tests cover the form's
 * check order, a restore after the process ends, a rebuild while the camera runs, a failed create
 * and a server with no areas.
 */
package com.sm.ssd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sm.ssd.ui.AddressMapActivity;
import com.sm.ssd.ui.Vars;
import com.sm.ssd.ui.XZDMActivity;
import com.sm.ssd.ui.ZRQY2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/** Adding a new shop (job 9), from a long press on the map and from the 新增店铺 button. */
public class NewShopTest extends SalesmanAppTest {

    /** The next activity started for a result whose component class or action is the given one. */
    private static ShadowActivity.IntentForResult forResult(Activity from, String what) throws Exception {
        // A one-element array carries the match out of the lambda; each poll pops one for-result
        // start, so starts that do not match are dropped while waiting.
        ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        // The && binds tighter than the ||, so what matches either the intent's action or, when a
        // component is set, its class name.
        waitFor(() -> (r[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && (what.equals(r[0].intent.getAction()) || r[0].intent.getComponent() != null
                && what.equals(r[0].intent.getComponent().getClassName())));
        // The matching start also sits in the plain started list; popping it keeps a later next()
        // or forResult() from picking it up.
        shadowOf(from).getNextStartedActivity();
        return r[0];
    }

    /**
     * Sets the four text fields; the tests pass an empty boss name or an area of "0" to trip the
     * form's checks.
     */
    private static void fill(XZDMActivity form, String name, String boss, String tel, String area) {
        ((EditText) form.findViewById(R.id.ed_shop_name)).setText(name);
        ((EditText) form.findViewById(R.id.ed_boss_name)).setText(boss);
        ((EditText) form.findViewById(R.id.ed_tel)).setText(tel);
        ((EditText) form.findViewById(R.id.ed_shop_area)).setText(area);
    }

    /** Presses 提交 (a while after the last press, or it counts as a double click). */
    private static String upload(XZDMActivity form) throws Exception {
        // The 900 ms gap keeps this press from counting as a double click of the last one; the
        // text returned is the toast shown after the press, found once the shown-toast count
        // rises.
        Thread.sleep(900);
        int before = ShadowToast.shownToastCount();
        form.findViewById(R.id.tv_upload).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > before);
        return toast();
    }

    /** The home hands the new shop's name to the reloaded list, which selects it. */
    private static void backHome(ZRQY2Activity home, ShadowActivity.IntentForResult req, XZDMActivity form, int shops) throws Exception {
        // The form must have finished with RESULT_OK. Its result intent is handed to the home, and
        // the wait ends when ZRQY2Activity.mShops reaches the given size, 3 in these tests.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor(() -> ZRQY2Activity.mShops.size() == shops);
    }

    /**
     * A 1000 ms touch on a map point is a long press. A tap above the map centre then starts the
     * form, which fills in that point's address. The second area is chosen and a 64x48 JPEG is
     * written to captureFilePath before the camera result arrives. The stored shop carries the
     * point's coordinates, the area, the district and an uploaded photo, and the home then selects
     * it as the third of three shops.
     */
    @Test
    public void newShopFromALongPressOnTheMapWithAPhoto() throws Exception {
        ZRQY2Activity home = home();
        MapView map = home.findViewById(R.id.bmapView);
        float[] xy = pixel(map, point(34.7431, 113.6298));
        touch(map, xy[0], xy[1], 1000);
        // lift is the gps_new drawable's height plus 10 px; e.g. a 40 px drawable puts the tap 50
        // px above the map centre.
        float lift = (home.getResources().getDrawable(R.drawable.gps_new).getIntrinsicHeight() + 5) + 5;
        touch(map, map.getWidth() / 2f, map.getHeight() / 2f - lift, 50);
        ShadowActivity.IntentForResult req = forResult(home, XZDMActivity.class.getName());
        XZDMActivity form = Robolectric.buildActivity(XZDMActivity.class, req.intent).setup().get();
        waitFor(() -> "河南省郑州市金水区东风路36号".equals(text(form, R.id.ed_address)));
        Spinner areas = form.findViewById(R.id.sp_quyu);
        waitFor(areas::isEnabled);
        assertEquals(2, areas.getCount());
        areas.setSelection(1);
        fill(form, "东风副食店", "吴老板", "13800000011", "40");

        // External storage is reported as mounted before the photo button is pressed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        form.findViewById(R.id.tv_shopimg).performClick();
        ShadowActivity.IntentForResult camera = forResult(form, MediaStore.ACTION_IMAGE_CAPTURE);
        try (FileOutputStream o = new FileOutputStream(SSDApplication.captureFilePath)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The camera result carries no data intent; the picture is the file just written to
        // captureFilePath.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals("店铺添加成功!", upload(form));
        assertTrue(form.isFinishing());
        JsonObject shop = server.find("shops", "s_name", "东风副食店");
        assertEquals("1", shop.get("user_id").getAsString());
        // Spinner position 1 is stored as area_id 2.
        assertEquals("2", shop.get("area_id").getAsString());
        assertEquals("13800000011", shop.get("s_tel").getAsString());
        assertEquals("河南省郑州市金水区东风路36号", shop.get("s_address").getAsString());
        assertEquals("金水区", shop.get("district").getAsString());
        // The coordinates went from a map point to a pixel and back through a touch, so they are
        // compared within 0.0005 degrees.
        assertEquals(34.7431, shop.get("weidu").getAsDouble(), 0.0005);
        assertEquals(113.6298, shop.get("jingdu").getAsDouble(), 0.0005);
        assertTrue(server.upload(shop.get("s_photo").getAsString()).length() > 0);

        backHome(home, req, form, 3);
        assertEquals("东风副食店", popupText(R.id.tv_shop_name));
        // The new shop is the third of three shops and also the selected shop.
        assertEquals("3/3", popupText(R.id.tv_shop_index));
        assertEquals("东风副食店", Vars.mThisShop.getName());
    }

    /**
     * Submits in stages to see the checks in order: no GPS fix, then an empty shop name, an empty
     * boss name, and an area of 0. None of these stores a shop. After a fix and a complete form,
     * the shop is stored with the fix's coordinates as strings, area 1 (the spinner's default
     * position 0) and an empty photo path.
     */
    @Test
    public void newShopFromTheButtonTakesTheGpsFixAndChecksTheForm() throws Exception {
        ZRQY2Activity home = home();
        home.findViewById(R.id.btn_xzdp).performClick();
        ShadowActivity.IntentForResult req = forResult(home, XZDMActivity.class.getName());
        XZDMActivity form = Robolectric.buildActivity(XZDMActivity.class, req.intent).setup().get();
        waitFor(((Spinner) form.findViewById(R.id.sp_quyu))::isEnabled);
        assertEquals("操作被取消,请先获取当前位置GPS信息!", upload(form));
        form.findViewById(R.id.tv_get_this_position).performClick();
        waitFor(() -> "河南省郑州市金水区花园路1号".equals(text(form, R.id.ed_address)));
        assertEquals("操作被取消,店铺名称不能为空!", upload(form));
        fill(form, "花园路烟酒店", "", "13800000012", "30");
        assertEquals("操作被取消,店主姓名不能为空!", upload(form));
        fill(form, "花园路烟酒店", "郑老板", "13800000012", "0");
        // An area of "0" is refused with the same message as an empty area.
        assertEquals("操作被取消,营业面积不能为空!", upload(form));
        assertNull(server.find("shops", "s_name", "花园路烟酒店"));

        fill(form, "花园路烟酒店", "郑老板", "13800000012", "30");
        assertEquals("店铺添加成功!", upload(form));
        JsonObject shop = server.find("shops", "s_name", "花园路烟酒店");
        assertEquals("113.6253", shop.get("jingdu").getAsString());
        assertEquals("34.7466", shop.get("weidu").getAsString());
        assertEquals("1", shop.get("area_id").getAsString());
        assertEquals("", shop.get("s_photo").getAsString());
        backHome(home, req, form, 3);
        assertEquals("花园路烟酒店", popupText(R.id.tv_shop_name));
    }

    /**
     * The map picker opens on the current address. A drag from a point to the map centre moves the
     * pick to that point. The new address then goes back through iv_ok into the form and on to the
     * stored shop, whose coordinates match the point within 0.0002 degrees.
     */
    @Test
    public void newShopAddressPickedOnTheMap() throws Exception {
        ZRQY2Activity home = home();
        home.findViewById(R.id.btn_xzdp).performClick();
        ShadowActivity.IntentForResult req = forResult(home, XZDMActivity.class.getName());
        XZDMActivity form = Robolectric.buildActivity(XZDMActivity.class, req.intent).setup().get();
        waitFor(((Spinner) form.findViewById(R.id.sp_quyu))::isEnabled);
        form.findViewById(R.id.tv_address_map).performClick();
        ShadowActivity.IntentForResult pick = forResult(form, AddressMapActivity.class.getName());
        AddressMapActivity picker = Robolectric.buildActivity(AddressMapActivity.class, pick.intent).setup().get();
        waitFor(() -> "河南省郑州市金水区花园路1号".equals(text(picker, R.id.shop_address)));
        MapView map = picker.findViewById(R.id.bmapView);
        float[] from = pixel(map, point(34.7430, 113.6300));
        long t = SystemClock.uptimeMillis();
        // The drag points are the start point, halfway to the map centre, and the centre itself;
        // the fourth event reuses the centre through Math.min(i, 2).
        float[][] moves = {from, {(from[0] + map.getWidth() / 2f) / 2, (from[1] + map.getHeight() / 2f) / 2}, {map.getWidth() / 2f, map.getHeight() / 2f}};
        for (int i = 0; i < 4; i++) {
            float[] xy = moves[Math.min(i, 2)];
            // Event 0 is the down, event 3 the up, and events 1 and 2 are moves, each 20 ms after
            // the one before.
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[0], xy[1], 0));
        }
        waitFor(() -> "河南省郑州市金水区东风路36号".equals(text(picker, R.id.shop_address)));
        picker.findViewById(R.id.iv_ok).performClick();
        shadowOf(form).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("河南省郑州市金水区东风路36号", text(form, R.id.ed_address));

        fill(form, "东风烟酒店", "郑老板", "13800000013", "30");
        assertEquals("店铺添加成功!", upload(form));
        JsonObject shop = server.find("shops", "s_name", "东风烟酒店");
        assertEquals("河南省郑州市金水区东风路36号", shop.get("s_address").getAsString());
        assertEquals(34.7430, shop.get("weidu").getAsDouble(), 0.0002);
        assertEquals(113.6300, shop.get("jingdu").getAsDouble(), 0.0002);
    }

    /** The new-shop form opened from the home, with its areas loaded and the second one chosen. */
    private ActivityController<XZDMActivity> formInSecondArea() throws Exception {
        ZRQY2Activity home = home();
        home.findViewById(R.id.btn_xzdp).performClick();
        ActivityController<XZDMActivity> c = Robolectric.buildActivity(XZDMActivity.class,
                forResult(home, XZDMActivity.class.getName()).intent).setup();
        // The spinner turns enabled once the areas have arrived, so only then is the selection
        // made.
        waitFor(((Spinner) c.get().findViewById(R.id.sp_quyu))::isEnabled);
        ((Spinner) c.get().findViewById(R.id.sp_quyu)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the spinner lays out and reports the choice
        return c;
    }

    /**
     * Saves the form's state with position 1 chosen, clears Vars.mAreaList and rebuilds the form
     * from that state; once the areas load again, the spinner is back at position 1.
     */
    @Test
    public void aFormRestoredInANewProcessKeepsItsAreaOnceTheAreasArrive() throws Exception {
        ActivityController<XZDMActivity> c = formInSecondArea();
        Bundle state = new Bundle();
        c.saveInstanceState(state);
        Vars.mAreaList = null; // the system ended the app; its statics are gone
        Spinner areas = Robolectric.buildActivity(XZDMActivity.class, c.get().getIntent()).setup(state).get().findViewById(R.id.sp_quyu);
        waitFor(areas::isEnabled);
        assertEquals(1, areas.getSelectedItemPosition());
    }

    /**
     * The form is rebuilt after the camera starts, and the camera result goes to the new instance
     * under the original request code. While add_shop.php fails, the failure toast shows and the
     * form stays open. Once the failure is cleared, the same form succeeds with area 2 and a
     * stored photo file, so the photo outlived the rebuild.
     */
    @Test
    public void aFormMadeAnewWhileTheCameraRunsKeepsItsPhotoAndAFailedCreateIsTold() throws Exception {
        ActivityController<XZDMActivity> c = formInSecondArea();
        fill(c.get(), "花园路烟酒店", "郑老板", "13800000012", "30");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        c.get().findViewById(R.id.tv_shopimg).performClick();
        ShadowActivity.IntentForResult camera = forResult(c.get(), MediaStore.ACTION_IMAGE_CAPTURE);
        try (FileOutputStream o = new FileOutputStream(SSDApplication.captureFilePath)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        c.recreate();
        XZDMActivity form = c.get();
        // Delivers the result to the rebuilt instance directly by request code, with no data
        // intent.
        shadowOf(form).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        form.findViewById(R.id.tv_get_this_position).performClick();
        waitFor(() -> !text(form, R.id.ed_address).isEmpty());
        server.failing.add("add_shop.php");
        assertEquals("创建失败", upload(form));
        assertFalse(form.isFinishing());

        server.failing.clear();
        assertEquals("店铺添加成功!", upload(form));
        JsonObject shop = server.find("shops", "s_name", "花园路烟酒店");
        assertEquals("2", shop.get("area_id").getAsString());
        assertTrue(server.upload(shop.get("s_photo").getAsString()).isFile());
    }

    /**
     * With an empty area list the spinner is disabled, shows its placeholder entry, and a submit
     * is refused with nothing stored. Putting the list back and resuming loads the areas again.
     * Removing the first area on the server afterwards makes the create fail, which here finishes
     * the form with RESULT_CANCELED and stores no shop.
     */
    @Test
    public void withoutAreasNothingIsSentAndARefusedShopClosesTheForm() throws Exception {
        JsonArray areas = server.data.getAsJsonArray("areas");
        server.data.add("areas", new JsonArray());
        ZRQY2Activity home = home();
        home.findViewById(R.id.btn_xzdp).performClick();
        ShadowActivity.IntentForResult req = forResult(home, XZDMActivity.class.getName());
        ActivityController<XZDMActivity> c = Robolectric.buildActivity(XZDMActivity.class, req.intent).setup();
        XZDMActivity form = c.get();
        Spinner spinner = form.findViewById(R.id.sp_quyu);
        // Vars.mAreaList is set once the areas answer arrives, even an empty one, so the spinner
        // is only checked after that.
        waitFor(() -> Vars.mAreaList != null);
        assertFalse(spinner.isEnabled());
        assertEquals("请到后台添加区域", spinner.getSelectedItem().toString());
        form.findViewById(R.id.tv_get_this_position).performClick();
        waitFor(() -> !text(form, R.id.ed_address).isEmpty());
        fill(form, "花园路烟酒店", "郑老板", "13800000012", "30");
        assertEquals("操作被取消!,请去后台添加区域", upload(form));

        server.data.add("areas", areas);
        // Pausing and resuming the form makes it fetch the restored areas.
        c.pause().resume();
        waitFor(spinner::isEnabled);
        // This array is the one put back on the server, so removing from it changes what the
        // server holds after the form has loaded its areas.
        areas.remove(0);
        assertEquals("创建失败", upload(form));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        assertNull(server.find("shops", "s_name", "花园路烟酒店"));
    }
}
