/*
 * Screen for requesting car stock. It loads the product list from the server, groups the products
 * by brand into a tree list, and lets the user enter a requested quantity per product through
 * InputActivity. All products with a nonzero quantity are then sent as one apply request. The flow
 * runs onCreate, then requsetListDate, then queryListData, which fills proAry, groupDatas and
 * childDatas. Tapping a quantity saves its group and child position and opens InputActivity, and
 * onActivityResult writes the returned value into that product. Confirm calls showSendData and
 * then requestSendApply. httpHandler holds the request in flight and is cleared when that request
 * finishes.
 */
package com.sm.ssd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.adapter.CarStockApplyProAdapter;
import com.sm.adapter.StockExListAdapter;
import com.sm.bean.ApplyStockPro;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.open.SDToast;
import com.sm.open.Utility;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.treeview.TreeView;
import com.sm.util.AndroidUtil;
import com.sm.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyStockActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_common_title)
    TextView iv_common_title;
    @ViewInject(R.id.btn_common_search)
    ImageView btn_common_search;
    @ViewInject(R.id.ed_search)
    EditText ed_search;

    @ViewInject(R.id.product_list)
    TreeView proListView;

    /**
     * Flat list adapter that replaces the brand tree while the search box is in use, holding
     * either the filtered or the full list.
     */
    CarStockApplyProAdapter proAdapter;

    /**
     * Every product from the last successful load; it stays null until the list response has been
     * parsed.
     */
    ArrayList<ApplyStockPro> proAry;
    /**
     * Filtered results of the last search; cleared and refilled on each search.
     */
    ArrayList<ApplyStockPro> proSearchAry;

    /**
     * Brand names in first-seen order; the index into this list is the group position that the
     * tree adapter reports.
     */
    ArrayList<String> groupDatas;

    /**
     * Products of each brand, keyed by the same brand strings as groupDatas.
     */
    HashMap<String, ArrayList<ApplyStockPro>> childDatas;

    StockExListAdapter exListAdapter;

    /**
     * Group and child index of the quantity field being edited, taken from view tags before
     * InputActivity opens and read back in onActivityResult.
     */
    int groupPosition;
    int childPosition;

    /**
     * Wait dialog shared by both requests: created in onStart and dismissed in onFinish.
     */
    Dialog dlgWaitting = null;
    boolean isSearching = false;
    boolean hasProduct = false;

    /**
     * Non-null while a request is running; requestSendApply uses it to refuse a second submit, and
     * onDestroy stops it.
     */
    HttpHandler<String> httpHandler;

    /**
     * Request code that matches InputActivity results in onActivityResult.
     */
    final int RCODE_NUM_INPUTER = 1793;

    boolean isLoadOk = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_car_stock);
        ViewUtils.inject(this);
        iv_common_title.setText("申请车存");
        groupDatas = new ArrayList<String>();
        childDatas = new HashMap<String, ArrayList<ApplyStockPro>>();
        // The header view is set on the tree list before any adapter, and the list request then
        // starts; its callbacks fill the list later.
        proListView.setHeaderView(getLayoutInflater().inflate(R.layout.list_group_view, proListView, false));
        requsetListDate();
        proSearchAry = new ArrayList<ApplyStockPro>();
        ed_search.addTextChangedListener(new MyTextWatcher());

    }

    /**
     * Collects the products whose requested quantity is nonzero and shows them in a confirmation
     * dialog whose OK button submits them. If none are nonzero, only a toast is shown. The dialog
     * works on a snapshot list, so later edits do not change what is sent.
     */
    public void showSendData() {
        final ArrayList<ApplyStockPro> tmp = new ArrayList<ApplyStockPro>();
        for (ApplyStockPro ap : proAry) {
            if (ap.getTarNum() != 0) {
                tmp.add(ap);
            }
        }
        if(tmp.size()>0){
            PopAdapter adapter = new PopAdapter(tmp);
            View inflate = LayoutInflater.from(instance).inflate(R.layout.applystock_pop, null);
            ListView list = (ListView) inflate.findViewById(R.id.applystock_pop_list);
            list.setAdapter(adapter);
            AlertDialog dlg = new AlertDialog.Builder(instance).setView(inflate)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestSendApply(tmp);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
        }else{
            SDToast.makeText(this,"您还没有输入申请数量!", Toast.LENGTH_SHORT);
        }
    }


    /**
     * Joins ids and quantities into two parallel comma-separated strings. For example, products
     * with id "12" and quantity 3 and id "40" and quantity 5 give proIds "12,40" and proNums
     * "3,5". The whole method does nothing while httpHandler is set, so a double tap on OK sends
     * one request.
     */
    public void requestSendApply(ArrayList<ApplyStockPro> tmpAry) {
        if (httpHandler == null) {
            StringBuffer numSb = new StringBuffer();
            StringBuffer idSb = new StringBuffer();
            for (int i = 0; i < tmpAry.size(); i++) {
                ApplyStockPro ap = tmpAry.get(i);
                numSb.append(ap.getTarNum());
                idSb.append(ap.getId());
                numSb.append(",");
                idSb.append(",");
            }
            String proIds = idSb.toString();
            String proNums = numSb.toString();
            // Both strings receive the same number of commas, so checking only proIds is enough to
            // trim both; an empty list leaves both strings empty.
            if (proIds.endsWith(",")) {
                proIds = proIds.substring(0, proIds.length() - 1);
                proNums = proNums.substring(0, proNums.length() - 1);
            }
            httpHandler = ApiMgr.sendApplyCarStock(SSDApplication.mUSER.getId(), proIds, proNums, new ICallBack() {

                @Override
                public void onStart() {
                    dlgWaitting = new Dialog(ApplyStockActivity.this, R.style.dialog_transfer);
                    dlgWaitting.setContentView(R.layout.dlg_waitting);
                    dlgWaitting.show();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        int res = jo.getInt("res");
                        // On success, each requested quantity is copied into num and tarNum is
                        // reset to 0 before the screen closes. Any other res value shows no
                        // message, and the screen stays open.
                        if (res == 1) {
                            SDToast.makeText(ApplyStockActivity.this, "申请成功", Toast.LENGTH_SHORT);
                            for (ApplyStockPro a : proAry) {
                                if (a.getTarNum() != 0) {
                                    a.setNum(a.getTarNum() + "");
                                    a.setTarNum(0);
                                }
                            }
                            if (proAdapter != null)
                                proAdapter.notifyDataSetChanged();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    LogUtils.d(arg0.toString());
                    SDToast.makeText(ApplyStockActivity.this, "申请失败，请重试", Toast.LENGTH_SHORT);
                }

                // Clearing httpHandler here allows the user to submit again after a failure.
                @Override
                public void onFinish() {
                    dlgWaitting.dismiss();
                    httpHandler = null;
                }
            });
        }
    }


    /**
     * Loads the product list; on network failure it shows a toast and closes the screen, because
     * nothing can be requested without products.
     */
    public void requsetListDate() {
        httpHandler = ApiMgr.getApplyCarStockListData(new ICallBack() {

            @Override
            public void onStart() {
                dlgWaitting = new Dialog(ApplyStockActivity.this, R.style.dialog_transfer);
                dlgWaitting.setContentView(R.layout.dlg_waitting);
                dlgWaitting.show();
            }

            @Override
            public void onSuccess(String result) {
                queryListData(result);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtil.showLong(mApplication, "产品获取失败");
                finish();
            }

            @Override
            public void onFinish() {
                httpHandler = null;
                dlgWaitting.dismiss();
            }
        });
    }

    /**
     * Expects {"res":1,"info":{"data":{"pro":[...]}}}, where each product has id, pro_name,
     * pro_num, pro_spec and b_name. Products are grouped by b_name in order of first appearance:
     * brands A, B, A give the groups [A, B], and A gets two children. A JSON error is only logged
     * and can leave proAry partly filled without groups. Any res other than 1 closes the screen.
     */
    public void queryListData(String result) {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(result);
            int res = jobj.getInt("res");
            if (res == 1) {

                JSONObject json = jobj.getJSONObject("info");
                JSONArray pros = json.getJSONObject("data").getJSONArray("pro");
                proAry = new ArrayList<ApplyStockPro>();
                for (int i = 0; i < pros.length(); i++) {
                    ApplyStockPro ap = new ApplyStockPro();
                    ap.setId(pros.getJSONObject(i).getString("id"));
                    ap.setName(pros.getJSONObject(i).getString("pro_name"));
                    ap.setNum(pros.getJSONObject(i).getString("pro_num"));
                    ap.setSpec(pros.getJSONObject(i).getString("pro_spec"));
                    ap.setBrand(pros.getJSONObject(i).getString("b_name"));
                    proAry.add(ap);
                }
                hasProduct = true;
                groupDatas.clear();
                childDatas.clear();
                for (ApplyStockPro p : proAry) {
                    if (!groupDatas.contains(p.getBrand())) {
                        groupDatas.add(p.getBrand());
                        childDatas.put(p.getBrand(), new ArrayList<ApplyStockPro>());
                    }
                    childDatas.get(p.getBrand()).add(p);
                }
                // The tree adapter is created only when at least one brand exists, so an empty
                // "pro" array leaves the list without an adapter.
                if (groupDatas.size() > 0) {
                    exListAdapter = new StockExListAdapter(this, groupDatas, childDatas, proListView);
                    proListView.setAdapter(exListAdapter);
                }

            } else {
                ToastUtil.showLong(mApplication, "没有找到产品!");
                finish();
                hasProduct = false;
            }
        } catch (JSONException e) {
            LogUtils.e("error->", e);
        }
    }

    /**
     * Routes the back key through the same path as the back button, so an open search box is
     * closed first and a second press leaves. Returning true marks every key as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(findViewById(R.id.iv_common_back));
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                showSendData();
                break;
            // Quantity views carry their group and child index in the tags tag_first and
            // tag_second; the current text is passed as "default" so that the input screen starts
            // from it.
            case R.id.tv_num:
                groupPosition = (Integer) v.getTag(R.id.tag_first);
                childPosition = (Integer) v.getTag(R.id.tag_second);
                Intent i = new Intent(this, InputActivity.class);

                Bundle b = new Bundle();
                b.putString("default", ((TextView) v).getText().toString());

                i.putExtras(b);
                startActivityForResult(i, RCODE_NUM_INPUTER);
                break;
            case R.id.iv_common_back:
                // Closing the search hides the keyboard and clears the text, which through the
                // text watcher refills the list with every product.
                if (ed_search.getVisibility() == View.VISIBLE) {
                    iv_common_title.setVisibility(View.VISIBLE);
                    btn_common_search.setVisibility(View.VISIBLE);
                    AndroidUtil.hideSoftInput(ed_search);
                    ed_search.clearFocus();
                    ed_search.setText("");
                    ed_search.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.btn_common_search:
                // Opening the search box needs proAry, so it is meant for use after the list has
                // loaded.
                if (!proAry.isEmpty()) {
                    iv_common_title.setVisibility(View.GONE);
                    btn_common_search.setVisibility(View.GONE);
                    ed_search.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Case-sensitive substring match on the product name: the key "cola" matches "Diet cola" but
     * not "Cola". The results replace the brand tree with a flat adapter, and the list height is
     * then recomputed from its rows.
     */
    private void search(String key) {
        proSearchAry.clear();
        if (!proAry.isEmpty()) {
            for (ApplyStockPro pro : proAry) {
                if (pro.getName().contains(key)) {
                    proSearchAry.add(pro);
                }
            }
            proAdapter = new CarStockApplyProAdapter(ApplyStockActivity.this, proSearchAry, 1);
            proListView.setAdapter(proAdapter);
            Utility.setListViewHeightBasedOnChildren(proListView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RCODE_NUM_INPUTER) {
            if (resultCode == Activity.RESULT_OK) {
                // Looks up the product by brand index and then child index. The "value" extra is
                // parsed as an int, so non-numeric text throws NumberFormatException.
                ApplyStockPro apro = childDatas.get(groupDatas.get(groupPosition)).get(childPosition);
                apro.setTarNum(Integer.parseInt(data.getStringExtra("value")));
                exListAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (httpHandler != null) {
            httpHandler.stop();
        }
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text shows every product in the flat adapter rather than restoring the brand
            // tree.
            if (s == null || "".equals(s.toString())) {
                isSearching = false;

                proAdapter = new CarStockApplyProAdapter(ApplyStockActivity.this, proAry, 1);
                proListView.setAdapter(proAdapter);
                Utility.setListViewHeightBasedOnChildren(proListView);
            } else {
                isSearching = true;
                search(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    }


    /**
     * Read-only adapter for the confirmation dialog, showing name, spec and requested quantity for
     * each product. Its own proAry field hides the activity field of the same name.
     */
    class PopAdapter extends BaseAdapter {


        ArrayList<ApplyStockPro> proAry;

        public PopAdapter(ArrayList<ApplyStockPro> proAry) {
            this.proAry = proAry;
        }

        @Override
        public int getCount() {
            return proAry.size();
        }

        @Override
        public Object getItem(int i) {
            return proAry.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled row through its ViewHolder tag, so findViewById runs only when a row
         * is first inflated.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(instance).inflate(R.layout.item_apply_stock_pop, null);
                holder = new ViewHolder();
                holder.pnl_background = (LinearLayout) view.findViewById(R.id.pnl_background);
                holder.tv_product_name = (TextView) view.findViewById(R.id.tv_product_name);
                holder.tv_product_gg = (TextView) view.findViewById(R.id.tv_product_gg);
                holder.tv_num = (TextView) view.findViewById(R.id.tv_num);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tv_product_name.setText(proAry.get(position).getName());
            holder.tv_product_gg.setText(proAry.get(position).getSpec());
            holder.tv_num.setText(proAry.get(position).getTarNum() + "");
            return view;
        }

        class ViewHolder {
            public LinearLayout pnl_background;
            public TextView tv_product_name;
            public TextView tv_product_gg;
            public TextView tv_num;
        }
    }
}
