/*
 * Shows the order-confirmation screen for one shop and submits the order to the server. The screen
 * is built from shared `Vars` state (`mDdglToConfirmValue`, `mConfirmProducts`, `mThisShop`). Free
 * promotional items are chosen in `DDCxpActivity`, and printing goes through `PrinterActivity`. UI
 * work is routed through `handler`: `initOrderView` posts `MSG_MAKE_ADAPTER`, and submitting runs
 * `orderBill`, then the server callback, then `MSG_SUBMIT_ORDER_OK`, which uploads the visit
 * times, shows a toast and posts `MSG_BACK_TO_MAIN` to close this screen and `DDGL2Activity`. A
 * failed request is queued with `ApiUpdateService` and then follows the same success path.
 */
package com.sm.ssd.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.sm.adapter.ProductConfirmAdapter;
import com.sm.api.APIs;
import com.sm.bean.PrintOrder;
import com.sm.bean.PrintProduct;
import com.sm.bean.Product;
import com.sm.bean.TimeParts;
import com.sm.http.ApiMgr;
import com.sm.http.ApiUpdateService;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.open.SDToast;
import com.sm.open.ScrollViewWithListView;
import com.sm.open.Utility;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.Locale;

public class DDConfirmActivity extends BaseActivity implements View.OnClickListener {

	final int RCODE_PRODUCT_INPUTER = 0x701;
	/**
	 * Request code for `DDCxpActivity`; its result replaces the whole free-product list in
	 * `onActivityResult`.
	 */
	final int RCODE_PRODUCT_CXP = 0x702;
	final int MSG_TOAST_USER_DEFINE = 0x77877;
	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x119;
	final int MSG_DisplayMessage = 0x130;
	final int MSG_MAKE_ADAPTER = 0x133;
	final int MSG_SUBMIT_ORDER_OK = 0x135;
	final int MSG_BACK_TO_MAIN = 0x136;

	/**
	 * Position in `mFreeProducts` that an `RCODE_PRODUCT_INPUTER` result updates or removes.
	 */
	int mIndex;

	ProductConfirmAdapter allAdapter;
	ProductConfirmAdapter promotionalAdapter;
	ArrayList<Product> mFreeProducts;
	ScrollViewWithListView lvAllProducts;
	ScrollViewWithListView lvPromotionalProducts;

	// 用于上传服务器
	String mOrderID;
	/**
	 * Captured once in `initOrderView`, so the uploaded `createdt` and the printed time match even
	 * if submission happens later.
	 */
	String mCreateDT;
	TextView printView;

	private APIs mApi = null;

	/**
	 * Non-null while a submission is in flight; `orderBill` does nothing until `onFinish` resets
	 * it to null, which blocks duplicate orders.
	 */
	HttpHandler<String> httpHandler;
	Dialog dlgWaitting = null;

	/**
	 * Every UI change triggered by timers or network callbacks is posted here, so it runs on the
	 * main thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_Close_Progress:
				// The dialog only exists after `MSG_Open_Progress`, so closing before opening is
				// ignored.
				if (dlgWaitting != null && instance != null) {
					dlgWaitting.cancel();
				}
				break;
			case MSG_Open_Progress:
				if (instance != null) {
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			case MSG_DisplayMessage: {
				String toastStr = msg.getData().getString("msg");
				SDToast.makeText(DDConfirmActivity.this, toastStr,
						Toast.LENGTH_SHORT);
			}
				break;
			case MSG_MAKE_ADAPTER:
				// Built after a 200 ms delay from `initOrderView`; the height is recalculated
				// after the adapter is set so the list shows all of its rows.
				allAdapter = new ProductConfirmAdapter(DDConfirmActivity.this,
						Vars.mConfirmProducts);
				lvAllProducts.setAdapter(allAdapter);
				Utility.setListViewHeightBasedOnChildren(lvAllProducts);

				break;
			case MSG_SUBMIT_ORDER_OK:
				// The visit end time is stamped before upload; `submitTrackTimes` formats both
				// start and end from this shared object.
				Vars.mTrackTimes.setEndTime(System.currentTimeMillis());
				submitTrackTimes(SSDApplication.mUSER.getId(),
						Vars.mThisShop.getId(), Vars.mTrackTimes);
				// Disables the confirm button during the one-second wait so the order cannot be
				// sent again.
				instance.findViewById(R.id.tv_confirm_order).setClickable(false);
				handler.sendMessage(Vars.nMessage(MSG_TOAST_USER_DEFINE,
						"msg", "提交订单成功!"));

				// The delay leaves time for the success toast to appear before the screen closes.
				handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 1000);
				break;
			case MSG_BACK_TO_MAIN:
				// Flags the shared task state as order-cleared, then also finishes `DDGL2Activity`
				// if the application still holds it, so both order screens close together.
				Vars.mTasksate.setOrderClear(true);
				if (mApplication.getActivityByName("DDGL2Activity") != null) {
					mApplication.getActivityByName("DDGL2Activity").finish();
				}
				finish();
				break;
			case MSG_TOAST_USER_DEFINE:
				// Builds a custom centered toast from the string stored under the key "msg".
				String mMessage = msg.getData().getString("msg");
				View view = Vars.getAPPLayout(DDConfirmActivity.this,
						R.layout.toast_user_define);
				((TextView) view.findViewById(R.id.tv_message))
						.setText(mMessage);
				Toast mToast = new Toast(DDConfirmActivity.this);
				mToast.setView(view);
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
				break;
			}

		}
	};

	/**
	 * The free-product adapter is bound at once to an empty list; the main product list is filled
	 * later by `MSG_MAKE_ADAPTER`.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_byrw_cgxx_confirm);

		mApi = new APIs();

		lvAllProducts = (ScrollViewWithListView) findViewById(R.id.lv_goods);
		lvPromotionalProducts = (ScrollViewWithListView) findViewById(R.id.lv_goods_free);

		mFreeProducts = new ArrayList<Product>();
		promotionalAdapter = new ProductConfirmAdapter(instance, mFreeProducts);
		lvPromotionalProducts.setAdapter(promotionalAdapter);

		((TextView) findViewById(R.id.iv_common_title)).setText("请核对订单信息");
		printView = (TextView) findViewById(R.id.btn_common_print);

		initOrderView();
	}

	private void initOrderView() {
		mOrderID = Vars.mDdglToConfirmValue.get("orderId");
		mCreateDT = Vars.getCurrentDateTime(System.currentTimeMillis(),
				"yyyy-MM-dd HH:mm:ss");

		((TextView) findViewById(R.id.tv_order_id))
				.setText("订单编号：" + mOrderID);
		((TextView) findViewById(R.id.tv_shop_name)).setText("店铺名称："
				+ Vars.mThisShop.getName());
		((TextView) findViewById(R.id.tv_order_bill)).setText("订单总金额  ￥"
				+ getOrderBill(Vars.mConfirmProducts));
		// `o_status` "1" means fully paid and "2" means on credit. "3" is a pre-order whose
		// `yd_sort` "1" means fully paid, "2" means unpaid, and any other value is shown as
		// deposit paid.
		String o_status = Vars.mDdglToConfirmValue.get("o_status");

		if (o_status.equals("1")) {
			((TextView) findViewById(R.id.tv_status)).setText("订单类型：已全款");
		} else if (o_status.equals("2")) {
			((TextView) findViewById(R.id.tv_status)).setText("订单类型：赊  款");
		} else if (o_status.equals("3")) {
			String yd_sort = Vars.mDdglToConfirmValue.get("yd_sort");
			String info = "订单类型：预  单-";
			if (yd_sort.equals("1")) {
				info += "已全款";
			} else if (yd_sort.equals("2")) {
				info += "未支付";
			} else {
				info += "已付定金";
			}
			((TextView) findViewById(R.id.tv_status)).setText(info);
		}

		// The main product list is built later through the handler, not inline.
		handler.sendEmptyMessageDelayed(MSG_MAKE_ADAPTER, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through `onClick`'s back case, which finishes the activity; returning
		// true consumes every key, not just back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(findViewById(R.id.iv_common_back));
		}

		return true;
	}

	/**
	 * Turns the lists into comma-separated parallel strings. For example, products A with quantity
	 * 2 and B with quantity 5 give `pro_id` "A,B" and `num` "2,5". The call is synchronized and
	 * checks `httpHandler`, so only one request runs at a time.
	 */
	private synchronized void orderBill(String orderid, String createdt,
			String userId, String shopId, ArrayList<Product> products,
			ArrayList<Product> pProducts) {
		if (httpHandler == null) {
			int i;
			StringBuilder sbProduct = new StringBuilder();
			StringBuilder sbCount = new StringBuilder();
			for (i = 0; i < products.size(); i++) {
				Product p = products.get(i);
				sbProduct.append(p.getId() + ",");
				sbCount.append(p.getExBuyNumbers() + ",");
			}
			// Removes the trailing comma; this relies on `products` holding at least one item.
			sbProduct.deleteCharAt(sbProduct.length() - 1);
			sbCount.deleteCharAt(sbCount.length() - 1);

			StringBuilder freeProduct = new StringBuilder();
			StringBuilder freeCount = new StringBuilder();
			if (pProducts != null && pProducts.size() > 0) {

				for (i = 0; i < pProducts.size(); i++) {
					Product p = pProducts.get(i);
					// Placeholder entries with id "-1" and entries with quantity below 1 are not
					// sent as free items.
					if (!p.getId().equals("-1")
							&& Integer.parseInt(p.getExBuyNumbers()) >= 1) {
						freeProduct.append(p.getId() + ",");
						freeCount.append(p.getExBuyNumbers() + ",");
					}
				}
				// The free list can end up empty after filtering, so trimming is guarded here,
				// unlike for the main list.
				if (freeProduct.length() > 0) {
					freeProduct.deleteCharAt(freeProduct.length() - 1);
				}
				if (freeCount.length() > 0) {
					freeCount.deleteCharAt(freeCount.length() - 1);
				}
			}

			RequestParams rp = new RequestParams();

			rp.addQueryStringParameter("orderid", orderid);
			rp.addQueryStringParameter("createdt", createdt);
			rp.addQueryStringParameter("user_id", userId);
			rp.addQueryStringParameter("shop_id", shopId);
			rp.addQueryStringParameter("pro_id", sbProduct.toString());
			rp.addQueryStringParameter("num", sbCount.toString());
			rp.addQueryStringParameter("cuxiao_id", freeProduct.toString());
			rp.addQueryStringParameter("cuxiao_num", freeCount.toString());
			// Tells the server whether any free items were included: "1" if `cuxiao_id` is
			// non-empty, otherwise "0".
			rp.addQueryStringParameter("isset_cx",
					freeProduct.toString().equals("") ? "0" : "1");
			rp.addQueryStringParameter("o_status",
					Vars.mDdglToConfirmValue.get("o_status"));
			rp.addQueryStringParameter("pro_price",
					Vars.mDdglToConfirmValue.get("pro_price"));
			rp.addQueryStringParameter("sk_money",
					Vars.mDdglToConfirmValue.get("sk_money"));
			rp.addQueryStringParameter("yd_sort",
					Vars.mDdglToConfirmValue.get("yd_sort"));
			rp.addQueryStringParameter("yd_money",
					Vars.mDdglToConfirmValue.get("yd_money"));
			rp.addQueryStringParameter("o_type",
					Vars.mDdglToConfirmValue.get("o_type"));

			// The amount paid is recomputed from the confirmed products, so it matches the total
			// shown on screen.
			rp.addQueryStringParameter("pay_money",
					getOrderBill(Vars.mConfirmProducts));

			httpHandler = ApiMgr.orderbill(rp, new ICallBack() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String result) {
					BaseResp res = JsonUtil.fromJson(result, BaseResp.class);
					// A `res` of 1 means success. `Boolean.parseBoolean` is true only for "true"
					// (any case), so any other `o_type` deducts the bill locally. For example,
					// stock "500" minus pay "120.50" stores "379.5".
					if (res.getRes() == 1) {
						if (!Boolean.parseBoolean(Vars.mDdglToConfirmValue
								.get("o_type"))) {
							// 从店铺金额中扣除本次订单金额
							float cur = Float.parseFloat(Vars.mThisShop
									.getStockMoney());
							float pay = Float
									.parseFloat(getOrderBill(Vars.mConfirmProducts));
							Vars.mThisShop.setStockMoney(cur - pay + "");
						}
						handler.sendEmptyMessage(MSG_SUBMIT_ORDER_OK);
					} else {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg",
								"下单失败!"));
					}
				}

				@Override
				public void onFinish() {
					// Runs after success or failure, so a new submission becomes possible either
					// way.
					httpHandler = null;

				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					// 请求失败时交给后台服务稍后重新提交
					ApiUpdateService.UpdateAction updateAction = new ApiUpdateService.UpdateAction(0, rp);
					ApiUpdateService.addUpdateAction(updateAction);
					ApiUpdateService.autoUpdateChecked = true;
					Intent startIntent = new Intent(
					"com.sm.http.ApiUpdateService");
					instance.startService(startIntent);
					handler.sendEmptyMessage(MSG_SUBMIT_ORDER_OK);
				}
			});
		}

	}

	/**
	 * Adds up price × quantity for each product and formats the sum to two decimals with
	 * `Locale.US`, so the decimal point is always a dot. For example, 3.5×4 + 2×1 gives "16.00".
	 */
	private String getOrderBill(ArrayList<Product> products) {
		double mBill = 0;
		for (int i = 0; i < products.size(); i++) {
			Product p = products.get(i);
			mBill += Double.parseDouble(p.getPrice())
					* Integer.parseInt(p.getExBuyNumbers());
		}
		return String.format(Locale.US, "%.2f", mBill);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cuxiao_add:
			// Passes the current free list so the chooser can start from it; the chosen list comes
			// back under "cxp".
			Intent intent = new Intent(instance, DDCxpActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("free", mFreeProducts);
			intent.putExtras(bundle);

			startActivityForResult(intent, RCODE_PRODUCT_CXP);
			break;
		case R.id.tv_confirm_order: {
			// If the order has not been printed yet, the user is first asked to print (which
			// clicks the print button) or to continue submitting.
			if (!isFastDoubleClick()) {
				if (!isPrint) {
					AlertDialog dialog = new AlertDialog.Builder(instance)
							.setTitle("打印提示")
							.setMessage("本次订单还未打印，是否去打印")
							.setPositiveButton("打印",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											printView.performClick();
											dialog.dismiss();
										}
									})
							.setNegativeButton("继续下单",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 提交订单
											orderBill(mOrderID, mCreateDT,
													SSDApplication.mUSER
															.getId(),
													Vars.mThisShop.getId(),
													Vars.mConfirmProducts,
													mFreeProducts);
											dialog.dismiss();
										}
									})

							.create();
					dialog.show();
				} else {
					// 提交订单
					orderBill(mOrderID, mCreateDT, SSDApplication.mUSER.getId(),
							Vars.mThisShop.getId(), Vars.mConfirmProducts,
							mFreeProducts);
				}

			}
		}
			break;
		case R.id.iv_common_back:
			finish();
			break;

		case R.id.btn_common_print:
			// Once printing has been started, later confirms skip the print prompt.
			isPrint = true;
			int count = 0;
			String totalMoney = getOrderBill(Vars.mConfirmProducts);
			ArrayList<PrintProduct> printProducts = new ArrayList<PrintProduct>();
			PrintProduct printProduct;

			for (Product product : Vars.mConfirmProducts) {
				printProduct = new PrintProduct(product);
				// The printed count adds up the quantities from both the main list and the free
				// list.
				count += Integer.parseInt(product.getExBuyNumbers());
				printProducts.add(printProduct);
			}

			ArrayList<PrintProduct> printCxps = new ArrayList<PrintProduct>();
			for (Product cxp : mFreeProducts) {

				PrintProduct printCxp = new PrintProduct(cxp);

				// Free items are printed with their spec in parentheses, for example
				// "Name(500ml)".
				printCxp.setName(cxp.getName() + "(" + cxp.getSpec() + ")");
				count += Integer.parseInt(cxp.getExBuyNumbers());

				printCxps.add(printCxp);
			}
			String o_status = Vars.mDdglToConfirmValue.get("o_status");
			double actualMoney = 0;
			double arrearsMoney = 0;
			// Splits the total into the amount actually paid and the amount owed. With `o_status`
			// "2`, total 100.00 and `sk_money` 30, actual is 70.00 and arrears is 30.00. For a
			// pre-order, only `yd_sort` "3" uses `yd_money` this way; any other unlisted value
			// leaves both amounts at 0.
			if (o_status.equals("1")) {
				actualMoney = Double.parseDouble(totalMoney);
			} else if (o_status.equals("2")) {
				double sk = Double.parseDouble(Vars.mDdglToConfirmValue
						.get("sk_money"));
				actualMoney = Double.parseDouble(totalMoney) - sk;
				arrearsMoney = sk;

			} else if (o_status.equals("3")) {
				String yd_sort = Vars.mDdglToConfirmValue.get("yd_sort");
				if (yd_sort.equals("1")) {
					actualMoney = Double.parseDouble(totalMoney);
				} else if (yd_sort.equals("2")) {
					actualMoney = 0;
					arrearsMoney = Double.parseDouble(totalMoney);
				} else if (yd_sort.equals("3")) {
					double yd = Double.parseDouble(Vars.mDdglToConfirmValue
							.get("yd_money"));
					actualMoney = Double.parseDouble(totalMoney) - yd;
					arrearsMoney = yd;
				}

			}
			PrintOrder printOrder = new PrintOrder(
					SSDApplication.mUSER.getBasic().getCompany(), mOrderID,
					Vars.mThisShop.getName(), mCreateDT, printProducts,
					printCxps, count + "", totalMoney,
					String.format("%.2f", actualMoney),
					String.format("%.2f", arrearsMoney),
					SSDApplication.mUSER.getName(),
					SSDApplication.mUSER.getBasic().getPhone(),
					1);
			// The whole `PrintOrder` is handed to `PrinterActivity` as an intent extra.
			Intent printIntent = new Intent(this, PrinterActivity.class);
			printIntent.putExtra("order", printOrder);
			startActivity(printIntent);

			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RCODE_PRODUCT_INPUTER) {
			if (resultCode == RESULT_OK) {
				// A positive quantity replaces the item's count at `mIndex`; zero or a negative
				// value removes that item.
				String value = data.getStringExtra("value");
				int mValue = Integer.parseInt(value);
				if (mValue > 0) {
					int cur = Integer.parseInt(value);
					mFreeProducts.get(mIndex).setExBuyNumbers(cur + "");
					promotionalAdapter.notifyDataSetChanged();
				} else {
					mFreeProducts.remove(mIndex);
					promotionalAdapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == RCODE_PRODUCT_CXP) {
			if (resultCode == RESULT_OK) {
				// The returned selection fully replaces the previous one, then the adapter is
				// refreshed.
				mFreeProducts.clear();
				mFreeProducts.addAll((ArrayList<Product>) data
						.getSerializableExtra("cxp"));
				promotionalAdapter.notifyDataSetChanged();
			}
		}

	}

	int mfreeSelectedIndex = -1;
	/**
	 * Stays false until the print button is pressed; it decides whether confirming shows the print
	 * prompt.
	 */
	boolean isPrint = false;

	// 上传本次拜访的起止时间
	private void submitTrackTimes(String userid, String shopid,
			TimeParts timeParts) {
		// Both times are formatted only to the minute; the response is only logged, and failures
		// are ignored.
		String startDT = Vars.getCurrentDateTime(timeParts.getStartTime(),
				"yyyy-MM-dd HH:mm");
		String endDT = Vars.getCurrentDateTime(timeParts.getEndTime(),
				"yyyy-MM-dd HH:mm");

		ApiMgr.applyTrackTimes(userid, shopid, startDT, endDT, new ICallBack() {

			@Override
			public void onSuccess(String result) {
				LogUtils.d("足迹" + result);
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
	protected void onDestroy() {
		super.onDestroy();
	}
}
