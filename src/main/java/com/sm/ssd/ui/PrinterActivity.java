/*
 * Shows the phone's paired Bluetooth devices that report an imaging or uncategorised class,
 * connects through the Pos library to the one tapped, and prints the PrintOrder passed in the
 * "order" extra as a receipt. Tapping a row prints at once if Pos already reports a connection;
 * otherwise it calls POS_Open and leaves printing to the ACTION_CONNECTED broadcast. The broadcast
 * receiver and the Handler meet on the static dialog field: ACTION_STARTCONNECTING shows a
 * connecting dialog, and a later ACTION_CONNECTED closes it and posts MSG_DOC_PRINT. The printer
 * list is rebuilt through the Handler each time the screen resumes.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.LayoutUtils;
import btmanager.Pos;

import com.sm.bean.PrintOrder;
import com.sm.bean.PrintProduct;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrinterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Receipt content read from the "order" extra in onCreate; printOrder() dereferences it
     * without a null check, so it must be set before any print is triggered.
     */
    PrintOrder printOrder;

    /**
     * Keys shared by each row map built in getBoundedPrinters() and by the from-array of the
     * SimpleAdapter; renaming one side alone breaks the row binding.
     */
    public static final String ICON = "ICON", PRINTERNAME = "PRINTERNAME", PRINTERMAC = "PRINTERMAC";

    private static ListView listView; //蓝牙设备listView
    /**
     * Static, so it outlives this activity instance; it is replaced on every MSG_LOOKUP_PRINTERS
     * and indexed by list position in onItemClick.
     */
    private static List<Map<String, Object>> boundedPrinters; //已配对打印机列表

    String mOrderID;
    String mTotalPrice;

    /**
     * Created once in onCreate, registered in onResume and unregistered in onPause, so
     * registrations stay paired across pause and resume cycles.
     */
    private static BroadcastReceiver receiver; //广播
    /**
     * Holds the connecting dialog; the receiver only posts a print on ACTION_CONNECTED while this
     * is non-null, and being static it keeps its value across activity instances.
     */
    private static ProgressDialog dialog;

    final int nWidthTimes = 2;
    final int nHeightTimes = 2;

    /**
     * Message codes dispatched by the Handler's switch; they only need to be distinct from one
     * another.
     */
    final int MSG_Open_Progress = 4481;
    final int MSG_Close_Progress = 281;
    final int MSG_DisplayMessage = 304;
    final int MSG_DOC_PRINT = 305;
    final int MSG_DOC_PRINT_OK = 306;
    final int MSG_LOOKUP_PRINTERS = 307;

    /**
     * Created and shown by MSG_Open_Progress and cancelled by MSG_Close_Progress.
     */
    Dialog dlgWaitting = null;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_common_back: //返回
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(findViewById(R.id.iv_common_back));
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getParcelableExtra returns null when no "order" extra was sent; printOrder() would then
        // fail on its first field read.
        printOrder = getIntent().getParcelableExtra("order");
        setContentView(R.layout.activity_byrw_cgxx_printer);
        ((TextView) findViewById(R.id.iv_common_title)).setText("订单打印");//标题
        listView = (ListView) findViewById(R.id.listViewSettingConnect);
        listView.setOnItemClickListener(this);

        // Pos must be initialised before any POS_ call below; it is released in onStop() and
        // initialised again in onStart().
        Pos.APP_Init(this);

        initBroadcast();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Pos.APP_Init(this);
    }

    @Override
    protected void onResume() {
        //注册广播
        //注册接收器，监听蓝牙连接情况
        super.onResume();
        // Listens for the three connection actions by their plain string names; onPause must
        // unregister this same receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DISCONNECTED");
        intentFilter.addAction("ACTION_CONNECTED");
        intentFilter.addAction("ACTION_STARTCONNECTING");
        registerReceiver(receiver, intentFilter);

        // Rebuilds the printer list 200 ms after each resume, so devices paired while the screen
        // was away show up on return.
        handler.sendEmptyMessageDelayed(MSG_LOOKUP_PRINTERS, 200);

    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Pos.APP_UnInit();
    }

    // listView中点击物件时触发此方法
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes boundedPrinters directly, which is also the adapter's backing list, so
        // rows and maps line up one to one.
        String mac = (String) boundedPrinters.get(position).get(PRINTERMAC);
        // When a connection is already open the tapped MAC is not used: the receipt goes to
        // whichever printer is currently connected.
        if (Pos.POS_isConnected()) {//若是已经连接，直接打印
            handler.sendEmptyMessage(MSG_DOC_PRINT);
        } else {//若是未连接，则连接
            // Printing is not started here; it follows from the ACTION_CONNECTED broadcast handled
            // in initBroadcast().
            Pos.POS_Open(mac);
        }
    }

    // 获取已配对的蓝牙打印机列表
    private List<Map<String, Object>> getBoundedPrinters() {
        // Returns an empty list when the device has no Bluetooth adapter or no bonded devices,
        // which leaves the ListView empty.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        BluetoothAdapter mBluetoothAdapter;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();// 获取适配器上保存的连接列表，输出到set中
            if (pairedDevices.size() > 0) {

                for (BluetoothDevice device : pairedDevices) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Only two major classes are kept: IMAGING gets the app's printer icon,
                    // UNCATEGORIZED the system Bluetooth icon; any other class is skipped by
                    // continue before its map is added.
                    if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                        map.put(ICON, R.drawable.printericon);
                    } else if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED) {
                        map.put(ICON, android.R.drawable.stat_sys_data_bluetooth);
                    } else {
                        continue;
                    }
                    map.put(PRINTERNAME, device.getName());
                    map.put(PRINTERMAC, device.getAddress());
                    list.add(map);
                }
            }
        }
        return list;
    }

    // 初始化蓝牙广播管道。
    private void initBroadcast() {
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // May be null; only the ACTION_STARTCONNECTING branch reads it, and that branch
                // checks for null first.
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (action.equals("ACTION_CONNECTED")) {
                    if (dialog != null) {
                        // 蓝牙连接成功,dialog关闭
                        dialog.cancel();
                        // Printing is chained to the connecting dialog: if no
                        // ACTION_STARTCONNECTING carrying a device came first, dialog is null and
                        // nothing is printed.
                        handler.sendEmptyMessage(MSG_DOC_PRINT);

                    }
                } else if (action.equals("ACTION_DISCONNECTED")) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                } else if (action.equals("ACTION_STARTCONNECTING")) {
                    if (device != null) {
                        // Replaces any earlier dialog reference with a new one for each connection
                        // attempt.
                        dialog = LayoutUtils.showDialog(PrinterActivity.this, "正在连接" + device.getName());
                    }
                }
            }
        };
    }


    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the activity's
     * main thread, so each case may touch views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case MSG_Open_Progress:
                    // Does nothing unless instance is set, since the dialog needs it as its
                    // context.
                    if (instance == null) break;
                    dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
                    dlgWaitting.setContentView(R.layout.dlg_waitting);
                    dlgWaitting.show();
                    break;

                case MSG_Close_Progress:
                    if (dlgWaitting == null || instance == null) break;
                    dlgWaitting.cancel();
                    break;

                case MSG_DisplayMessage:
                    // Expects the toast text under the "msg" key of the message's data Bundle;
                    // getData() gives an empty bundle when none was set, so the text is then null.
                    Bundle bundle = msg.getData();
                    String toastStr = bundle.getString("msg");
                    Toast toast = Toast.makeText(PrinterActivity.this, toastStr, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case MSG_DOC_PRINT:
                    printOrder();
                    break;

                case MSG_LOOKUP_PRINTERS:
                    // Copies the current order id and total from Vars on each lookup.
                    mOrderID = Vars.mThisOrderId;
                    mTotalPrice = Vars.mThisOrderTotalPrice;
                    boundedPrinters = getBoundedPrinters();

                    // Each row binds ICON, PRINTERNAME and PRINTERMAC to the icon, name and MAC
                    // views, in that order.
                    listView.setAdapter(new SimpleAdapter(
                            PrinterActivity.this,
                            boundedPrinters,
                            R.layout.list_item_printernameandmac,
                            new String[]{ICON, PRINTERNAME, PRINTERMAC},
                            new int[]{R.id.btListItemPrinterIcon, R.id.tvListItemPrinterName, R.id.tvListItemPrinterMac}));


                    break;

            }

        }

        ;
    };

    /**
     * Writes the receipt as Pos calls in print order: centred company heading, left-aligned header
     * fields, product rows, optional gift rows, totals, optional arrears, salesperson and
     * signature line, then a centred footer and three blank feeds. It assumes a connection is open
     * and that getProductData() is non-null.
     */
    private void printOrder() {
        Pos.POS_S_Align(1); //居中
        Pos.POS_S_TextOut(printOrder.getCompany(), 0, 2, 2, 0, 8);
        Pos.POS_FeedLine();
        Pos.POS_FeedLine();
        // Reset after the heading, before switching to left alignment for the body.
        Pos.POS_Reset();

        Pos.POS_S_Align(0); //居左
        Pos.POS_S_TextOut("单号：", 0, 2, 2, 0, 0);
        // The value is printed at offset 72, after the label, with different trailing arguments
        // from the label.
        Pos.POS_S_TextOut(printOrder.getOrderId(), 72, 2, 2, 1, 0);//单号
        Pos.POS_FeedLine();
        Pos.POS_S_TextOut("客户：" + printOrder.getShopName(), 0, 2, 2, 0, 0);//客户
        Pos.POS_FeedLine();
        Pos.POS_S_TextOut("时间：", 0, 2, 2, 0, 0);
        Pos.POS_S_TextOut(printOrder.getTime(), 72, 2, 2, 1, 0);//时间
        Pos.POS_FeedLine();
        Pos.POS_FeedLine();
        Pos.POS_S_TextOut("商品   数量      单价       金额", 0, 2, 2, 0, 0);
        Pos.POS_FeedLine();
        Pos.POS_S_TextOut("================================", 0, 2, 2, 0, 0);
        Pos.POS_FeedLine();
        Pos.POS_S_TextOut("单品销售:", 0, 2, 2, 0, 0);
        Pos.POS_FeedLine();
        // Each product takes two printed lines: name plus spec, then quantity, unit price and
        // amount on one line.
        for (int i = 0; i < printOrder.getProductData().size(); i++) {
            PrintProduct p = printOrder.getProductData().get(i);
            Pos.POS_S_TextOut(p.getName() + p.getSpec(), 0, 2, 2, 0, 0); //商品名称  规格
            Pos.POS_FeedLine();
            // Quantity is centred on 116 at 12 units per character: a quantity "10" gives 116 -
            // 24/2 = 104.
            Pos.POS_S_TextOut(p.getNum(), 116 - (p.getNum().length() * 12) / 2, 2, 2, 1, 0); //数量
            // Unit price is centred on 242 the same way: "3.50" gives 242 - 48/2 = 218.
            Pos.POS_S_TextOut(p.getPrice(), 242 - (p.getPrice().length() * 12) / 2, 2, 2, 1, 0);//单价
            String all = p.getTotal();
            // Amount is right-aligned to end at 384: "35.00" gives 384 - 5 * 12 = 324.
            Pos.POS_S_TextOut(all, 384 - all.length() * 12, 2, 2, 1, 0); //金额
            Pos.POS_FeedLine();
        }
        // The gift block is printed only when getCxpData() is non-null and non-empty; gift rows
        // show the name without spec and the quantity only.
        if (printOrder.getCxpData() != null && printOrder.getCxpData().size() > 0) {
            Pos.POS_S_TextOut("————————————————", 0, 2, 2, 0, 0);
            Pos.POS_FeedLine();
            Pos.POS_S_TextOut("赠品：", 0, 2, 2, 0, 0);
            Pos.POS_FeedLine();
            for (int i = 0; i < printOrder.getCxpData().size(); i++) {
                PrintProduct p = printOrder.getCxpData().get(i);
                Pos.POS_S_TextOut(p.getName(), 0, 2, 2, 0, 0);
                Pos.POS_FeedLine();
                Pos.POS_S_TextOut(p.getNum(), 116 - (p.getNum().length() * 12) / 2, 2, 2, 1, 0); //数量
                Pos.POS_FeedLine();
            }
        }

        Pos.POS_S_TextOut("________________________________", 0, 2, 2, 0, 0);
        Pos.POS_FeedLine();
        Pos.POS_S_TextOut("数量合计：", 0, 2, 2, 0, 0);
        // Concatenating "" turns the total count into a string whatever its type.
        Pos.POS_S_TextOut(printOrder.getTotalNum() + "", 120, 2, 2, 1, 0);
        Pos.POS_FeedLine();
        Pos.POS_S_TextOut("金额合计：", 0, 2, 2, 0, 0);
        Pos.POS_S_TextOut(printOrder.getTotoalMoney() + "元", 120, 2, 2, 0, 0);
        Pos.POS_FeedLine();
        // A reset follows each money line; the next line passes its own size arguments again.
        Pos.POS_Reset();
        Pos.POS_S_TextOut("实收金额：", 0, 2, 2, 0, 0);
        Pos.POS_S_TextOut(printOrder.getActualMoney() + "元", 120, 2, 2, 0, 0);
        Pos.POS_FeedLine();
        Pos.POS_Reset();
        // Float.parseFloat throws on null or non-numeric text, which stops the rest of the
        // receipt; "0" or "0.00" skips the arrears line.
        if (Float.parseFloat(printOrder.getArrearsMoney()) != 0) {
            Pos.POS_S_TextOut("欠款金额：", 0, 2, 2, 0, 0);
            Pos.POS_S_TextOut(printOrder.getArrearsMoney() + "元", 120, 2, 2, 0, 0);
            Pos.POS_FeedLine();
            Pos.POS_Reset();
        }
        Pos.POS_S_TextOut("业务员：", 0, 2, 2, 0, 0);
        Pos.POS_S_TextOut(printOrder.getYwy(), 96, 2, 2, 0, 0);
        Pos.POS_FeedLine();
        Pos.POS_S_TextOut("客户签字：", 0, 2, 2, 0, 0);
        Pos.POS_FeedLine();
        Pos.POS_FeedLine();
        Pos.POS_S_TextOut("================================", 0, 2, 2, 0, 0);
        Pos.POS_FeedLine();
        // The footer switches back to centre alignment and passes zero for the size arguments.
        Pos.POS_S_Align(1);
        Pos.POS_S_TextOut("(此小票是唯一凭证,请妥善保管)", 0, 0, 0, 1, 0);
        Pos.POS_FeedLine();
        Pos.POS_S_TextOut("服务热线：" + printOrder.getTel(), 0, 0, 0, 1, 0);
        Pos.POS_FeedLine();
        // Three trailing feeds advance the paper past the last printed text.
        Pos.POS_FeedLine();
        Pos.POS_FeedLine();
    }
}
