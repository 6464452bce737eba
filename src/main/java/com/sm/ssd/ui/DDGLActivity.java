/*
 * Lets a user pick quantities and prices for a shop's products, then collects the chosen items and
 * an order status into a pending order and opens the confirmation screen. Loading runs as a chain
 * through the Handler: onCreate posts the all-products request, its success (or failure) triggers
 * the must-do request, and each result is bound to its own ProductAdapter on the main thread. Row
 * taps record mMode and mIndex before launching an input screen, and onActivityResult writes the
 * returned value back into that row. The confirm tap builds the status dialog, whose OK handler
 * fills Vars.mDdglToConfirmValue and starts DDConfirmActivity.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapter.ProductAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.Product;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.util.AndroidUtil;
import com.sm.util.DateUtil;
import com.sm.util.ToastUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * 销售单管理
 * 
 */

@SuppressWarnings("all")
public class DDGLActivity extends BaseActivity implements View.OnClickListener 
{
	TextView iv_common_title;
	// 控件属性定义
	ListView lvAllProducts;// 全部商品列表
	ListView lvMustDoProducts;// 必做商品列表
	ProductAdapter allAdapter;
	ProductAdapter mustAdapter;
	TextView tv_confirm;
	// 要输入的控件常量定义
	final int RCODE_PRODUCT_INPUTER = 1793;// 输入产品标准数量；
	final int RCODE_PRICE_INPUTER = 1794;// 输入产品价格；

	/**
	 * Handler message codes; each one selects one branch of handleMessage below.
	 */
	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	final int MSG_GET_ALL_PRODUCTS = 305;
	final int MSG_GET_ALL_PRODUCTS_OK = 306;

	final int MSG_GET_MUSTDO_PRODUCTS = 307;
	final int MSG_GET_MUSTDO_PRODUCTS_OK = 308;
	final int MSG_SEARCH = 309;
	final int MSG_SEARCH_OK = 310;
	
	private APIs mApi = null;
	Dialog dlgChoice; // 信息选择框
	
	Dialog dlgWaitting = null;
	/**
	 * Set from the tapped row's tag just before an input screen is launched, so onActivityResult
	 * knows which list to update; any value other than 1 is treated as the must-do list.
	 */
	int mMode;// 1 = 全部商品，2= 必做商品
	/**
	 * Row position inside the list chosen by mMode; it stays valid only while that list is not
	 * replaced between the tap and the result.
	 */
	int mIndex;
	String pro_price, sk_money, yd_money;// 产品单价集合，收款金额，应付订金，
	ArrayList<Product> mProducts = null;
	ArrayList<Product> mMustdoProducts = null;
	/**
	 * These three are kept mutually exclusive by OrderStatusChangeListener, but all three may be
	 * unchecked at once.
	 */
	CheckBox rb_yfk, rb_sk, rb_yd;// 已付款，收款，预定
	RelativeLayout ll_skyf;// 收款的布局
	EditText et_sk;// 收款金额
	/**
	 * Sub-options shown only under the reservation status; also kept mutually exclusive by
	 * OrderStatusChangeListener.
	 */
	CheckBox ck_wzf, ck_yqk, ck_yfdj;// 未支付，已欠款，已付订金
	LinearLayout ll_yd_detail;// 预定明细
	String yd_sort;// 预定类型：1=已欠款，2=未支付，3=交付订金
	EditText et_yfdj;// 已付订金金额
	TextView tv_dd_total;// 总计
	String o_status;// 定单状态：1=已付款，2=待收款，3=预定
	String orderId;// 订单编号

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_byrw_cgxx);
			iv_common_title=(TextView) findViewById(R.id.iv_common_title);
			iv_common_title.setText("订单信息");

			// 生成订单编号
			String currentTime = DateUtil.getCurrentDate("yyyyMMddHHmmss");
			// Order id is the timestamp plus the hex form of a number from 0 to 99; for example 42
			// gives the suffix "2a", so the suffix is one or two characters long.
			Random r = new Random();
			int i = r.nextInt(100);
			String tag = Integer.toHexString(i);
			this.orderId = currentTime + tag;

			mApi = new APIs();
			lvAllProducts = (ListView) findViewById(R.id.lv_goods);
			lvMustDoProducts = (ListView) findViewById(R.id.lv_goods_free);
			// Starts the loading chain after a short delay; the must-do request is only posted
			// once the all-products request has finished.
			handler.sendEmptyMessageDelayed(MSG_GET_ALL_PRODUCTS, 200);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * The back key is routed through the same path as the on-screen back button, which finishes
	 * the activity. Every key event returns true, so no key reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(findViewById(R.id.iv_common_back));
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only a RESULT_OK result is applied; a cancelled input screen leaves the row unchanged.
		if (resultCode == RESULT_OK) 
		{
			String value = data.getStringExtra("value");
			// The returned string is stored as-is on the product selected by mMode and mIndex,
			// then the matching adapter is refreshed so the row shows the new value.
			if (requestCode == this.RCODE_PRODUCT_INPUTER) {
				if (mMode == 1) {
					mProducts.get(mIndex).setExBuyNumbers(value);
					allAdapter.notifyDataSetChanged();
				} else {
					mMustdoProducts.get(mIndex).setExBuyNumbers(value);
					mustAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == this.RCODE_PRICE_INPUTER) {
				if (mMode == 1) {
					mProducts.get(mIndex).setPrice(value);
					allAdapter.notifyDataSetChanged();
				} else {
					mMustdoProducts.get(mIndex).setPrice(value);
					mustAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	/** 处理界面更新 */
	private Handler handler = new Handler() 
	{
		// Runs on the thread that created the activity, so worker threads post messages here
		// rather than touching views themselves.
		@Override
		public void handleMessage(Message msg) 
		{
			Bundle b = null;
			switch (msg.what) 
			{
			// Cancels only the most recently created wait dialog, because each open message
			// replaces the dlgWaitting reference.
			case MSG_Close_Progress:
				if (dlgWaitting != null && instance != null) 
				{
					dlgWaitting.cancel();
				}
				break;
			// Builds a new wait dialog on every open message, and only while instance is non-null.
			case MSG_Open_Progress:
				if (instance != null) 
				{
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			case MSG_GET_ALL_PRODUCTS:
				DDGLActivity.this.GetAllProducts(SSDApplication.mUSER.getId(),
						Vars.mThisShop.getId());
				break;
			// Binds the all-products list in mode 1, then queues the must-do request 50 ms later.
			case MSG_GET_ALL_PRODUCTS_OK:
				allAdapter = new ProductAdapter(DDGLActivity.this, mProducts, 1);
				lvAllProducts.setAdapter(allAdapter);
				handler.sendEmptyMessageDelayed(MSG_GET_MUSTDO_PRODUCTS, 50);
				break;
			case MSG_GET_MUSTDO_PRODUCTS:
				DDGLActivity.this.GetMustdoProducts(SSDApplication.mUSER
						.getId(), Vars.mThisShop.getId());
				break;
			// After the second list is bound, checks how much room the first list leaves inside
			// the container. For example, with a container height of 900 and a first-list height
			// of 800, only 100 is left, which is under 200, so the first list is shrunk to 700.
			case MSG_GET_MUSTDO_PRODUCTS_OK:
				mustAdapter = new ProductAdapter(DDGLActivity.this,
						mMustdoProducts, 2);
				lvMustDoProducts.setAdapter(mustAdapter);
				// 判断下面空出的高度情况
				int minHeight = 200;
				int upHeight = lvAllProducts.getHeight();
				View layout = DDGLActivity.this
						.findViewById(R.id.pnl_doubleview);
				int capHeight = layout.getHeight();
				if (capHeight - upHeight < minHeight) 
				{
					ViewGroup.LayoutParams lay = lvAllProducts.getLayoutParams();
					lay.height = capHeight - minHeight;
					lvAllProducts.setLayoutParams(lay);
				}
				break;
			// Search runs only after the all-products list has loaded and is non-empty; otherwise
			// the tap does nothing.
			case MSG_SEARCH:// 搜索
				if (mProducts != null && mProducts.size() > 0) 
				{
					EditText ed = (EditText) findViewById(R.id.ed_search);
					String search = ed.getText().toString();					
					searchBy(search);
				}
				break;				
			// Shows the text that Vars.nMessage placed under the "msg" key.
			case MSG_DisplayMessage:
				b = msg.getData();
				SDToast.makeText(DDGLActivity.this, b.getString("msg"), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs the all-products request on a new thread. Results reach the UI only through handler
	 * messages, and the wait dialog is opened before the request and closed in onRequestFinally.
	 */
	private void GetAllProducts(final String userid, final String shopid) {
		Thread thread = new Thread() 
		{
			@Override
			public void run() 
			{
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getAllProducts(userid, shopid, 0, new IBasicInterface() 
				{
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) 
					{
						if (resultCode == APIAnalysis.RESULT_OK) 
						{
							mProducts = (ArrayList<Product>) svrMsg;
							handler.sendEmptyMessage(MSG_GET_ALL_PRODUCTS_OK);
						} else {
							handler.sendEmptyMessage(MSG_GET_MUSTDO_PRODUCTS);
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,
								"msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * 获取必做单产品信息
	 * 
	 * @param userid
	 * @param shopid
	 */
	private void GetMustdoProducts(final String userid, final String shopid) {
		// Same pattern as GetAllProducts, but for the must-do list; a non-OK result posts nothing,
		// so the second list stays empty.
		Thread thread = new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getRecommendProducts(userid, shopid, 0,
						new IBasicInterface() {
							@Override
							public void onRequestFinish(int resultCode,
									Object svrMsg) {
								if (resultCode == APIAnalysis.RESULT_OK) {
									mMustdoProducts = (ArrayList<Product>) svrMsg;
									handler
											.sendEmptyMessage(MSG_GET_MUSTDO_PRODUCTS_OK);
								}
							}

							@Override
							public void onRequestException(Exception exception) {
								handler.sendMessage(Vars.nMessage(
										MSG_DisplayMessage, "msg", exception
												.toString()));
							}

							@Override
							public void onRequestFinally() {
								handler.sendEmptyMessage(MSG_Close_Progress);
							}
						});
			}
		};
		thread.start();
	}

	/**
	 * Keeps the status boxes and reservation boxes exclusive within their groups. Each listener
	 * unchecks the others, which fires this listener again with isChecked false, and that pass
	 * hides the matching panel and soft keyboard.
	 */
	class OrderStatusChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_yfk:
				if (isChecked) {
					rb_sk.setChecked(!isChecked);
					rb_yd.setChecked(!isChecked);
				}
				break;
			// Shows the payment-received amount panel only while this status is checked.
			case R.id.rb_sk:
				if (isChecked) {
					ll_skyf.setVisibility(View.VISIBLE);
					rb_yfk.setChecked(!isChecked);
					rb_yd.setChecked(!isChecked);
				} else {
					ll_skyf.setVisibility(View.GONE);
					AndroidUtil.hideSoftInput(et_sk);
				}
				break;
			// Opening the reservation detail makes the deposit field editable again if the deposit
			// option was already checked.
			case R.id.rb_yd:
				if (isChecked) {
					ll_yd_detail.setVisibility(View.VISIBLE);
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
				if (isChecked) {
					ck_yqk.setChecked(!isChecked);
					ck_yfdj.setChecked(!isChecked);
				}
				break;
			case R.id.ck_yqk:
				if (isChecked) {
					ck_wzf.setChecked(!isChecked);
					ck_yfdj.setChecked(!isChecked);
				}
				break;
			// The deposit amount field can take focus only while the deposit option is checked;
			// unchecking clears its focus and hides the keyboard.
			case R.id.ck_yfdj:
				if (isChecked) {
					ck_wzf.setChecked(!isChecked);
					ck_yqk.setChecked(!isChecked);
					et_yfdj.setFocusable(true);
					et_yfdj.setFocusableInTouchMode(true);
				} else {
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

	/**
	 * One shared listener instance is attached to every status checkbox in singleSelectedDlg.
	 */
	OrderStatusChangeListener orderStatusChangelistener = new OrderStatusChangeListener();

	/**
	 * Collects products from both lists whose buy quantity is anything other than the exact string
	 * "0", with the all-products list first; a list that has not loaded is skipped.
	 */
	private ArrayList<Product> getConfirmProducts() {
		ArrayList<Product> tmpProducts = new ArrayList<Product>();
		if (mProducts != null) {
			for (int i = 0; i < mProducts.size(); i++) {
				if (!"0".equals(mProducts.get(i).getExBuyNumbers())) {
					tmpProducts.add(mProducts.get(i));
				}
			}
		}
		if (mMustdoProducts != null) {
			for (int i = 0; i < mMustdoProducts.size(); i++) {
				if (!"0".equals(mMustdoProducts.get(i).getExBuyNumbers())) {
					tmpProducts.add(mMustdoProducts.get(i));
				}
			}
		}
		return tmpProducts;
	}

	/**
	 * 查询
	 * 
	 * @param search
	 */
	private void searchBy(String search) {
		// 1.先查询全部产品
		int searchedIndex = -1;
		// Matches the search text exactly against trimmed name plus one space plus trimmed spec;
		// for example, name " Cola" and spec "500ml " match only "Cola 500ml". The first hit wins,
		// and the must-do list is searched only when the first list has none.
		for (int i = 0; i < mProducts.size(); i++) {
			String name = mProducts.get(i).getName();
			String spec = mProducts.get(i).getSpec();
			if (search.equals(name.trim() + " " + spec.trim())) {
				searchedIndex = i;
				break;
			}
		}
		if (searchedIndex >= 0) {
			lvAllProducts.setSelection(searchedIndex);
			lvAllProducts.setSelected(true);
		} else {
			// 在必做产品中查找
			if (mMustdoProducts != null) {
				for (int i = 0; i < mMustdoProducts.size(); i++) {
					String name = mMustdoProducts.get(i).getName();
					String spec = mMustdoProducts.get(i).getSpec();
					if (search.equals(name.trim() + " " + spec.trim())) {
						searchedIndex = i;
						break;
					}
				}
				if (searchedIndex >= 0) {
					lvMustDoProducts.setSelection(searchedIndex);
					lvMustDoProducts.setSelected(true);
				} else {
					// Shown when neither list matches; the message gives the required "name spec"
					// format.
					handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg",
							"没有查询结果!\n搜索规则为：产品名 规格"));
				}
			} else {
				handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg",
						"没有查询结果!\n搜索规则为：产品名 规格"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:// 点击搜索时
			handler.sendEmptyMessage(MSG_SEARCH);
			break;
		case R.id.ed_product_sum: {
			// The adapter stores the list mode and row index in view tags; both are read here so
			// the result can be written back to the correct product.
			mMode = (Integer) v.getTag(R.id.tag_first);
			mIndex = (Integer) v.getTag(R.id.tag_second);

			// 记忆当前的数据
			Intent intent = new Intent(this, InputActivity.class);
			// The current text is passed as "default" so the input screen can start from the
			// existing value.
			intent.putExtra("default", ((TextView) v).getText().toString());
			startActivityForResult(intent, RCODE_PRODUCT_INPUTER);
		}
			break;
		case R.id.tv_product_price:// 设价
		{ // 记忆当前的数据
			mMode = (Integer) v.getTag(R.id.tag_first);
			mIndex = (Integer) v.getTag(R.id.tag_second);

			Intent intent1 = new Intent(this, InputPriceActivity.class);
			intent1.putExtras(Vars.nBundle(new String[] { "default" },
					new String[] { ((TextView) v).getText().toString() }));
			startActivityForResult(intent1, RCODE_PRICE_INPUTER);
		}
			break;
		case R.id.iv_newgoods_show:// 新品
			Vars.startActivity(this, XPTJActivity.class);
			break;
		// The chosen items are stored in Vars so the dialog and the confirmation screen read the
		// same list; the dialog opens only when at least one item was chosen.
		case R.id.tv_confirm:// 下单确认
			Vars.mConfirmProducts = getConfirmProducts();
			if (Vars.mConfirmProducts.size() > 0) {
				singleSelectedDlg();
			} else {
				handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg",
						"操作被取消,请先选定要下单的商品!"));
			}
			break;
		case R.id.iv_common_back:// 页面退出
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择定单状态
	 */
	@SuppressWarnings("static-access")
	public void singleSelectedDlg() {
		// An existing dialog is reused but still gets a fresh content view below, so every widget
		// field is rebound to the new views each time this runs.
		if (dlgChoice != null) {
			dlgChoice.show();
		} else {
			dlgChoice = new Dialog(this, R.style.dialog_transfer);
		}
		dlgChoice.setContentView(R.layout.dlg_dd_status);

		WindowManager.LayoutParams lay = dlgChoice.getWindow().getAttributes();
		setParams(lay);

		// 订单类型
		rb_yfk = (CheckBox) dlgChoice.findViewById(R.id.rb_yfk);
		// The six checkboxes must be bound before the listener can run, because it reads and
		// changes the other fields directly.
		rb_yfk.setOnCheckedChangeListener(orderStatusChangelistener);
		rb_sk = (CheckBox) dlgChoice.findViewById(R.id.rb_sk);
		rb_sk.setOnCheckedChangeListener(orderStatusChangelistener);
		rb_yd = (CheckBox) dlgChoice.findViewById(R.id.rb_yd);
		rb_yd.setOnCheckedChangeListener(orderStatusChangelistener);

		// 收款
		ll_skyf = (RelativeLayout) dlgChoice.findViewById(R.id.ll_skyf);
		et_sk = (EditText) dlgChoice.findViewById(R.id.et_sk);
		et_sk.setSelectAllOnFocus(true);

		// 预定明细
		ll_yd_detail = (LinearLayout) dlgChoice.findViewById(R.id.ll_yd_detail);
		ck_wzf = (CheckBox) dlgChoice.findViewById(R.id.ck_wzf);
		ck_wzf.setOnCheckedChangeListener(orderStatusChangelistener);
		ck_yqk = (CheckBox) dlgChoice.findViewById(R.id.ck_yqk);
		ck_yqk.setOnCheckedChangeListener(orderStatusChangelistener);
		ck_yfdj = (CheckBox) dlgChoice.findViewById(R.id.ck_yfdj);
		ck_yfdj.setOnCheckedChangeListener(orderStatusChangelistener);
		et_yfdj = (EditText) dlgChoice.findViewById(R.id.et_yfdj);
		et_yfdj.setSelectAllOnFocus(true);

		// 总计
		tv_dd_total = (TextView) dlgChoice.findViewById(R.id.tv_dd_total);
		// The total is computed once when the dialog opens, from Vars.mConfirmProducts.
		tv_dd_total.setText(getOrderBill(Vars.mConfirmProducts));

		tv_confirm = (TextView) dlgChoice.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status checks go in order paid=1, pending collection=2, reservation=3. Under
				// reservation, the sub-type order is unpaid=2, in arrears=1, deposit=3. A missing
				// choice shows a toast and returns without leaving the dialog.
				if (rb_yfk.isChecked()) {
					o_status = "1";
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
						ToastUtil
								.showShort(DDGLActivity.this, "请选择预单类型!");
						return;
					}
				} else {
					ToastUtil
							.showShort(DDGLActivity.this, "请选择订单类型后提交!");
					return;
				}
				// The map is cleared first so no key from an earlier order remains.
				Vars.mDdglToConfirmValue.clear();
				Vars.mDdglToConfirmValue.put("o_status", o_status);// 订单状态
				Vars.mDdglToConfirmValue.put("pro_price",
						getOrderPricesParam(Vars.mConfirmProducts));// 产品单价集合
				// Reads back the "%.2f" string produced with Locale.US, whose '.' separator
				// Float.parseFloat accepts.
				float total = Float.parseFloat(getOrderBill(Vars.mConfirmProducts));
				Vars.mDdglToConfirmValue.put("yd_sort", yd_sort);// 预定类型
				// 尾款或非尾款金额处理
				float yd = 0f;
				// An empty field counts as 0; both amounts are read whatever status was chosen.
				// For example, a total of 150.00 with a deposit of 50 stores yd_money as "100.0".
				if (!TextUtils.isEmpty(et_yfdj.getText().toString())) {
					yd = Float.parseFloat(et_yfdj.getText().toString());
				}
				Vars.mDdglToConfirmValue.put("yd_money", "" + (total - yd));
				
				float sk = 0.0F;
				if (!TextUtils.isEmpty(et_sk.getText().toString())) 
				{	
					sk =Float.parseFloat(et_sk.getText().toString());
				}
				// Same rule for the received amount: total minus the entered value, or the full
				// total when the field is empty.
				Vars.mDdglToConfirmValue.put("sk_money", "" + (total - sk));
				
				// A new id for each order: this screen stays open after an order is placed.
				orderId = DateUtil.getCurrentDate("yyyyMMddHHmmss") + Integer.toHexString(new Random().nextInt(100));
				Vars.mDdglToConfirmValue.put("orderId", orderId);// 订单编号
				// 进入单据确认界面
				startActivity(new Intent(instance, DDConfirmActivity.class));

				// The dialog is dropped after submission, so the next confirm tap builds a new
				// one.
				if (dlgChoice != null && dlgChoice.isShowing()) {
					dlgChoice.dismiss();
					dlgChoice = null;
				}
			}
		});

		// Cleared before showing so the OK handler only sees a status chosen in this dialog.
		o_status = "";// 初始状态为未选择
		dlgChoice.show();
	}

	private boolean checkYfk(String pro_price) {
		return true;
	}

	/**
	 * Builds a dialog with an amount input field. OK passes the entered text and this dialog to
	 * requestStockMoney and hides the keyboard; cancel only dismisses the dialog.
	 */
	private void showApplyStockMoney() {
		SDToast
				.makeText(instance, "预存款不足，请添加", Toast.LENGTH_SHORT);
		final Dialog dialog = new Dialog(instance, R.style.dialog_transfer);
		dialog.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams lay = dlgChoice.getWindow().getAttributes();
		setParams(lay);

		LayoutInflater inflater = LayoutInflater.from(instance);
		View view = inflater.inflate(R.layout.dialog_input, null);
		final EditText ed_product_sum = (EditText) view
				.findViewById(R.id.ed_product_sum);
		TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = ed_product_sum.getText().toString();
				requestStockMoney(money, dialog);
				AndroidUtil.hideSoftInput(ed_product_sum);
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

	private void requestStockMoney(String money, Dialog dialog) {
	}

	/**
	 * Adds up price times quantity for each item and formats the sum with two decimals. For
	 * example, 2.5×3 plus 10×1 gives "17.50"; an empty list gives "0.00".
	 */
	private String getOrderBill(ArrayList<Product> products) 
	{
		double mBill = 0.0;
		for (int i = 0; i < products.size(); i++) 
		{
			Product p = products.get(i);
			mBill += Double.parseDouble(p.getPrice())* Integer.parseInt(p.getExBuyNumbers());
		}
		return String.format(Locale.US, "%.2f", mBill);
	}

	/**
	 * Joins the item prices with commas in list order, with no trailing comma; for example,
	 * "2.5,10". An empty list gives "".
	 */
	private String getOrderPricesParam(ArrayList<Product> products) {
		StringBuffer sb = new StringBuffer();
		final int size = products.size();
		for (int i = 0; i < size; i++) {
			sb.append(products.get(i).getPrice());
			if (i < size - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * 设置参数信息，高度，宽度
	 * 
	 * @param lay
	 */
	private void setParams(WindowManager.LayoutParams lay) {
		// Sizes the dialog to the full screen width and to the screen height minus the top of the
		// visible frame; for example, 1920 − 72 gives 1848.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);

		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}
}
