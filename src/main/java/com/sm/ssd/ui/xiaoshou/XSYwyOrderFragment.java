/*
 * Shows the orders of the person and period held in the static fields ywyId, ywyName and time of
 * BossXiaoShouByYwyActivity, with a money total above them, and opens an order's detail screen
 * when its row is tapped. initView fills the name, binds XSAdapter to listDatas and calls
 * refreshListView, which starts getDatas through the pull-to-refresh listener. getDatas parses the
 * reply into XSResp and refills listDatas in place. A tap maps the row back to its XSModel, and
 * requestDetail fetches the detail and parses it by its o_type. The two HttpHandler fields let the
 * list load and the detail request be stopped at different points of the lifecycle.
 */
package com.sm.ssd.ui.xiaoshou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.adapter.BaseListAdapter;
import com.sm.adapter.BaseModel;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.open.SDToast;
import com.sm.ssd.R;
import com.sm.todayorder.detail.OrderDetail;
import com.sm.todayorder.detail.SkDetail;
import com.sm.todayorder.detail.TodayOrderDetailAcitivty;
import com.sm.todayorder.detail.YdDetail;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class XSYwyOrderFragment extends Fragment {
    @ViewInject(R.id.list)
    PullToRefreshListView listView;
    XSAdapter listAdapter;
    /**
     * XSAdapter gets this same list instance, so every reload clears and refills it in place;
     * assigning a new list would leave the adapter showing the old rows.
     */
    ArrayList<XSModel> listDatas;
    @ViewInject(R.id.tv_money)
    TextView moneyView;
    @ViewInject(R.id.iv_null_data)
    ImageView nullView;
    @ViewInject(R.id.ywy_name)
    TextView nameView;
    /**
     * The list load; a detail request started from a row click has its own handle, so that
     * neither replaces the other.
     */
    HttpHandler<String> httpHandler, detailHandler;

    @Override
    public void onStop() {
        // Stops the list load when the fragment stops; onFinish nulls the handle,
        // so only a request still running is stopped.
        super.onStop();
        if (httpHandler != null) {
            httpHandler.stop();
        }
    }

    @Override
    public void onDestroy() {
        // A detail request still running when the screen goes would open the detail screen
        // from a fragment that has no activity.
        super.onDestroy();
        if (detailHandler != null) {
            detailHandler.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_xs_ywy_order, null);
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        // The name is read once per view creation, while ywyId and time are read again at every
        // load in getDatas.
        nameView.setText(BossXiaoShouByYwyActivity.ywyName);
        // listDatas outlives the view while the fragment instance is kept, so rows already loaded
        // are shown again at once; only a missing or empty list gets the placeholder.
        if (listDatas == null || listDatas.size() == 0) {
            // placeholder row shown until the first load finishes
            listDatas = new ArrayList<>();
            XSModel temp = new XSModel();
            temp.setOrderId("-1");
            listDatas.add(temp);
        }
        listAdapter = new XSAdapter(getActivity(), listDatas);
        listView.setAdapter(listAdapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getDatas();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The pull-to-refresh ListView counts its header views in position, so they are
                // subtracted to index listDatas; with one header, a tap on position 1 reads
                // listDatas.get(0).
                XSModel model = listDatas.get(position
                        - listView.getRefreshableView()
                        .getHeaderViewsCount());
                // The placeholder row shown before the first load is no order.
                if ("-1".equals(model.getOrderId())) return;
                requestDetail(model.getOrderId(), model.getType(), model.yd);
            }
        });
        // This runs last, after the adapter and refresh listener are set, so the load it starts
        // has a list to fill.
        refreshListView();
    }

    /**
     * Types 1, 2 and 3 attach a parsed "detail" extra, a pre-order also its paid amount "yd"; any
     * other type opens the detail screen with just "type". The failure callback is empty, so a failed request does nothing.
     */
    private void requestDetail(String orderId, final int type, final String yd) {
        detailHandler = ApiMgr.getTodayOrderDetail(orderId, type,
                new ICallBack() {

                    @Override
                    public void onSuccess(String result) {
                        Intent intent = new Intent(getActivity(),
                                TodayOrderDetailAcitivty.class);
                        // type tells the detail screen which detail class the "detail" extra
                        // holds; boss is set to true for every request made from here.
                        intent.putExtra("type", type);
                        intent.putExtra("boss", true);
                        switch (type) {
                            case 1:
                                // The whole reply body, not a field inside it, is parsed into the
                                // class chosen by type.
                                OrderDetail orderDetail = JsonUtil.fromJson(
                                        result, OrderDetail.class);
                                intent.putExtra("detail", orderDetail);
                                break;
                            case 2:
                                SkDetail skDetail = JsonUtil.fromJson(result,
                                        SkDetail.class);
                                intent.putExtra("detail", skDetail);
                                break;
                            case 3:
                                YdDetail ydDetail = JsonUtil.fromJson(result,
                                        YdDetail.class);
                                intent.putExtra("detail", ydDetail);
                                intent.putExtra("yd", yd);
                                break;
                            default:
                                break;
                        }
                        getActivity().startActivity(intent);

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

    public void refreshListView() {
        // setRefreshing puts the list into its refreshing state, and the library then calls the
        // listener set in initView, so this both shows the indicator and starts getDatas.
        listView.setRefreshing();
    }

    private void getDatas() {
        // ywyId and time are read when the request starts, so a change to them takes effect only
        // on the next refresh.
        httpHandler = ApiMgr.getXSYwyOrder(BossXiaoShouByYwyActivity.ywyId,
                BossXiaoShouByYwyActivity.time, new ICallBack() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        // The reply is parsed twice: first as BaseResp to read res, then, only
                        // when res is 1, as XSResp for the money and the rows.
                        BaseResp base = JsonUtil.fromJson(result, BaseResp.class);
                        if (base.getRes() == 1) {
                            XSResp resp = JsonUtil.fromJson(result, XSResp.class);
                            // user_money is shown as text, exactly as the server sends it.
                            moneyView.setText(resp.getMoney());
                            // Clearing before the null check also removes the placeholder row, so
                            // a success with no data leaves an empty list and the empty-data
                            // image.
                            listDatas.clear();
                            if (resp.getData() != null) {
                                nullView.setVisibility(View.GONE);
                                listDatas.addAll(resp.getData());
                            } else {
                                nullView.setVisibility(View.VISIBLE);
                            }
                            listAdapter.notifyDataSetChanged();
                        } else {
                            // Any res other than 1 counts as no data: an empty list, money shown
                            // as 0 and the empty-data image.
                            listDatas.clear();
                            listAdapter.notifyDataSetChanged();
                            moneyView.setText("0");
                            nullView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // A failure empties the list as well, so no figures of another period stay.
                        listDatas.clear();
                        moneyView.setText("0");
                        listAdapter.notifyDataSetChanged();
                        nullView.setVisibility(View.VISIBLE);
                        SDToast.makeText(getActivity(), "获取失败，请重试", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFinish() {
                        // Ends the refresh indicator and drops the handle.
                        listView.onRefreshComplete();
                        httpHandler = null;
                    }
                });
    }

    /**
     * Binds XSModel rows to item_boss_xiaoshou_ywy_order through a ViewHolder kept in each view's
     * tag, so recycled views skip inflation and injection.
     */
    class XSAdapter extends BaseListAdapter {

        public XSAdapter(Context context, List<? extends BaseModel> datas) {
            super(context, datas);
        }

        /**
         * Row backgrounds alternate between these two colors by position: rows 0, 2 and 4 take the
         * first, rows 1, 3 and 5 the second.
         */
        int[] mColors = new int[]{0xff24344e, 0xff374864};

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            XSModel model = (XSModel) mDatas.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.item_boss_xiaoshou_ywy_order, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The placeholder row with order id "-1", and any row with a null order id, are left
            // as inflated, with no text or color set.
            if (model.getOrderId() != null && !model.getOrderId().equals("-1")) {
                holder.shopName.setText(model.getShopName());
                holder.totalMoney.setText(model.getTotalMoney());
                holder.time.setText(model.getTime());
                holder.background.setBackgroundColor(mColors[position
                        % mColors.length]);
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.tv_shop_name)
            TextView shopName;
            @ViewInject(R.id.tv_order_money)
            TextView totalMoney;
            @ViewInject(R.id.tv_order_time)
            TextView time;
            @ViewInject(R.id.pnl_background)
            LinearLayout background;
        }
    }

    /**
     * The full reply of the order list: the rows under data and the money total under user_money,
     * added to the res field of BaseResp.
     */
    class XSResp extends BaseResp {
        @SerializedName(value = "data")
        ArrayList<XSModel> data;
        @SerializedName(value = "user_money")
        String money;

        public ArrayList<XSModel> getData() {
            return data;
        }

        public void setData(ArrayList<XSModel> data) {
            this.data = data;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }

    /**
     * o_type is passed to requestDetail and decides which detail class is parsed there (1, 2 or 3).
     */
    class XSModel extends BaseModel {
        /**
         * order_id is compared as text with "-1", the id that only the placeholder row carries.
         */
        @SerializedName(value = "order_id")
        String orderId;
        @SerializedName(value = "s_name")
        String shopName;
        @SerializedName(value = "total")
        String totalMoney;
        @SerializedName(value = "time")
        String time;
        @SerializedName(value = "o_type")
        int type;
        /**
         * yd has no getter; the row click reads this field directly.
         */
        @SerializedName(value = "yd")
        String yd;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getTotalMoney() {
            return totalMoney;
        }

        public void setTotalMoney(String totalMoney) {
            this.totalMoney = totalMoney;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
