/*
 * Shows the products sold by the person and in the period held in the static fields of
 * BossXiaoShouByYwyActivity, grouped by their b_name in an expandable list, with the today_money
 * total above them. getDatas is started by refreshListView through the pull-to-refresh listener.
 * It parses the reply into ProResp and rebuilds two shared collections in place: groupDatas holds
 * the group names in the order they first appear, and childDatas maps each name to its products.
 * XSProExListAdapter reads both collections by reference and works out each group's money total
 * whenever it draws that group's header. Until the first load, a placeholder group "-1" with no
 * products fills the list, and the adapter hides it.
 */
package com.sm.ssd.ui.xiaoshou;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.adapter.BaseModel;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.open.SDToast;
import com.sm.ssd.R;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class XSYwyProFragment extends Fragment {

    PullToRefreshExpandableListView listView;
    XSProExListAdapter listAdapter;
    /**
     * Keyed by the names in groupDatas. The two must change together, because the adapter finds
     * each group's products by its name.
     */
    HashMap<String, ArrayList<Pro>> childDatas;
    ArrayList<String> groupDatas;
    @ViewInject(R.id.tv_money)
    TextView moneyView;
    @ViewInject(R.id.tv_ywy_name)
    TextView nameView;
    @ViewInject(R.id.iv_null_data)
    ImageView nullView;
    /**
     * The handle of the running load: getDatas sets it, onFinish clears it and onStop stops it.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_xs_pro, null);
        ViewUtils.inject(this, view);
        listView = (PullToRefreshExpandableListView) view
                .findViewById(R.id.list);
        initView();
        return view;
    }

    private void initView() {
        nameView.setVisibility(View.VISIBLE);
        nameView.setText(BossXiaoShouByYwyActivity.ywyName);
        // Collections kept from an earlier view are reused. Only when there are no groups do both
        // get the placeholder, with an empty product list so the adapter finds a list under its
        // key.
        if (groupDatas == null || groupDatas.size() == 0) {
            // placeholder group shown until the first load finishes
            groupDatas = new ArrayList<>();
            groupDatas.add("-1");
            childDatas = new HashMap<>();
            childDatas.put("-1", new ArrayList<Pro>());
        }
        listAdapter = new XSProExListAdapter(getActivity(), groupDatas,
                childDatas);
        listView.getRefreshableView().setAdapter(listAdapter);
        // The built-in group arrow is removed, and getGroupView sets its own indicator image from
        // isExpanded instead.
        listView.getRefreshableView().setGroupIndicator(null);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {
                getDatas();
            }
        });
        // This runs after the adapter and listener are set, so the load it starts can fill the
        // list.
        refreshListView();
    }

    public void refreshListView() {
        // Passing false enters the refreshing state without scrolling to show the header. The
        // library then calls the listener set in initView, which runs getDatas.
        listView.setRefreshing(false);
    }

    private void getDatas() {
        httpHandler = ApiMgr.getXSPro(BossXiaoShouByYwyActivity.ywyId,
                BossXiaoShouByYwyActivity.time, new ICallBack() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        BaseResp base = JsonUtil
                                .fromJson(result, BaseResp.class);
                        // Only res 1 counts as success, and only then is the reply parsed a second
                        // time as ProResp.
                        if (base.getRes() == 1) {
                            ProResp resp = JsonUtil.fromJson(result,
                                    ProResp.class);
                            // today_money is shown as received, even when data turns out to be
                            // null.
                            moneyView.setText(resp.getTodayMoney());
                            if (resp.getDatas() != null) {
                                // Clearing here also drops the placeholder group and any groups
                                // from an earlier load.
                                groupDatas.clear();
                                childDatas.clear();
                                // group products by their b_name
                                for (Pro pro : resp.getDatas()) {
                                    // Example: products with b_name A, B, A give the groups [A,
                                    // B], with two products under A and one under B, kept in order
                                    // of first appearance.
                                    if (!groupDatas.contains(pro.getbName())) {
                                        groupDatas.add(pro.getbName());
                                        childDatas.put(pro.getbName(),
                                                new ArrayList<Pro>());
                                    }
                                    childDatas.get(pro.getbName()).add(pro);
                                }
                                listAdapter.notifyDataSetChanged();
                                nullView.setVisibility(View.GONE);
                            } else {
                                // With res 1 but null data the groups are emptied and the
                                // empty-data image is shown.
                                groupDatas.clear();
                                childDatas.clear();
                                listAdapter.notifyDataSetChanged();
                                nullView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any other res empties both collections and shows the money as 0.
                            groupDatas.clear();
                            childDatas.clear();
                            moneyView.setText("0");
                            listAdapter.notifyDataSetChanged();
                            nullView.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // A failure empties the list as well, so no figures of another period stay.
                        groupDatas.clear();
                        childDatas.clear();
                        moneyView.setText("0");
                        listAdapter.notifyDataSetChanged();
                        nullView.setVisibility(View.VISIBLE);
                        SDToast.makeText(getActivity(), "获取失败，请重试", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFinish() {
                        // Ends the refresh and drops the handle.
                        listView.onRefreshComplete();
                        httpHandler = null;
                    }
                });

    }

    /**
     * Reads groups and products through references to the fragment's own collections, so calling
     * notifyDataSetChanged is enough after they are rebuilt.
     */
    class XSProExListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mInflater;
        private ArrayList<String> groupDatas;
        private HashMap<String, ArrayList<Pro>> childDatas;
        private int[] mColors;
        private int[] mColors2;

        public XSProExListAdapter(Context context,
                                  ArrayList<String> groupDatas,
                                  HashMap<String, ArrayList<Pro>> childDatas) {
            mInflater = LayoutInflater.from(context);
            this.groupDatas = groupDatas;
            this.childDatas = childDatas;
            // Child row backgrounds alternate between these two colors by their index within the
            // group.
            mColors = new int[]{0xff24344e, 0xff374864};
            mColors2 = new int[]{0xff1c548f, 0xff3c6ba3};
        }

        @Override
        public int getGroupCount() {
            return groupDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group name with no entry in childDatas counts as having no children, so the call
            // returns 0 instead of failing.
            return childDatas.get(groupDatas.get(groupPosition)) == null ? 0
                    : childDatas.get(groupDatas.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupDatas.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childDatas.get(groupDatas.get(groupPosition)).get(
                    childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids come from the hash of the group name, and with hasStableIds returning true
            // the list can match a group across reloads as long as its name stays the same.
            return groupDatas.get(groupPosition).hashCode();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder group;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_boss_xiaoshou_pro_group, null);
                group = new GroupHolder();
                ViewUtils.inject(group, convertView);
                convertView.setTag(group);
            } else {
                group = (GroupHolder) convertView.getTag();
            }
            // The placeholder group is drawn as a GONE view, while each real group gets its name,
            // total and indicator.
            if (!groupDatas.get(groupPosition).equals("-1")) {
                convertView.setVisibility(View.VISIBLE);
                group.name.setText(groupDatas.get(groupPosition));
                // The group total is the sum of its children's money, rounded to the cent, e.g.
                // 12.5 and 7.5 give 20.0, shown after the label.
                double temp = 0;
                // The sum is worked out again on every draw of the header, from the products now
                // in childDatas.
                for (Pro pro : childDatas.get(groupDatas.get(groupPosition))) {
                    temp = temp + pro.getMoney();
                }
                // Multiplying by 100, rounding and dividing by 100.0 keeps two decimals: 3.456
                // becomes 345.6, rounds to 346 and shows as 3.46.
                group.onlineNum.setText("总计：" + Math.round(temp * 100) / 100.0 + "元");
                if (isExpanded) {
                    group.indicator.setImageResource(R.drawable.indicator_expanded);
                } else {
                    group.indicator
                            .setImageResource(R.drawable.indicator_unexpanded);
                }
            } else {
                convertView.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            Pro product = childDatas.get(groupDatas.get(groupPosition)).get(
                    childPosition);
            ChildHolder child;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_boss_xiaoshou_pro_child, null);
                child = new ChildHolder();
                ViewUtils.inject(child, convertView);
                convertView.setTag(child);
            } else {
                child = (ChildHolder) convertView.getTag();
            }
            child.name.setText(product.getName());
            // num is a String taken from total_num and is shown as sent.
            child.num.setText(product.getNum());
            // money is a double, so string concatenation gives Java's default form: 20 shows as
            // 20.0 and 7.5 as 7.5.
            child.money.setText(product.getMoney() + "");

            // The alternation starts over in each group, because it uses childPosition and not a
            // position across the whole list.
            child.vBackGround.setBackgroundColor(mColors[childPosition
                    % mColors.length]);

            return convertView;
        }

        /**
         * Holds the views of a group header, filled by injection from
         * item_boss_xiaoshou_pro_group.
         */
        private class GroupHolder {
            @ViewInject(R.id.group_name)
            TextView name;
            @ViewInject(R.id.online_count)
            TextView onlineNum;
            @ViewInject(R.id.group_indicator)
            ImageView indicator;
        }

        private class ChildHolder {
            @ViewInject(R.id.tv_name)
            TextView name;
            @ViewInject(R.id.tv_num)
            TextView num;
            @ViewInject(R.id.tv_money)
            TextView money;
            @ViewInject(R.id.pnl_background)
            View vBackGround;
        }

        /**
         * Returning true makes every child row selectable.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * The reply of the product list: products under data and the money total under today_money,
     * read as text.
     */
    class ProResp extends BaseResp {
        @SerializedName(value = "data")
        ArrayList<Pro> datas;
        @SerializedName(value = "today_money")
        String todayMoney;

        public ArrayList<Pro> getDatas() {
            return datas;
        }

        public void setDatas(ArrayList<Pro> datas) {
            this.datas = datas;
        }

        public String getTodayMoney() {
            return todayMoney;
        }

        public void setTodayMoney(String todayMoney) {
            this.todayMoney = todayMoney;
        }

    }

    /**
     * One sold product. b_name decides its group, and total_money, a double unlike the text
     * fields, feeds both the child row and the group total.
     */
    class Pro extends BaseModel {
        @SerializedName(value = "pro_name")
        private String name;
        @SerializedName(value = "pro_spec")
        private String spec;
        @SerializedName(value = "total_num")
        private String num;
        @SerializedName(value = "total_money")
        private double money;
        @SerializedName(value = "b_name")
        private String bName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSpec() {
            return spec;
        }

        public void setSpec(String spec) {
            this.spec = spec;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public String getbName() {
            return bName;
        }

        public void setbName(String bName) {
            this.bName = bName;
        }
    }

}
