/*
 * A form screen that collects a new shop's name, owner, phone, floor area, address, map position,
 * area choice and an optional photo, then sends them to the server through ApiMgr.creatShop. The
 * position can come from the "point" and "addr" intent extras, from a one-shot location request,
 * or from the map screen's result. The photo path is kept on SSDApplication.captureFilePath so it
 * survives the camera round trip. The area spinner reads the shared list Vars.mAreaList and is
 * rebuilt once refreshSpinnerData loads that list. Callbacks route UI work through the handler's
 * message codes. After a successful create, the form is cleared, the "/ssd/" folder under external
 * storage is deleted, and the new shop name goes back to the caller with RESULT_OK.
 */
package com.sm.ssd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.sm.api.APIs;
import com.sm.baidu.LocationUtil;
import com.sm.baidu.geocode.AddressUtil;
import com.sm.bean.KeyValue;
import com.sm.bean.Shop;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.AreaListResp;
import com.sm.http.response.BaseResp;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.util.FileUtils;
import com.sm.util.ImageUtil;
import com.sm.util.JsonUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class XZDMActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult; the second one is used for the map screen started
     * from tv_address_map.
     */
    final int RCODE_ACTION_IMAGE_CAPTURE = 0x701; //相机拍照
    final int RCODE_ACTION_IMAGE_ADDRESS = 0x702; //选择地址
    /**
     * Message codes for the handler below; only the cases listed in handleMessage have any effect
     * when sent.
     */
    final int MSG_Open_Progress = 0x118;
    final int MSG_Close_Progress = 0x119;
    final int MSG_Update_Progress = 0x120;
    final int MSG_DisplayMessage = 0x130;
    final int MSG_CREATESHOP_OK = 0x131;
    final int MSG_GET_IMAGE_CAPTURE_OK = 0x137;

    /**
     * dlgWaitting is the plain wait dialog for the location lookup; dlgUploading and its text view
     * dlgInfo show the create request's percentage.
     */
    Dialog dlgWaitting = null;
    Dialog dlgUploading = null;
    TextView dlgInfo = null;
    /**
     * Index of the chosen area entry, saved under "select" across recreation and clamped to the
     * current list length in initSpinner.
     */
    int selectPosition;
    APIs mApi = null;
    /**
     * Display labels built in the same order as Vars.mAreaList; hasSpinnerData is true only when
     * they come from a real list, and refreshSpinnerData uses it to skip further fetches.
     */
    String[] spinnerValue;
    boolean hasSpinnerData = false;
    Spinner sp_quyu;
    BitmapUtils bitmapUtils;
    /**
     * Position in microdegrees, as GeoPoint stores it; it stays null until an extra, the location
     * lookup or the map screen sets it, and upload is refused while it is null.
     */
    GeoPoint curGp;
    String curAddr;
    /**
     * Key of the selected area, sent as "area_id"; an empty value blocks the upload.
     */
    String areaId;
    ScrollView parentView;
    EditText ed_address;

    /**
     * Built with no explicit looper, so it runs on the thread that creates the activity, the UI
     * thread. Network and location callbacks post here to show dialogs and toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_Open_Progress:
                    if (instance != null) {
                        dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
                        dlgWaitting.setContentView(R.layout.dlg_waitting);
                        dlgWaitting.setCanceledOnTouchOutside(false);
                        dlgWaitting.show();
                    }
                    break;
                case MSG_Close_Progress:
                    if (dlgWaitting != null && instance != null) {
                        dlgWaitting.cancel();
                    }
                    break;
                case MSG_DisplayMessage:
                    String toastStr = msg.getData().getString("msg");
                    SDToast.makeText(XZDMActivity.this, toastStr, Toast.LENGTH_SHORT);
                    break;
                case MSG_CREATESHOP_OK:
                    // The name is read before resetShopForm empties the field, so it can still be
                    // put in the result Intent.
                    String newShopName = ((EditText) findViewById(R.id.ed_shop_name)).getText().toString();
                    resetShopForm();
                    handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "店铺添加成功!"));
                    // Runs only after the server has confirmed the shop, so the folder is not
                    // removed while an upload may still need its contents.
                    FileUtils.delFolder(Environment.getExternalStorageDirectory() + "/ssd/");
                    setResult(RESULT_OK, new Intent().putExtra("newShopName", newShopName));
                    finish();
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xzdm);

        ed_address = (EditText) findViewById(R.id.ed_address);
        // The "addr" extra is read only when "point" is present. An empty address starts a reverse
        // geocode of that point, and its answer fills the field later, asynchronously.
        if (getIntent().hasExtra("point")) {
            curGp = JsonUtil.fromJson(getIntent().getStringExtra("point"), GeoPoint.class);
            if (getIntent().hasExtra("addr")) {
                curAddr = getIntent().getStringExtra("addr");
                if (TextUtils.isEmpty(curAddr)) {
                    AddressUtil.searchAddress(curGp, new AddressUtil.AddrSearchListener() {
                        @Override
                        public void onReceiveSearchAddr(String addr) {
                            curAddr = addr;
                            ed_address.setText(curAddr);
                        }
                    });
                } else {
                    ed_address.setText(curAddr);
                }
            }
        }

        mApi = new APIs();
        parentView = (ScrollView) findViewById(R.id.pnl_content);
        ((TextView) findViewById(R.id.iv_common_title)).setText("新增店面");

        sp_quyu = (Spinner) findViewById(R.id.sp_quyu);

        // Restored before initSpinner runs, so the saved choice is applied when the adapter is
        // first set.
        selectPosition = 0;
        if (savedInstanceState != null) {
            selectPosition = savedInstanceState.getInt("select");
        }
        initSpinner();
        bitmapUtils = new BitmapUtils(this);
    }

    /**
     * Fetches areas only while the spinner still shows the placeholder. A reply with res 1
     * replaces the shared list and rebuilds the spinner; any other reply clears the shared list
     * without rebuilding, and failures are ignored.
     */
    private void refreshSpinnerData() {
        if (!hasSpinnerData) {
            ApiMgr.getAreaListData(new ICallBack() {

                @Override
                public void onSuccess(String result) {
                    // The reply is parsed twice: first as BaseResp to read the status code, then,
                    // only when it is 1, as AreaListResp for the list itself.
                    BaseResp res = JsonUtil.fromJson(result, BaseResp.class);
                    int resCode = res.getRes();

                    if (resCode == 1) {
                        AreaListResp resp = JsonUtil.fromJson(result, AreaListResp.class);

                        Vars.mAreaList = resp.getData().getList();
                        initSpinner();
                    } else {
                        Vars.mAreaList = null;
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure(HttpException exception, String msg) {

                }

            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("select", sp_quyu.getSelectedItemPosition());
    }

    /**
     * Builds labels from Vars.mAreaList or falls back to one placeholder. For example, with three
     * areas and a saved position of 5 from a longer earlier list, the selection becomes min(5, 2)
     * = 2.
     */
    private void initSpinner() {
        ArrayAdapter<CharSequence> adapter;
        //if has data
        if (Vars.mAreaList != null && !Vars.mAreaList.isEmpty()) {
            hasSpinnerData = true;
            spinnerValue = new String[Vars.mAreaList.size()];
            // Defaults to the first area's key so areaId is set before any selection event
            // arrives.
            areaId = Vars.mAreaList.get(0).getKey();
            KeyValue area;
            for (int i = 0; i < Vars.mAreaList.size(); i++) {
                area = Vars.mAreaList.get(i);
                spinnerValue[i] = area.getValue();
            }
            adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, spinnerValue);
            adapter.setDropDownViewResource(R.layout.search_item);
            sp_quyu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectPosition = position;
                    // Looks up the key by position in the shared list, so it depends on
                    // spinnerValue having been built from that same list in the same order.
                    areaId = Vars.mAreaList.get(position).getKey();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            hasSpinnerData = false;
            // The placeholder label is not an area, so no selection listener is set and areaId is
            // not changed here.
            spinnerValue = new String[]{"请到后台添加区域"};
            adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, spinnerValue);
        }
        // The spinner is enabled only when real areas are listed. The kept position is selected
        // after the adapter is set, which would reset it to the first entry; the placeholder has
        // only that one.
        sp_quyu.setEnabled(hasSpinnerData);
        sp_quyu.setAdapter(adapter);
        sp_quyu.setSelection(Math.min(selectPosition, spinnerValue.length - 1));
    }

    /**
     * Static loader that fills Vars.mAreaList with the same res-1 rule but touches no spinner, so
     * it can run with no instance of this screen.
     */
    public static void initAreaList() {
        ApiMgr.getAreaListData(new ICallBack() {

            @Override
            public void onSuccess(String result) {
                BaseResp res = JsonUtil.fromJson(result, BaseResp.class);
                int resCode = res.getRes();
                if (resCode == 1) {
                    AreaListResp resp = JsonUtil.fromJson(result, AreaListResp.class);
                    Vars.mAreaList = resp.getData().getList();

                } else {
                    Vars.mAreaList = null;
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(HttpException exception, String msg) {

            }

        });
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, retrying the area fetch until a real list is
        // shown.
        refreshSpinnerData();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The capture path lives on the application, so it is cleared here to keep a photo taken
        // on this screen from staying attached after the screen is gone. A screen destroyed only
        // to be made anew (the system's, while the camera runs) keeps it for the photo's result.
        if (isFinishing())
            SSDApplication.captureFilePath = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RCODE_ACTION_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    // The path is passed to ImageUtil.getSmallBitmap on a background thread, and
                    // its return value is not used. Picasso then loads the file into tv_shopimg on
                    // the UI thread in onPostExecute.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            ImageUtil.getSmallBitmap(SSDApplication.captureFilePath);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {

                            Picasso.with(instance)
                                    .load(new File(SSDApplication.captureFilePath))
                                    .placeholder(R.drawable.paizhao_bg)
                                    .error(R.drawable.paizhao_bg)
                                    .into(((ImageView) findViewById(R.id.tv_shopimg)));
                        }
                    }.execute();
                } else {
                    // A cancelled or failed capture drops the path, so getShopInfo sends no photo.
                    SSDApplication.captureFilePath = null;
                }
                break;
            case RCODE_ACTION_IMAGE_ADDRESS:
                if (resultCode == RESULT_OK) {
                    // The map screen returns the point as JSON under "geopoint" and the text under
                    // "address"; data is read only on RESULT_OK.
                    curGp = JsonUtil.fromJson(data.getStringExtra("geopoint"), GeoPoint.class);
                    curAddr = data.getStringExtra("address");
                    ed_address.setText(curAddr);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_this_position:
                // The wait dialog opens before the request, and each branch of the callback closes
                // it.
                handler.sendEmptyMessage(MSG_Open_Progress);
                new LocationUtil(instance).requestLocation(new LocationUtil.AddressListener() {
                    @Override
                    public void onReciveAddress(BDLocation bdLocation) {
                        if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getAddrStr())) {
                            // Degrees become microdegrees, e.g. latitude 31.2304 gives 31230400;
                            // commas are then removed from the address text.
                            curGp = new GeoPoint((int) (bdLocation.getLatitude() * 1e6), (int) (bdLocation.getLongitude() * 1e6));
                            ((EditText) findViewById(R.id.ed_address)).setText(bdLocation.getAddrStr().replace(",", ""));
                            handler.sendEmptyMessage(MSG_Close_Progress);
                        } else {
                            handler.sendEmptyMessage(MSG_Close_Progress);
                            handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "没有找到您的位置!"));
                        }
                    }
                });
                break;

            case R.id.tv_address_map:
                startActivityForResult(new Intent(instance, AddressMapActivity.class), RCODE_ACTION_IMAGE_ADDRESS);
                break;

            case R.id.tv_shopimg:
                // Vars.startCamera returns the file path the photo will be written to, or null
                // when the camera could not be started; null leads to the storage-card message.
                SSDApplication.captureFilePath = Vars.startCamera(XZDMActivity.this, RCODE_ACTION_IMAGE_CAPTURE);
                if (SSDApplication.captureFilePath == null) {
                    handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "请先正确装入存储卡"));
                }
                break;

            case R.id.tv_upload:
                // Repeated fast taps are dropped before any validation runs.
                if (!isFastDoubleClick())
                    if (curGp != null) {
                        // Microdegrees back to degrees: x is longitude and y is latitude, e.g.
                        // 121503400 gives 121.5034.
                        double x = curGp.getLongitudeE6() / 1E6;
                        double y = curGp.getLatitudeE6() / 1E6;

                        Shop mShop = getShopInfo(SSDApplication.mUSER.getId(), x, y);

                        // Checks run in order: name, owner, phone, floor area (empty or "0"), then
                        // areaId. The first failure shows its message, and CreateShop runs only
                        // when every check passes.
                        if (TextUtils.isEmpty(mShop.getName())) {
                            handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "操作被取消,店铺名称不能为空!"));
                        } else if (TextUtils.isEmpty(mShop.getBossname())) {
                            handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "操作被取消,店主姓名不能为空!"));
                        } else if (TextUtils.isEmpty(mShop.getTel())) {
                            handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "操作被取消,号码不能为空!"));
                        } else if (TextUtils.isEmpty(mShop.getArea()) || mShop.getArea().equals("0")) {
                            handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "操作被取消,营业面积不能为空!"));
                        } else if (TextUtils.isEmpty(areaId)) {
                            handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "操作被取消!,请去后台添加区域"));
                        } else {
                            CreateShop(mShop);
                        }
                    } else {
                        handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "操作被取消,请先获取当前位置GPS信息!"));
                    }
                break;

            case R.id.iv_common_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Text values are trimmed, so input made only of spaces counts as empty in the checks; the
     * photo path may be null.
     */
    private Shop getShopInfo(String userid, double x, double y) {
        Shop shop = new Shop();

        shop.setUserid(userid);
        shop.setName(((EditText) findViewById(R.id.ed_shop_name)).getText().toString().trim());
        shop.setBossname(((EditText) findViewById(R.id.ed_boss_name)).getText().toString().trim());
        shop.setTel(((EditText) findViewById(R.id.ed_tel)).getText().toString().trim());
        shop.setArea(((EditText) findViewById(R.id.ed_shop_area)).getText().toString().trim());
        shop.setAddress(ed_address.getText().toString().trim());
        shop.setPhotopath(SSDApplication.captureFilePath);
        shop.setX(x);
        shop.setY(y);
        return shop;
    }

    /**
     * Clears the text fields, restores the placeholder picture, scrolls to the top and drops the
     * capture path; curGp and areaId are kept.
     */
    private void resetShopForm() {
        ((EditText) findViewById(R.id.ed_shop_name)).setText("");
        ((EditText) findViewById(R.id.ed_boss_name)).setText("");
        ((EditText) findViewById(R.id.ed_tel)).setText("");
        ((EditText) findViewById(R.id.ed_shop_area)).setText("");
        ed_address.setText("");
        ((ImageView) findViewById(R.id.tv_shopimg)).setImageResource(R.drawable.xz_pic);
        parentView.scrollTo(0, 0);
        SSDApplication.captureFilePath = null;
    }

    /**
     * Set for the length of one create request; CreateShop ignores calls while it is true.
     */
    boolean isRequesting = false;

    @SuppressLint("WrongViewCast")
    private void CreateShop(Shop shop) {
        if (!isRequesting) {
            isRequesting = true;
            // The dialog view is inflated here rather than through the handler, so dlgInfo can be
            // updated with the upload percentage.
            dlgUploading = new Dialog(instance, R.style.dialog_transfer);
            View view;
            view = LayoutInflater.from(instance).inflate(R.layout.dlg_waitting, null);
            dlgInfo = (TextView) view.findViewById(R.id.tv_info);
            dlgInfo.setText("正在创建...0%");
            dlgInfo.setVisibility(View.VISIBLE);
            dlgUploading.setContentView(view);
            dlgUploading.setCanceledOnTouchOutside(false);
            dlgUploading.show();

            // Text fields go in the query string. "jingdu" gets x, the longitude, and "weidu" gets
            // y, the latitude.
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("user_id", shop.getUserid());
            params.addQueryStringParameter("s_name", shop.getName());
            params.addQueryStringParameter("s_admin", shop.getBossname());
            params.addQueryStringParameter("s_tel", shop.getTel());
            params.addQueryStringParameter("s_area", shop.getArea());
            params.addQueryStringParameter("s_address", shop.getAddress());
            LogUtils.d("s_address->" + shop.getAddress());
            params.addQueryStringParameter("jingdu", Double.toString(shop.getX()));
            params.addQueryStringParameter("weidu", Double.toString(shop.getY()));
            params.addQueryStringParameter("area_id", areaId);

            // The photo is attached as a multipart body field only when a path exists.
            if (!TextUtils.isEmpty(shop.getPhotopath())) {
                ImageUtil.getSmallBitmap(SSDApplication.captureFilePath);
                params.addBodyParameter("s_photo[0]", new File(shop.getPhotopath()));
            }

            ApiMgr.creatShop(params, new ICallBack() {
                @SuppressLint("WrongViewCast")
                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    // Integer percentage: 30000 of 120000 bytes gives 3000000 / 120000 = 25%. The
                    // dialog text changes only while uploading and while the dialog is showing.
                    LogUtils.d("creatShop-> " + current + "/" + total + "=" + current * 100 / total + "%");
                    if (dlgUploading != null && dlgUploading.isShowing() && isUploading) {
                        dlgInfo.setText("正在创建..." + (current * 100 / total) + "%");
                    }
                }

                @Override
                public void onSuccess(String result) {
                    BaseResp resp = JsonUtil.fromJson(result, BaseResp.class);
                    // Success is passed to the handler's MSG_CREATESHOP_OK case. Any other status
                    // shows a toast and closes the screen without calling setResult, so the caller
                    // gets RESULT_CANCELED.
                    if (resp.getRes() == 1) {
                        handler.sendEmptyMessage(MSG_CREATESHOP_OK);
                    } else {
                        SDToast.makeText(instance, "创建失败", Toast.LENGTH_SHORT);
                        XZDMActivity.this.finish();
                    }
                }

                @Override
                public void onFailure(HttpException exception, String msg) {
                    // On a transport failure the screen stays open with the form intact, so the
                    // user can tap upload again.
                    SDToast.makeText(instance, "创建失败", Toast.LENGTH_SHORT);
                }

                @Override
                public void onFinish() {
                    // Clearing the flag here lets the next tap on upload start a new request; the
                    // progress dialog is closed at the same time.
                    isRequesting = false;
                    if (dlgUploading != null && dlgUploading.isShowing()) {
                        dlgUploading.cancel();
                    }
                }
            });
        }
    }


}
