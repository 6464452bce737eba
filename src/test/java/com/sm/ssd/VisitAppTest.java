package com.sm.ssd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sm.bean.Shop;
import com.sm.bean.Taskstate;
import com.sm.bean.TimeParts;
import com.sm.enums.ShopState;
import com.sm.http.ApiUpdateService;
import com.sm.ssd.ui.BDRWActivity;
import com.sm.ssd.ui.Vars;
import com.sm.ssd.ui.ZRQY2Activity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Steps shared by the salesman's visit tests: log in, the shop visit as ZRQY2 starts it, camera, uploads. */
public abstract class VisitAppTest extends AppTest {
    protected ActivityController<BDRWActivity> board;

    /** A fresh app process: its static state as at start; the SD card in. */
    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApiUpdateService.actionQueryList.clear();
        SSDApplication.captureFilePath = null;
        SSDApplication.mPhotoSorts.clear();
        ShadowToast.reset();
    }

    /** Salesman 张明 logs in through Login's own fields; the home it then starts is not opened. */
    protected void login() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_user_name)).setText("13000000001");
        ((EditText) login.findViewById(R.id.ed_user_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> {
            Intent i = shadowOf(login).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(ZRQY2Activity.class.getName());
        });
    }

    /** A shop of the server as ZRQY2 reads it from shop_list.php. */
    protected Shop shop(String id) {
        JsonObject o = server.find("shops", "id", id);
        Shop shop = new Shop();
        shop.setId(id);
        shop.setName(o.get("s_name").getAsString());
        shop.setBossname(o.get("s_admin").getAsString());
        shop.setTel(o.get("s_tel").getAsString());
        shop.setArea(o.get("s_area").getAsString());
        shop.setAddress(o.get("s_address").getAsString());
        shop.setPhotoUrl(o.get("s_photo").getAsString());
        shop.setUserid(o.get("user_id").getAsString());
        shop.setProvince(o.get("province").getAsString());
        shop.setCity(o.get("city").getAsString());
        shop.setDistrict(o.get("district").getAsString());
        shop.setX(o.get("jingdu").getAsDouble());
        shop.setY(o.get("weidu").getAsDouble());
        shop.setState("1".equals(o.get("s_status").getAsString()) ? ShopState.HaveOrders : ShopState.NoOrders);
        shop.setStockMoney(o.get("yzf_money").getAsString());
        return shop;
    }

    /** ZRQY2's shop list after shop_list.php: the salesman's shops. */
    protected void myShops() {
        ZRQY2Activity.mShops = new ArrayList<Shop>();
        for (JsonElement e : server.data.getAsJsonArray("shops")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals("1"))
                ZRQY2Activity.mShops.add(shop(e.getAsJsonObject().get("id").getAsString()));
        }
    }

    /** Logs in and starts a visit of the shop as ZRQY2's "info" button does; the visit board shows. */
    protected BDRWActivity visit(String shopId) throws Exception {
        login();
        Vars.mThisShop = shop(shopId);
        Vars.mTasksate = new Taskstate();
        Vars.mTrackTimes = new TimeParts();
        Vars.mTrackTimes.setStartTime(System.currentTimeMillis());
        board = Robolectric.buildActivity(BDRWActivity.class).setup();
        return board.get();
    }

    /** Waits for the activity to start another one and starts that one, keeping its controller. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) throws Exception {
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!i[0].getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + i[0].getComponent());
        return Robolectric.buildActivity(type, i[0]).setup();
    }

    /** Opens a task from the visit board. */
    protected <T extends Activity> ActivityController<T> task(int button, Class<T> type) throws Exception {
        board.get().findViewById(button).performClick();
        ActivityController<T> t = open(board.get(), type);
        board.pause().stop();
        return t;
    }

    /** Back on the visit board. */
    protected BDRWActivity backToBoard() {
        return board.restart().resume().get();
    }

    /** The camera app: writes a small JPEG where the app asked and returns RESULT_OK. */
    protected static void takePhoto(Activity a) throws Exception {
        takePhoto(a, shadowOf(a).getNextStartedActivityForResult());
    }

    /** The same, for the camera that the screen started before the system made it anew. */
    protected static void takePhoto(Activity a, ShadowActivity.IntentForResult req) throws Exception {
        if (req == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(req.intent.getAction()))
            throw new AssertionError("no camera started");
        Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(a).callOnActivityResult(req.requestCode, Activity.RESULT_OK, null);
    }

    /** Runs the upload service the app started, as the system would. */
    protected void runUploads() throws Exception {
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        Robolectric.buildIntentService(ApiUpdateService.class, i[0]).create().handleIntent().destroy();
    }

    protected static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected JsonArray table(String name) {
        return server.data.has(name) ? server.data.getAsJsonArray(name) : new JsonArray();
    }

    protected JsonObject last(String name) {
        JsonArray t = table(name);
        return t.size() == 0 ? null : t.get(t.size() - 1).getAsJsonObject();
    }
}
