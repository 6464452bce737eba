/*
 * Filters an in-memory product list as the user types and lets them edit each match's purchase
 * quantity and price in place. The list is taken by reference from a static field of DDGL2Activity
 * or DDCxpActivity, chosen by the "data" extra, and the matches are the same Product objects, so
 * every edit here changes that source list directly. Quantity changes come from the minus and plus
 * buttons or from InputActivity, price changes from InputPriceActivity; returned values reach the
 * row whose index was saved in selectIndex. Back always finishes with RESULT_OK.
 */
package com.sm.ssd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sm.adapter.BaseListAdapter;
import com.sm.adapter.BaseModel;
import com.sm.bean.Product;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.resultList)
    ListView resultList;
    @ViewInject(R.id.searchTextView)
    EditText searchTextView;

    SearchAdapter adapter;

    /**
     * resultDatas is the adapter's backing list and is cleared and refilled in place, never
     * reassigned after initListView; proDatas is the full source list.
     */
    ArrayList<Product> resultDatas, proDatas;

    /**
     * Row position of the last quantity or price click; onActivityResult writes the returned value
     * into that row of resultDatas.
     */
    int selectIndex = 0;

    final int RCODE_PRODUCT_INPUTER = 1, RCODE_PRICE_INPUTER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any "data" value other than "pro" selects the DDCxpActivity list; a missing extra makes
        // getStringExtra return null, and equals then throws.
        if (getIntent().getStringExtra("data").equals("pro")) {
            proDatas = DDGL2Activity.allDatas;
        } else {
            proDatas = DDCxpActivity.allDatas;
        }
        setContentView(R.layout.product_searchbox);
        ViewUtils.inject(this);
        initListView();
        initSearchView();
    }

    private void initListView() {
        this.resultDatas = new ArrayList<Product>();
        // The adapter gets the same list object that the TextWatcher refills, so
        // notifyDataSetChanged is enough to show new results.
        adapter = new SearchAdapter(this, this.resultDatas);
        resultList.setAdapter(adapter);
    }

    private void initSearchView() {

        searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.d("onTextChanged");
                // Results are rebuilt from scratch on every change; empty text leaves the list
                // empty rather than showing all products.
                resultDatas.clear();
                if (!TextUtils.isEmpty(s)) {
                    for (Product product : proDatas) {
                        // && binds tighter than ||, so a name match is added directly and the
                        // duplicate check applies only to inner-code matches; String.contains is
                        // case-sensitive, so typing "12" matches any name or inner code containing
                        // "12".
                        if (product.getName().contains(s) || (product.getInnerCode().contains(s) && !resultDatas.contains(product))) {//商品名和编码
                            resultDatas.add(product);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ed_product_sum:
                // The tag is the row position set in getView; it indexes resultDatas, not
                // proDatas.
                selectIndex = (Integer) v.getTag(R.id.tag_first);
                Intent intent = new Intent(this, InputActivity.class);
                intent.putExtra("default", ((TextView) v).getText().toString());
                startActivityForResult(intent, RCODE_PRODUCT_INPUTER);
                break;
            case R.id.tv_product_price:
                selectIndex = (Integer) v.getTag(R.id.tag_first);
                Intent intent2 = new Intent(this, InputPriceActivity.class);
                // Passes the current price text under "default" and the product's minimum price
                // under "limit".
                intent2.putExtras(Vars.nBundle(new String[]{"default", "limit"}, new String[]{((TextView) v).getText().toString(), resultDatas.get(selectIndex).getMinPrice()}));
                startActivityForResult(intent2, RCODE_PRICE_INPUTER);
                break;
        }
    }

    @OnClick({R.id.iv_common_back})
    public void clickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK even when nothing was changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled inputs leave the product unchanged; data is read only when the result is OK.
        if (resultCode == RESULT_OK) {
            String value = data.getStringExtra("value");
            // The request code decides whether the returned "value" is stored as the buy quantity
            // or as the price.
            if (requestCode == RCODE_PRODUCT_INPUTER) {
                resultDatas.get(selectIndex).setExBuyNumbers(value);
                adapter.notifyDataSetChanged();
            } else if (requestCode == RCODE_PRICE_INPUTER) {
                resultDatas.get(selectIndex).setPrice(value);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Row views filled by xUtils injection from the item_ddgl layout in getView.
     */
    private class ViewHolder {
        @ViewInject(R.id.pnl_background)
        View vBackGround;

        @ViewInject(R.id.tv_sub)
        TextView tSub;

        @ViewInject(R.id.ed_product_sum)
        TextView eSum;

        @ViewInject(R.id.tv_product_name)
        TextView tProductName;

        @ViewInject(R.id.tv_product_gg)
        TextView tProductGG;

        @ViewInject(R.id.tv_product_price)
        TextView tProductPrice;

        @ViewInject(R.id.tv_add)
        TextView tAdd;

        @ViewInject(R.id.tv_product_lastsale)
        TextView tProductLastsale;
        @ViewInject(R.id.tv_kc_num)
        TextView tv_kc_num;
        @ViewInject(R.id.tv_cc_num)
        TextView tv_cc_num;
    }

    class SearchAdapter extends BaseListAdapter {
        /**
         * Alternating row backgrounds: even positions use the first colour, odd positions the
         * second.
         */
        int[] mColors = {0xFF24344E, 0xFF374864};

        public SearchAdapter(Context context, List<? extends BaseModel> datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads resultDatas directly; it is the same list object passed to the super
            // constructor.
            Product product = resultDatas.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_ddgl, null);
                viewHolder = new ViewHolder();
                // Injection runs once per inflated row; recycled rows reuse the holder stored in
                // the view's tag.
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tProductName.setText(product.getName());
            viewHolder.tProductGG.setText(product.getSpec());
            viewHolder.tProductPrice.setText(product.getPrice());
            viewHolder.tProductLastsale.setText(product.getExNumbers());
            viewHolder.eSum.setText(product.getExBuyNumbers());
            // The row position is stored on the minus, plus and quantity views so click handlers
            // can find the product.
            viewHolder.tSub.setTag(R.id.tag_first, position);
            viewHolder.tAdd.setTag(R.id.tag_first, position);
            viewHolder.eSum.setTag(R.id.tag_first, position);
            // Price editing is enabled only when isCanChange is "1", and only then does the price
            // view get its position tag for onClick.
            if (product.getIsCanChange().equals("1")) {
                viewHolder.tProductPrice.setClickable(true);
                viewHolder.tProductPrice.setTag(R.id.tag_first, position);
            } else {
                viewHolder.tProductPrice.setClickable(false);
            }
            // New listeners are attached on every bind, so each one follows the row currently
            // shown.
            viewHolder.tSub.setOnClickListener(new lvButtonListener(viewHolder.tSub));
            viewHolder.tAdd.setOnClickListener(new lvButtonListener(viewHolder.tAdd));
            viewHolder.vBackGround.setBackgroundColor(mColors[position % mColors.length]);
            return convertView;
        }
    }

    class lvButtonListener implements View.OnClickListener {
        TextView mTextView = null;

        lvButtonListener(TextView mTextView) {
            this.mTextView = mTextView;
        }

        @Override
        public void onClick(View v) {
            // The position is read from the stored view's tag at click time, so a recycled row
            // refers to the product it currently shows.
            int position = (Integer) mTextView.getTag(R.id.tag_first);
            switch (v.getId()) {
                case R.id.tv_sub: {
                    // The quantity field is found through the button's parent, so the minus,
                    // quantity and plus views must share that direct parent.
                    TextView ed = (TextView) ((View) v.getParent()).findViewById(R.id.ed_product_sum);
                    // Integer.parseInt throws if the field holds no integer; the result is floored
                    // at zero, so "3" becomes "2" and "0" stays "0".
                    int cSum = Math.max(Integer.parseInt(ed.getText().toString()) - 1, 0);
                    ed.setText(Integer.toString(cSum));
                    // Both the view text and the product are updated, so the adapter needs no
                    // notifyDataSetChanged.
                    resultDatas.get(position).setExBuyNumbers(Integer.toString(cSum));
                    break;
                }
                case R.id.tv_add: {
                    TextView ed = (TextView) ((View) v.getParent()).findViewById(R.id.ed_product_sum);
                    // No upper bound is applied: "3" becomes "4".
                    int cSum = Integer.parseInt(ed.getText().toString()) + 1;
                    ed.setText(Integer.toString(cSum));
                    resultDatas.get(position).setExBuyNumbers(Integer.toString(cSum));

                    break;
                }
            }
        }
    }
}
