/*
 * Shows the catalogue parsed from Vars.proJsonData as a grouped tree so the user can set
 * quantities and prices for promotional products, then returns the chosen ones to the caller.
 * onCreate builds the groups through initTreeView, copying earlier quantities from the "free"
 * extra onto matching products. onClick starts input screens and records which product was tapped,
 * and onActivityResult writes the returned value into that product. On confirm, every product
 * whose quantity is not "0" is returned under "cxp".
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.adapter.ProductCxpExListAdapter;
import com.sm.bean.Product;
import com.sm.http.response.AllProductResp;
import com.sm.http.response.data.Brand;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.treeview.TreeView;
import com.sm.util.DateUtil;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class DDCxpActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.product_list)
	TreeView productListView;
	@ViewInject(R.id.iv_common_title)
	TextView iv_common_title;

	ProductCxpExListAdapter adapter;
	/**
	 * Group names in display order. Each name is also the key into childDatas, and both are
	 * rebuilt on each initTreeView call.
	 */
	public static ArrayList<String> groupDatas;
	public static HashMap<String, ArrayList<Product>> childDatas;
	public static ArrayList<Product> allDatas;
	/**
	 * Set on each input click and read back in onActivityResult, so they point at the last product
	 * tapped when the result arrives.
	 */
	int groupPosition;
	int childPosition;
	HttpHandler<String> httpHandler;
	Dialog dlgWaitting = null;
	String orderId;

	final int RCODE_PRODUCT_INPUTER = 1;
	final int RCODE_PRICE_INPUTER = 2;
	final int RCODE_SEARCH = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_byrw_cgxx2_cxp);
		ViewUtils.inject(this);
		iv_common_title.setText("选择促销品");

		// Order id: current timestamp followed by a short random hex suffix
		String time = DateUtil.getCurrentDate("yyyyMMddHHmmss");
		// nextInt(100) yields 0 to 99, so the hex suffix is one or two characters; for example, 99
		// becomes "63".
		String tag = Integer.toHexString(new Random().nextInt(100));
		this.orderId = time + tag;

		initTreeView();
	}

	@SuppressWarnings("unchecked")
	private void initTreeView() {
		ArrayList<Product> selectProducts = (ArrayList<Product>) getIntent()
				.getSerializableExtra("free");
		AllProductResp all = JsonUtil.fromJson(Vars.proJsonData,
				AllProductResp.class, true);
		allDatas = all.getData().getList();
		groupDatas = new ArrayList<String>();
		childDatas = new HashMap<String, ArrayList<Product>>();
		// The fixed "必推品" group is always first, ahead of one group per brand in the order the
		// response lists them.
		groupDatas.add("必推品");
		childDatas.put("必推品", new ArrayList<Product>());
		for (Brand b : all.getData().getBrand()) {
			groupDatas.add(b.getName());
			childDatas.put(b.getName(), new ArrayList<Product>());
		}
		allDatas = all.getData().getList();
		for (Product product : allDatas) {
			// A product whose id matches one passed in "free" inherits that entry's quantity, so
			// reopening the screen keeps earlier choices.
			if (selectProducts != null && selectProducts.size() > 0) {
				for (Product exist : selectProducts) {
					if (exist.getId().equals(product.getId())) {
						product.setExBuyNumbers(exist
								.getExBuyNumbers());
					}
				}
			}
			// Products with tj equal to 1 go only into the first group. All others are filed under
			// the group whose key equals their brand string.
			if (product.getTj() == 1) {
				childDatas.get("必推品").add(product);
			} else {
				childDatas.get(product.getBrand()).add(
						product);
			}
		}
		productListView.setHeaderView(getLayoutInflater().inflate(
				R.layout.list_group_view, productListView, false));
		adapter = new ProductCxpExListAdapter(this, groupDatas, childDatas,
				productListView);
		productListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		case R.id.tv_confirm:
			ArrayList<Product> temp = getConfirmProducts();
			if (temp.size() > 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("cxp", temp);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// Returns no result; the screen stays open so the user can choose something.
				SDToast.makeText(instance, "操作被取消,请先选定促销品!", Toast.LENGTH_LONG);
			}
			break;
		case R.id.ed_product_sum:
			// The adapter-set tags give the group and child index of the tapped row, for example
			// group 2, child 0.
			groupPosition = (Integer) v.getTag(R.id.tag_first);
			childPosition = (Integer) v.getTag(R.id.tag_second);
			Intent intent = new Intent(DDCxpActivity.this,
					InputActivity.class);
			intent.putExtra("default", ((TextView) v).getText().toString());
			startActivityForResult(intent, RCODE_PRODUCT_INPUTER);
			break;
		case R.id.tv_product_price:
			groupPosition = (Integer) v.getTag(R.id.tag_first);
			childPosition = (Integer) v.getTag(R.id.tag_second);
			intent = new Intent(DDCxpActivity.this,
					InputPriceActivity.class);
			// The second value is the tapped product's minimum price, passed as "limit" to the
			// price screen.
			intent.putExtras(Vars.nBundle(
					new String[] { "default", "limit" },
					new String[] {
							((TextView) v).getText().toString(),
							childDatas.get(
									DDCxpActivity.groupDatas
											.get(groupPosition))
									.get(childPosition).getMinPrice() }));
			startActivityForResult(intent, RCODE_PRICE_INPUTER);
			break;
		case R.id.btn_common_search:
			// The search screen opens only once catalogue data has been loaded.
			if (allDatas != null && allDatas.size() > 0) {
				Intent search = new Intent(instance,
						ProductSearchActivity.class);
				search.putExtra("data", "cxp");
				startActivityForResult(search, RCODE_SEARCH);
			}
			break;
		default:
			break;
		}
	}

	private ArrayList<Product> getConfirmProducts() {
		ArrayList<Product> temps = new ArrayList<Product>();
		for (String g : groupDatas) {
			for (Product p : childDatas.get(g)) {
				// Any quantity other than the exact string "0", including null, counts as chosen.
				// Groups are walked in display order, so the result keeps that order.
				if (!"0".equals(p.getExBuyNumbers())) {
					temps.add(p);
				}
			}
		}
		return temps;
	}

	@Override
	protected void onDestroy() {
		if (httpHandler != null) {
			httpHandler.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing "value" extra leaves value null, and null is then written into the product.
		if (resultCode == RESULT_OK) {
			String value = null;
			if(data != null && data.hasExtra("value")){
				value = data.getStringExtra("value");
			}
			if (requestCode == RCODE_PRODUCT_INPUTER) {
				childDatas.get(groupDatas.get(groupPosition))
						.get(childPosition).setExBuyNumbers(value);
				adapter.notifyDataSetChanged();
			} else if (requestCode == RCODE_PRICE_INPUTER) {
				childDatas.get(groupDatas.get(groupPosition))
						.get(childPosition).setPrice(value);
				adapter.notifyDataSetChanged();
			} else if (requestCode == RCODE_SEARCH) {
			    // No value is written back here; the list is only redrawn.
			    adapter.notifyDataSetChanged();
			}
		}
	}
}
