/*
 * Shows one order's header and item lists and can pass the order on to the printer screen.
 * onCreate injects the annotated views. initValue then picks the payload class from the "type"
 * extra (1 OrderDetail, 2 SkDetail, 3 YdDetail), fills in the header text and stores the item
 * lists and money strings. initListView builds both lists from those stored items, and print later
 * reads the same fields to build a PrintOrder, so initValue must run before either.
 */
package com.sm.todayorder.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.bean.PrintOrder;
import com.sm.bean.PrintProduct;
import com.sm.open.ScrollViewWithListView;
import com.sm.open.Utility;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.ssd.ui.PrinterActivity;

import java.util.ArrayList;

public class TodayOrderDetailAcitivty extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.iv_common_title)
    TextView title;
    @ViewInject(R.id.tv_order_id)
    TextView tv_order_id;
    @ViewInject(R.id.tv_order_datetime)
    TextView tv_order_datetime;
    @ViewInject(R.id.tv_boss_name)
    TextView tv_boss_name;
    @ViewInject(R.id.tv_yd_type)
    TextView tv_yd_type;
    @ViewInject(R.id.tv_addr)
    TextView tv_addr;
    @ViewInject(R.id.tv_order_bill)
    TextView tv_order_bill;
    @ViewInject(R.id.ll_order_sk)
    LinearLayout ll_order_sk;
    @ViewInject(R.id.tv_order_sk)
    TextView tv_order_sk;
    /**
     * 下单商品明细
     */
    @ViewInject(R.id.lv_goods)
    ScrollViewWithListView proListView;
    /**
     * pros and cxps are set in initValue and then used by both initListView and print.
     */
    ProsAdapter prosAdapter;
    ArrayList<Pro> pros;

    /**
     * 免费赠送明细
     */
    @ViewInject(R.id.pnl_cuxiao)
    LinearLayout pnl_cuxiao;
    @ViewInject(R.id.lv_goods_free)
    ScrollViewWithListView cxpListView;
    CxpAdapter cxpsApapter;
    ArrayList<Cxp> cxps;


    /**
     * Only the detail field that matches type is filled in; the other two stay null.
     */
    OrderDetail orderDetail;
    SkDetail skDetail;
    YdDetail ydDetail;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todayorder_detail);
        // Must run before initValue, which writes to the injected views.
        ViewUtils.inject(this);

        initValue();
        initListView();
        // When the "boss" extra is true, the print icon is removed from the layout.
        if (getIntent().getBooleanExtra("boss", false))
            findViewById(R.id.iv_print).setVisibility(View.GONE);
    }
    /**
     * Header values that initValue captures and print passes to PrintOrder; money amounts are kept
     * as strings.
     */
    String orderId;
    String orderTime;
    String shopName;
    String arrearsMoney;
    String actualMoney;
    String totalMoney;

    private void initValue() {
        // Falls back to 1, a plain order, when the extra is missing.
        type = getIntent().getIntExtra("type", 1);
        switch (type) {
            case 1:
                orderDetail = (OrderDetail) getIntent().getSerializableExtra("detail");
                pros = orderDetail.getProList();
                cxps = orderDetail.getCxpList();

                title.setText(orderDetail.getShop().getName());
                tv_order_id.setText("订单编号：" + orderDetail.getShop().getId());
                tv_order_datetime.setText("订单时间：" + orderDetail.getShop().getTime());
                tv_boss_name.setText("店主姓名：" + orderDetail.getShop().getAdmin());
                tv_addr.setText("店铺地址：" + orderDetail.getShop().getAddr());
                tv_order_bill.setText("总金额：￥" + orderDetail.getShop().getTotal());


                orderId = orderDetail.getShop().getId();
                shopName = orderDetail.getShop().getName();
                orderTime = orderDetail.getShop().getTime();
                totalMoney = orderDetail.getShop().getTotal();
                // For type 1 the whole total counts as paid and nothing is outstanding.
                actualMoney = totalMoney;
                arrearsMoney = "0";

                break;

            case 2:
                skDetail = (SkDetail) getIntent().getSerializableExtra("detail");
                pros = skDetail.getProList();
                cxps = skDetail.getCxpList();

                title.setText(skDetail.getShop().getName());
                tv_order_id.setText("订单编号：" + skDetail.getShop().getId());
                tv_order_datetime.setText("订单时间：" + skDetail.getShop().getTime());
                tv_boss_name.setText("店主姓名：" + skDetail.getShop().getAdmin());
                tv_addr.setText("店铺地址：" + skDetail.getShop().getAddr());
                tv_order_bill.setText("总金额：￥" + skDetail.getShop().getTotal());
                // Only type 2 shows the sk row. setTextSize(float) reads 16 in scaled pixels.
                tv_order_bill.setTextSize(16);
                ll_order_sk.setVisibility(View.VISIBLE);
                tv_order_sk.setText(skDetail.getShop().getSk());

                orderId = skDetail.getShop().getId();
                shopName = skDetail.getShop().getName();
                orderTime = skDetail.getShop().getTime();
                totalMoney = skDetail.getShop().getTotal();
                arrearsMoney = skDetail.getShop().getSk();
                // The amount owed is the header's sk, and the paid amount is the total minus it,
                // kept to two decimals: total "100" and sk "30.5" give "69.50". A non-numeric
                // string throws NumberFormatException.
                actualMoney = String.format("%.2f", Double.parseDouble(totalMoney) - Double.parseDouble(arrearsMoney));

                break;
            case 3:
                ydDetail = (YdDetail) getIntent().getSerializableExtra("detail");
                pros = ydDetail.getProList();
                cxps = ydDetail.getCxpList();
                title.setText(ydDetail.getShop().getName());
                tv_order_id.setText("订单编号：" + ydDetail.getShop().getId());
                tv_order_datetime.setText("订单时间：" + ydDetail.getShop().getTime());
                tv_boss_name.setText("店主姓名：" + ydDetail.getShop().getAdmin());
                tv_addr.setText("店铺地址：" + ydDetail.getShop().getAddr());
                tv_yd_type.setVisibility(View.VISIBLE);
                tv_yd_type.setText("预单类型：" + ydDetail.getShop().getCon());
                tv_order_bill.setText("总金额：￥" + ydDetail.getShop().getTotal());


                orderId = ydDetail.getShop().getId();
                shopName = ydDetail.getShop().getName();
                orderTime = ydDetail.getShop().getTime();
                totalMoney = ydDetail.getShop().getTotal();
                // Here the paid amount comes from the "yd" extra instead of the payload, and the
                // amount owed is worked out from it: total "100" and yd "40" give actual "40.00"
                // and arrears "60.00". totalMoney itself keeps its raw format.
                actualMoney = String.format("%.2f", Double.parseDouble(getIntent().getStringExtra("yd")));
                double arrears = Double.parseDouble(totalMoney) - Double.parseDouble(actualMoney);
                arrearsMoney = String.format("%.2f", arrears);
                break;

        }


    }

    public void initListView() {

        prosAdapter = new ProsAdapter(this, pros);
        proListView.setAdapter(prosAdapter);
        // Sized after the adapter is attached, since the helper, going by its name, works out the
        // height from the list's children.
        Utility.setListViewHeightBasedOnChildren(proListView);

        // The free-item panel stays hidden unless there is at least one Cxp; a null or empty list
        // skips creating the adapter.
        if (cxps != null && cxps.size() > 0) {
            pnl_cuxiao.setVisibility(View.VISIBLE);
            cxpsApapter = new CxpAdapter(this, cxps);
            cxpListView.setAdapter(cxpsApapter);
            Utility.setListViewHeightBasedOnChildren(cxpListView);
        }
    }

    private void print() {
        ArrayList<PrintProduct> pp = new ArrayList<>();
        // num counts units across both lists: ordered quantities 2 and 3 plus 1 free give "6".
        // Each getNum must parse as an integer or parseInt throws.
        int num = 0;
        for (Pro pro : pros) {
            PrintProduct printProduct = new PrintProduct(pro);
            num += Integer.parseInt(pro.getNum());
            pp.add(printProduct);
        }
        ArrayList<PrintProduct> cp = new ArrayList<>();
        if (cxps != null) {
            for (Cxp cxp : cxps) {
                PrintProduct printProduct = new PrintProduct(cxp);
                num += Integer.parseInt(cxp.getNum());
                cp.add(printProduct);
            }
        }
        // The seller's company, name and phone come from SSDApplication.mUSER; the other values
        // are the fields that initValue captured.
        PrintOrder printOrder = new PrintOrder(SSDApplication.mUSER.getBasic().getCompany(), orderId,
                shopName, orderTime, pp, cp, "" + num,
                totalMoney, actualMoney, arrearsMoney, SSDApplication.mUSER.getName(),
                SSDApplication.mUSER.getBasic().getPhone(), 1);
        Intent intent = new Intent(this, PrinterActivity.class);
        intent.putExtra("order", printOrder);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the back icon closes the screen and the print icon builds the
        // printout and opens PrinterActivity.
        switch (view.getId()) {
            case R.id.iv_common_back:
                finish();
                break;
            case R.id.iv_print:
                print();
                break;
        }

    }
}
