/*
 * Fetches a total amount and a list of products, each with a count and a money figure, for the
 * date in BossXiaoShouActivity.time, and shows them in a pull-to-refresh list. A pull or a call to
 * refreshListView puts the list into its refreshing state, whose listener runs getDatas. The
 * callbacks then refill the single listDatas list behind the adapter and toggle the empty-data
 * image. The running request is kept in httpHandler so onStop can cancel it, and the JSON is read
 * into the nested XSResp and XSModel types.
 */
package com.sm.ssd.ui.xiaoshou;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class XSFreeFragment extends Fragment {

    @ViewInject(R.id.list)
    PullToRefreshListView listView;
    @ViewInject(R.id.tv_money)
    TextView moneyView;
    @ViewInject(R.id.iv_null_data)
    ImageView nullView;

    /**
     * Backs the adapter: the callbacks change it in place and then notify. It keeps its rows
     * between view re-creations because the activity reuses this fragment object.
     */
    ArrayList<XSModel> listDatas;
    XSAdapter listAdapter;

    /**
     * Set while a request is in flight and cleared in onFinish, so onStop only stops a live
     * request.
     */
    HttpHandler<String> httpHandler;

    @Override
    public void onStop() {
        super.onStop();
        if (httpHandler != null) {
            httpHandler.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_xs_free, null);
        // Views are injected into this fragment's fields before initView touches listView.
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        // A single row with proName "-1" is added only when there is nothing to show, so the list
        // is never empty before the first load. The adapter leaves that row unbound.
        if (listDatas == null || listDatas.size() == 0) {
            listDatas = new ArrayList<XSModel>();
            XSModel temp = new XSModel();
            temp.setProName("-1");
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
        // setRefreshing puts the list into its refreshing state, which calls the listener set
        // above and so loads data as soon as the view exists.
        refreshListView();
    }

    public void refreshListView() {
        listView.setRefreshing();
    }

    private void getDatas() {
        // time is read when the request is built, so a date picked in the activity applies from
        // the next refresh on.
        httpHandler = ApiMgr.getXSFree(BossXiaoShouActivity.time, new ICallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // The body is parsed twice: first as BaseResp only to read res, then in full as
                // XSResp once res is 1.
                BaseResp base = JsonUtil.fromJson(result, BaseResp.class);
                if (base.getRes() == 1) {
                    XSResp resp = JsonUtil.fromJson(result,
                            XSResp.class);
                    moneyView.setText(resp.getMoney());
                    // When data is absent the rows are emptied and the empty image is shown.
                    if (resp.getData() != null) {
                        nullView.setVisibility(View.GONE);
                        // Clearing first removes the "-1" placeholder and any rows from an earlier
                        // date before the new rows are added.
                        listDatas.clear();
                        listDatas.addAll(resp.getData());
                        listAdapter.notifyDataSetChanged();
                    } else {
                        listDatas.clear();
                        listAdapter.notifyDataSetChanged();
                        nullView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any res other than 1 is treated like empty data: the rows are removed and
                    // the empty image is shown.
                    listDatas.clear();
                    listAdapter.notifyDataSetChanged();
                    nullView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                // A failure empties the list as well, so no figures of another period stay.
                listDatas.clear();
                // The total is reset to "0" so no earlier amount stays next to the empty list.
                moneyView.setText("0");
                listAdapter.notifyDataSetChanged();
                nullView.setVisibility(View.VISIBLE);
                SDToast.makeText(getActivity(), "获取失败，请重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinish() {
                // Ends the pull indicator and drops the handler so a later onStop has nothing to
                // cancel.
                listView.onRefreshComplete();
                httpHandler = null;
            }
        });
    }

    class XSAdapter extends BaseListAdapter {

        /**
         * Two ARGB row colours alternate by position: rows 0, 2 and 4 use the first, and rows 1, 3
         * and 5 use the second.
         */
        int[] mColors = new int[] { 0xff24344e, 0xff374864 };

        public XSAdapter(Context context, List<? extends BaseModel> datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            XSModel model = (XSModel) mDatas.get(position);
            ViewHolder holder = null;
            // Views are recycled through the holder stored as the tag, so inflation and injection
            // happen only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_boss_xiaoshou_free, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The "-1" placeholder gets no text or colour, so it shows the item layout as
            // inflated.
            if (!model.getProName().equals("-1")) {
                holder.name.setText(model.getProName());
                holder.num.setText(model.getProNum());
                holder.money.setText(model.getMoney());
                holder.background.setBackgroundColor(mColors[position % mColors.length]);
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.pnl_background)
            LinearLayout background;
            @ViewInject(R.id.tv_name)
            TextView name;
            @ViewInject(R.id.tv_num)
            TextView num;
            @ViewInject(R.id.tv_money)
            TextView money;
        }
    }

    /**
     * The full response shape: product rows under "data" and the total under "today_money", kept
     * as a string and set straight into moneyView.
     */
    class XSResp extends BaseResp {

        @SerializedName("data")
        ArrayList<XSModel> data;
        @SerializedName("today_money")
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
     * One product row. All three values are JSON strings shown as received, with no number
     * formatting.
     */
    class XSModel extends BaseModel {
        @SerializedName("product_name")
        String proName;
        @SerializedName("cuxiao_num")
        String proNum;
        @SerializedName("total_money")
        String money;

        public String getProName() {
            return proName;
        }

        public void setProName(String proName) {
            this.proName = proName;
        }

        public String getProNum() {
            return proNum;
        }

        public void setProNum(String proNum) {
            this.proNum = proNum;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

    }
}
