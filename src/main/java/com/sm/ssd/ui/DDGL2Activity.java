/*
 * Loads the current shop's products from the server and groups them into a two-level tree list.
 * The first group holds every product whose tj flag is 1, and each brand gets its own group after
 * it. Quantity and price are edited in separate input activities, and the result is written back
 * to the product at the stored group and child position. On confirm, products with a non-"0"
 * quantity are gathered into Vars.mConfirmProducts, and a status dialog fills
 * Vars.mDdglToConfirmValue before DDConfirmActivity starts. The product load must succeed first,
 * because hasProduct gates what confirm can gather.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.adapter.ProductExListAdapter;
import com.sm.bean.Product;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.AllProductResp;
import com.sm.http.response.BaseResp;
import com.sm.http.response.data.Brand;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.treeview.TreeView;
import com.sm.util.AndroidUtil;
import com.sm.util.DateUtil;
import com.sm.util.JsonUtil;
import com.sm.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class DDGL2Activity extends BaseActivity implements View.OnClickListener {
	Dialog dlgWaitting = null;
	/**
	 * Set to true only by a successful product response (res == 1); while false,
	 * getConfirmProducts returns an empty list.
	 */
	boolean hasProduct = false;

	@ViewInject(R.id.iv_common_title)
	TextView iv_common_title;

	@ViewInject(R.id.product_list)
	TreeView productListView;

	/**
	 * Null until the first successful load; onActivityResult calls it without a check.
	 */
	ProductExListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_byrw_cgxx2);
		ViewUtils.inject(this);

		iv_common_title.setText("订单信息");

		// Order number: a 14-digit timestamp followed by nextInt(100) in hex, so one or two hex
		// digits; 99 gives the suffix "63".
		String time = DateUtil.getCurrentDate("yyyyMMddHHmmss");
		Random rd = new Random();
		String tag = Integer.toHexString(rd.nextInt(100));
		orderId = time + tag;

		initTreeView();
	}

	private void initTreeView() {
		groupDatas = new ArrayList<String>();
		childDatas = new HashMap<>();

		// The header is inflated with the list as parent but not attached, so it takes the list's
		// layout params.
		productListView.setHeaderView(getLayoutInflater().inflate(R.layout.list_group_view, productListView, false));
		getProduct();
	}

	/**
	 * Shared by the product request and the stock-money request; each clears it in onFinish, and
	 * onDestroy stops whichever one is still running.
	 */
	HttpHandler<String> httpHandler;

	private void getProduct() {
		httpHandler = ApiMgr.getAllProducts(SSDApplication.mUSER.getId(), Vars.mThisShop.getId(), new ICallBack() {
			@Override
			public void onStart() {
				if (instance != null) {
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
			}

			@Override
			public void onFinish() {
				httpHandler = null;
				if (dlgWaitting != null && instance != null) {
					dlgWaitting.cancel();
				}
			}

			@Override
			public void onSuccess(String result) {
				// The generic response is parsed first to read res; the full product structure is
				// parsed only on success.
				BaseResp resp = JsonUtil.fromJson(result, BaseResp.class);
				if (resp.getRes() == 1) {
					Vars.proJsonData = result;
					hasProduct = true;
					AllProductResp all = JsonUtil.fromJson(result, AllProductResp.class, true);
					// Cleared before refilling so that a repeated load does not duplicate groups.
					groupDatas.clear();
					childDatas.clear();

					// Added before the brands so this group is always index 0; its literal name is
					// also the map key used below.
					groupDatas.add("必推品");
					childDatas.put("必推品", new ArrayList<Product>());
					for (Brand brand : all.getData().getBrand()) {
						groupDatas.add(brand.getName());
						childDatas.put(brand.getName(), new ArrayList<Product>());
					}

					ArrayList<Product> pros = all.getData().getList();
					if (pros != null) {
						for (Product pro : pros) {
							// A tj == 1 product goes only to the first group, not to its brand
							// group; any other product is filed under the group named by its brand
							// string.
							if (pro.getTj() == 1) {
								childDatas.get("必推品").add(pro);
							} else {
								childDatas.get(pro.getBrand()).add(pro);
							}
						}
					}
					// The flat list is kept so the search button can tell whether any products
					// were loaded.
					allDatas = all.getData().getList();
					adapter = new ProductExListAdapter(DDGL2Activity.this, groupDatas, childDatas, productListView);
					productListView.setAdapter(adapter);
				} else {
					hasProduct = false;
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
			}
		});
	}

	/**
	 * Public static and rebuilt by initTreeView; each group name is the key of its child list in
	 * childDatas, so names must be unique.
	 */
	public static ArrayList<String> groupDatas; // 列表组名字
	public static ArrayList<Product> allDatas;
	public static HashMap<String, ArrayList<Product>> childDatas; // 列表子项名字

	/**
	 * Captured from the clicked view's tags before an input activity starts and read back in
	 * onActivityResult, so only one edit can be pending at a time.
	 */
	int groupPosition;

	int childPosition;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		case R.id.tv_confirm: // 立即购买
			// Stored in Vars before the dialog opens, because the dialog's total and the confirm
			// click both read it from there.
			Vars.mConfirmProducts = getConfirmProducts();
			if (Vars.mConfirmProducts.size() > 0) {
				singleSelectedDlg();
			} else {
				SDToast.makeText(instance, "操作被取消,请先选定要下单的商品!", Toast.LENGTH_LONG);
			}
			break;
		case R.id.ed_product_sum:
			// The view carries its group index under tag_first and its child index under
			// tag_second.
			groupPosition = (Integer) v.getTag(R.id.tag_first);
			childPosition = (Integer) v.getTag(R.id.tag_second);
			Intent intent = new Intent(DDGL2Activity.this, InputActivity.class);
			intent.putExtra("default", ((TextView) v).getText().toString());
			startActivityForResult(intent, RCODE_PRODUCT_INPUTER);
			break;
		case R.id.btn_common_search:
			if (allDatas != null && allDatas.size() > 0) {
				Intent searchIntent = new Intent(instance, ProductSearchActivity.class);
				searchIntent.putExtra("data", "pro");
				startActivityForResult(searchIntent, RCODE_SEARCH);
			}
			break;
		case R.id.tv_product_price:
			groupPosition = (Integer) v.getTag(R.id.tag_first);
			childPosition = (Integer) v.getTag(R.id.tag_second);
			Intent intent1 = new Intent(DDGL2Activity.this, InputPriceActivity.class);
			// The input screen gets the current text as its default and the product's getMinPrice
			// value as its limit.
			Bundle b = Vars.nBundle(new String[] { "default", "limit" }, new String[] { ((TextView) v).getText().toString(), childDatas.get(groupDatas.get(groupPosition)).get(childPosition).getMinPrice() });
			intent1.putExtras(b);
			startActivityForResult(intent1, RCODE_PRICE_INPUTER);
			break;
		case R.id.iv_newgoods_show:
			Intent newGoods_intent = new Intent(this, XPTJActivity.class);
			startActivity(newGoods_intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Sums price times quantity as doubles and formats to two decimals; prices "12.5"×"3" and
	 * "2"×"4" give 37.5+8 = "45.50", and an empty list gives "0.00".
	 */
	private String getOrderBill(ArrayList<Product> products) {
		double mBill = 0.0;
		for (int i = 0; i < products.size(); i++) {
			Product p = products.get(i);
			mBill += (Double.parseDouble(p.getPrice()) * Integer.parseInt(p.getExBuyNumbers()));
		}
		return String.format(Locale.US, "%.2f", mBill);
	}

	/**
	 * Walks the groups in display order and keeps each product whose quantity string is not
	 * exactly "0".
	 */
	private ArrayList<Product> getConfirmProducts() {
		ArrayList<Product> tmpProducts = new ArrayList<>();
		if (hasProduct) {
			for (String s : groupDatas) {
				for (Product p : childDatas.get(s)) {
					if (!"0".equals(p.getExBuyNumbers())) {
						tmpProducts.add(p);
					}
				}
			}
		}
		return tmpProducts;
	}

	TextView tv_dd_total; // 订单总额
	EditText et_sk;
	EditText et_yfdj;
	TextView tv_money_stock; // 预存款
	CheckBox rb_yfk, rb_sk, rb_yd, useMoneyStock;
	TextView tv_confirm;
	LinearLayout ll_yfk_yzf;
	RelativeLayout ll_skyf;
	LinearLayout ll_yd_detail;
	CheckBox ck_wzf;
	CheckBox ck_yqk;
	CheckBox ck_yfdj;
	TextView sk_left;

	String orderId;// 订单编号
	String o_status;
	String yd_sort;
	String sk_money;
	String yd_money;
	String pro_price;// 商品价格组合

	/**
	 * Request codes that tell onActivityResult which input activity returned.
	 */
	final int RCODE_PRODUCT_INPUTER = 1;

	final int RCODE_PRICE_INPUTER = 2;
	final int RCODE_SEARCH = 3;

	/**
	 * Joins the prices in list order with commas, with no trailing comma: "12.5" and "2" give
	 * "12.5,2", and an empty list gives "".
	 */
	private String getOrderPricesParam(ArrayList<Product> products) {
		StringBuffer sb = new StringBuffer();
		int size = products.size();
		for (int i = 0; i < size; i++) {
			sb.append(products.get(i).getPrice());
			if (i < size - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	Dialog dlgChoice;

	/**
	 * 选择订单状态的对话框
	 */
	public void singleSelectedDlg() {

		// An existing dialog is reused; otherwise a new one is built. Either way its content and
		// every view reference below are rebound.
		if (instance != null && dlgChoice != null) {
			dlgChoice.show();
		} else {
			dlgChoice = new Dialog(this, R.style.dialog_transfer);
		}

		dlgChoice.setContentView(R.layout.dlg_dd_status);
		WindowManager.LayoutParams lay = dlgChoice.getWindow().getAttributes();
		setParams(lay);

		ll_yfk_yzf = (LinearLayout) dlgChoice.findViewById(R.id.ll_yfk_yzf);
		useMoneyStock = (CheckBox) dlgChoice.findViewById(R.id.chk_money_stock);
		tv_money_stock = (TextView) dlgChoice.findViewById(R.id.tv_money_stock);
		// An empty shop balance is displayed as "0".
		tv_money_stock.setText(TextUtils.isEmpty(Vars.mThisShop.getStockMoney()) ? "0" : Vars.mThisShop.getStockMoney());
		rb_yfk = (CheckBox) dlgChoice.findViewById(R.id.rb_yfk);
		rb_yfk.setOnCheckedChangeListener(orderStatusChangelistener);
		rb_sk = (CheckBox) dlgChoice.findViewById(R.id.rb_sk);
		rb_sk.setOnCheckedChangeListener(orderStatusChangelistener);
		rb_yd = (CheckBox) dlgChoice.findViewById(R.id.rb_yd);
		rb_yd.setOnCheckedChangeListener(orderStatusChangelistener);
		ll_skyf = (RelativeLayout) dlgChoice.findViewById(R.id.ll_skyf);
		et_sk = (EditText) dlgChoice.findViewById(R.id.et_sk);
		et_sk.setSelectAllOnFocus(true);
		sk_left = (TextView) dlgChoice.findViewById(R.id.sk_left);
		sk_left.setVisibility(View.GONE);
		ll_yd_detail = (LinearLayout) dlgChoice.findViewById(R.id.ll_yd_detail);
		ck_wzf = (CheckBox) dlgChoice.findViewById(R.id.ck_wzf);
		ck_wzf.setOnCheckedChangeListener(orderStatusChangelistener);
		ck_yqk = (CheckBox) dlgChoice.findViewById(R.id.ck_yqk);
		ck_yqk.setOnCheckedChangeListener(orderStatusChangelistener);
		ck_yfdj = (CheckBox) dlgChoice.findViewById(R.id.ck_yfdj);
		ck_yfdj.setOnCheckedChangeListener(orderStatusChangelistener);
		et_yfdj = (EditText) dlgChoice.findViewById(R.id.et_yfdj);
		et_yfdj.setSelectAllOnFocus(true);
		tv_dd_total = (TextView) dlgChoice.findViewById(R.id.tv_dd_total);
		tv_dd_total.setText(getOrderBill(Vars.mConfirmProducts));
		tv_confirm = (TextView) dlgChoice.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The three status boxes are checked in a fixed order, and the first one checked
				// decides o_status; with none checked nothing is submitted.
				if (rb_yfk.isChecked()) {
					o_status = "1";
					// Only when paying from stock money is a balance short of the total blocked;
					// the top-up dialog then opens instead of submitting.
					if (useMoneyStock.isChecked() && !checkYfk(tv_dd_total.getText().toString())) {
						showApplyStockMoney();
						return;
					}
				} else if (rb_sk.isChecked()) {
					o_status = "2";
				} else if (rb_yd.isChecked()) {
					o_status = "3";
					if (ck_wzf.isChecked()) {
						yd_sort = "2";
					} else if (ck_yqk.isChecked()) {
						yd_sort = "1";
					} else if (ck_yfdj.isChecked()) {
						yd_sort = "3";
					} else {
						ToastUtil.showShort(instance, "请选择预单类型!");
						return;
					}
				} else {
					ToastUtil.showShort(instance, "请选择订单类型后提交!");
					return;
				}

				// Cleared first so that keys from an earlier submit do not carry over.
				Vars.mDdglToConfirmValue.clear();
				Vars.mDdglToConfirmValue.put("o_status", o_status);// 订单状态
				// Stored as the string "true" when stock money is not used and "false" when it is.
				Vars.mDdglToConfirmValue.put("o_type", "" + !useMoneyStock.isChecked()); // 订单类型
				Vars.mDdglToConfirmValue.put("pro_price", getOrderPricesParam(Vars.mConfirmProducts));// 商品价格组合

				// The total is recomputed from the formatted bill, not read from the TextView.
				float total = Float.parseFloat(getOrderBill(Vars.mConfirmProducts));
				Vars.mDdglToConfirmValue.put("yd_sort", yd_sort);// 预单类型
				float yd = 0;
				if (!TextUtils.isEmpty(et_yfdj.getText().toString())) {
					yd = Float.parseFloat(et_yfdj.getText().toString());
				}

				// Remaining amount after the et_yfdj entry: a total of 45.5 with 10 entered stores
				// "35.5"; an empty field counts as 0.
				Vars.mDdglToConfirmValue.put("yd_money", (total - yd) + "");

				float sk = 0;
				if (!TextUtils.isEmpty(et_sk.getText().toString())) {
					sk = Float.parseFloat(et_sk.getText().toString());
				}
				// Same rule applied to et_sk: a total of 45.5 with 20 entered gives "25.5".
				float sk_money = total - sk;
				Vars.mDdglToConfirmValue.put("sk_money", sk_money + "");
				Vars.mDdglToConfirmValue.put("orderId", orderId);

				startActivity(new Intent(instance, DDConfirmActivity.class));

				if (dlgChoice != null && dlgChoice.isShowing()) {
					dlgChoice.dismiss();
					dlgChoice = null;
				}
			}
		});

		// Clearing both references makes the next open build a fresh dialog. A stock-money reply
		// arriving later then skips updating a view that is gone.
		dlgChoice.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				tv_money_stock = null;
				dlgChoice = null;
			}
		});
		// Reset so that each opening of the dialog starts with no status chosen.
		o_status = "";
		dlgChoice.show();
	}

	private boolean checkYfk(String total) {
		// A balance exactly equal to the total counts as enough; no balance counts as 0, as shown.
		return Float.parseFloat((TextUtils.isEmpty(Vars.mThisShop.getStockMoney()) ? "0" : Vars.mThisShop.getStockMoney())) - Float.parseFloat(total) >= 0;
	}

	/**
	 * Asks for a top-up amount in a dialog that outside touches cannot close; only an empty entry
	 * is rejected before the request is sent.
	 */
	private void showApplyStockMoney() {
		SDToast.makeText(instance, "预存款不足，请添加", Toast.LENGTH_SHORT);
		final Dialog dialog = new Dialog(instance, R.style.dialog_transfer);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
		setParams(lay);
		View view = LayoutInflater.from(instance).inflate(R.layout.dialog_input, null);
		final EditText ed_product_sum = (EditText) view.findViewById(R.id.ed_product_sum);
		TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String money = ed_product_sum.getText().toString();
				if (TextUtils.isEmpty(money)) {
					SDToast.makeText(instance, "存款金额不能为0或空着", Toast.LENGTH_SHORT);
				} else {
					requestStockMoney(money);
					AndroidUtil.hideSoftInput(ed_product_sum);
					dialog.dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Sends the top-up with the shop id and this order's id. On success, the amount is added to
	 * the locally held balance instead of being read back from the server.
	 */
	private void requestStockMoney(final String money) {
		httpHandler = ApiMgr.applyStockMoney(Vars.mThisShop.getId(), money, orderId, new ICallBack() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				httpHandler = null;
			}

			@Override
			public void onSuccess(String result) {
				BaseResp resp = JsonUtil.fromJson(result, BaseResp.class);
				if (resp.getRes() == 1) {
					// Adds as doubles and stores Double's string form: a balance of "100" plus
					// "50" becomes "150.0", and an empty balance counts as 0.
					Vars.mThisShop.setStockMoney(String.valueOf(Double.parseDouble((TextUtils.isEmpty(Vars.mThisShop.getStockMoney()) ? "0" : Vars.mThisShop.getStockMoney())) + Double.parseDouble(money)));
					SDToast.makeText(instance, "添加成功", Toast.LENGTH_SHORT);
					if (tv_money_stock != null) {
						tv_money_stock.setText(Vars.mThisShop.getStockMoney());
					}

				} else {
					SDToast.makeText(instance, "添加失败，请重试!", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {

			}
		});
	}

	/**
	 * Sizes the dialog to the full screen width and to the screen height minus the top of the
	 * visible frame, e.g. 1920 − 72 = 1848 pixels.
	 */
	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取一些配置
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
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
		// value stays null if the result carries no "value" extra, and that null is then stored on
		// the product.
		if (resultCode == RESULT_OK) {
			String value = null;
			if (data != null && data.hasExtra("value")) {
				value = data.getStringExtra("value");
			}
			if (requestCode == RCODE_PRODUCT_INPUTER) {
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition).setExBuyNumbers(value);
				adapter.notifyDataSetChanged();
			} else if (requestCode == RCODE_PRICE_INPUTER) {
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition).setPrice(value);
				adapter.notifyDataSetChanged();
			} else if (requestCode == RCODE_SEARCH) {
				// A search result uses no stored position; the list is only redrawn.
				adapter.notifyDataSetChanged();
			}
		}
	}

	OrderStatusChangeListener orderStatusChangelistener = new OrderStatusChangeListener();

	/**
	 * Makes the three status boxes, and the three boxes inside the rb_yd section, behave as
	 * single-choice groups. Checking one unchecks the others, and CompoundButton calls this
	 * listener again for each box whose state changes, so the deselected box hides its own
	 * section.
	 */
	class OrderStatusChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_yfk:
				if (isChecked) {
					// Setting the others to !isChecked, which is false here, triggers their
					// unchecked branches, which hide their sections.
					rb_sk.setChecked(!isChecked);
					rb_yd.setChecked(!isChecked);
					ll_yfk_yzf.setVisibility(View.VISIBLE);
				} else {
					ll_yfk_yzf.setVisibility(View.GONE);
				}
				break;
			case R.id.rb_sk:
				if (isChecked) {
					ll_skyf.setVisibility(View.VISIBLE);
					rb_yfk.setChecked(!isChecked);
					rb_yd.setChecked(!isChecked);
				} else {
					ll_skyf.setVisibility(View.GONE);
					AndroidUtil.hideSoftInput(et_sk); // 隐藏输入框
				}
				break;
			case R.id.rb_yd:
				if (isChecked) {
					ll_yd_detail.setVisibility(View.VISIBLE);
					// If ck_yfdj was already checked, its input field is made focusable again when
					// this section reopens.
					if (ck_yfdj.isChecked()) {
						et_yfdj.setFocusable(true);
						et_yfdj.setFocusableInTouchMode(true);
					}

					rb_yfk.setChecked(!isChecked);
					rb_sk.setChecked(!isChecked);
				} else {
					ll_yd_detail.setVisibility(View.GONE);
					AndroidUtil.hideSoftInput(et_yfdj);
				}
				break;
			case R.id.ck_wzf:
				if (isChecked) { // 选中
					ck_yqk.setChecked(!isChecked);
					ck_yfdj.setChecked(!isChecked);
				}
				break;
			case R.id.ck_yqk:
				if (isChecked) { // 选中
					ck_wzf.setChecked(!isChecked);
					ck_yfdj.setChecked(!isChecked);
				}
				break;
			case R.id.ck_yfdj:
				if (isChecked) { // 选中
					ck_wzf.setChecked(!isChecked);
					ck_yqk.setChecked(!isChecked);

					et_yfdj.setFocusable(true);
					et_yfdj.setFocusableInTouchMode(true);
				} else {
					// Unchecking ck_yfdj makes its amount field unfocusable and hides the
					// keyboard, so no amount can be typed without that option.
					et_yfdj.clearFocus();
					et_yfdj.setFocusable(false);
					et_yfdj.setFocusableInTouchMode(false);
					AndroidUtil.hideSoftInput(et_yfdj);
				}
				break;
			default:
				break;
			}
		}
	}

}
