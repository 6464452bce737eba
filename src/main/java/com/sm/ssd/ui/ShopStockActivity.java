/*
 * Loads the shop's stock items from the server, groups them by name into an expandable tree, lets
 * the user enter two quantities per item and submits the items with a non-zero quantity. getDatas
 * builds groupDatas, childDatas and the adapter over them; showInputDialog writes edits into those
 * same ShopStock objects; submit reads them back into comma-joined strings. submit does nothing
 * before a load has succeeded, since both collections are null until then.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sm.adapter.ShopStockListAdapter;
import com.sm.bean.ShopStock;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.http.response.ShopStockResp;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.treeview.TreeView;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopStockActivity extends BaseActivity {
	@ViewInject(R.id.iv_common_title)
	TextView titleView;
	@ViewInject(R.id.product_list)
	TreeView listView;

	/**
	 * Each distinct name appears once here, in order of first appearance; childDatas maps each
	 * name to its items. Both are rebuilt on each successful load.
	 */
	ArrayList<String> groupDatas;
	HashMap<String, ArrayList<ShopStock>> childDatas;
	ShopStockListAdapter listAdapter;
	HttpHandler<String> httpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_byrw_shopstock);
		ViewUtils.inject(this);
		titleView.setText("店铺库存管理");
		getDatas();

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				LogUtils.d("child click->" + groupPosition + "  " + childPosition);
				showInputDialog(groupPosition, childPosition);
				return false;
			}
		});
	}

	Dialog dlgWaitting = null;

	/**
	 * Prefills both fields from the item. OK writes the text back as strings, storing "0" for an
	 * empty field, then redraws the list; cancel leaves the item unchanged.
	 */
	void showInputDialog(final int groupPosition, final int childPosition) {
		final Dialog dialog = new Dialog(instance, R.style.dialog);
		View view = LayoutInflater.from(instance).inflate(R.layout.dialog_shopstock_input, null);
		dialog.setContentView(view);
		TextView name = (TextView) view.findViewById(R.id.xlsb_input_name);
		// Label reads as name and month joined by a slash.
		name.setText(childDatas.get(groupDatas.get(groupPosition)).get(childPosition).getName() + "/" + childDatas.get(groupDatas.get(groupPosition)).get(childPosition).getMonth());
		final EditText num = (EditText) view.findViewById(R.id.xlsb_input_num);
		num.setText(childDatas.get(groupDatas.get(groupPosition)).get(childPosition).getNum());
		final EditText num2 = (EditText) view.findViewById(R.id.xlsb_input_num2);
		num2.setText(childDatas.get(groupDatas.get(groupPosition)).get(childPosition).getNum2());
		TextView ok = (TextView) view.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition).setNum(TextUtils.isEmpty(num.getText().toString()) ? "0" : num.getText().toString());
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition).setNum2(TextUtils.isEmpty(num2.getText().toString()) ? "0" : num2.getText().toString());
				listAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/*
	 * 获取数据
	 */
	private void getDatas() {
		httpHandler = ApiMgr.getShopStock(new ICallBack() {

			@Override
			public void onStart() {
				// A waiting dialog is created only while instance is non-null; onFinish checks the
				// same before cancelling it.
				if (instance != null) {
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
			}

			@Override
			public void onSuccess(String result) {
				LogUtils.d("result->" + result);
				BaseResp base = JsonUtil.fromJson(result, BaseResp.class);
				if (base.getRes() == 1) {
					ShopStockResp resp = JsonUtil.fromJson(result, ShopStockResp.class);
					ArrayList<ShopStock> temp = resp.getData().getList();
					groupDatas = new ArrayList<>();
					childDatas = new HashMap<>();
					// Example: items A(id 1), B(id 2), A(id 3) give groupDatas [A, B] and
					// childDatas A→[1, 3], B→[2].
					for (ShopStock shopStock : temp) {
						String name = shopStock.getName();
						if (!groupDatas.contains(name))
							groupDatas.add(name);
						if (!childDatas.containsKey(name))
							childDatas.put(name, new ArrayList<ShopStock>());
						childDatas.get(name).add(shopStock);
					}
					// A new adapter is made over the rebuilt collections on each successful load.
					listAdapter = new ShopStockListAdapter(instance, groupDatas, childDatas, listView);
					listView.setAdapter(listAdapter);
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {

			}

			@Override
			public void onFinish() {
				httpHandler = null;
				if (dlgWaitting != null && instance != null)
					dlgWaitting.cancel();
			}
		});
	}

	private void submit() {
		if (groupDatas != null && childDatas != null) {
			// Three parallel lists in the same item order. Example: item 7 with num "2" and num2
			// empty, and item 9 with both "0", give id "7", num "2", num2 "0".
			StringBuilder id = new StringBuilder();
			StringBuilder num = new StringBuilder();
			StringBuilder num2 = new StringBuilder();
			for (String group : groupDatas) {
				for (ShopStock shopStock : childDatas.get(group)) {
					// only items with a non-zero quantity are submitted
					if (!TextUtils.isEmpty(shopStock.getNum()) && !shopStock.getNum().equals("0") || !TextUtils.isEmpty(shopStock.getNum2()) && !shopStock.getNum2().equals("0")) {
						id.append(shopStock.getId()).append(",");
						num.append(TextUtils.isEmpty(shopStock.getNum()) ? 0 : shopStock.getNum()).append(",");
						num2.append(TextUtils.isEmpty(shopStock.getNum2()) ? 0 : shopStock.getNum2()).append(",");
					}
				}
			}
			// The trailing comma is removed only when something was appended; with no items the
			// three strings are sent empty.
			if(id.length()>0){
				id.deleteCharAt(id.lastIndexOf(","));
				num.deleteCharAt(num.lastIndexOf(","));
				num2.deleteCharAt(num2.lastIndexOf(","));
			}
			httpHandler = ApiMgr.submitShopStock(Vars.mThisShop.getId(), SSDApplication.mUSER.getId(), id.toString(), num.toString(), num2.toString(), new ICallBack() {

				@Override
				public void onStart() {
					if (instance != null) {
						dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
						dlgWaitting.setContentView(R.layout.dlg_waitting);
						dlgWaitting.show();
					}
				}

				@Override
				public void onSuccess(String result) {
					BaseResp base = JsonUtil.fromJson(result, BaseResp.class);
					if (base.getRes() == 1) {
						SDToast.makeText(instance, "提交成功", Toast.LENGTH_SHORT);
						// The screen closes only after the server answers with res 1.
						finish();
					}
				}

				@Override
				public void onFailure(HttpException exception, String msg) {

				}

				@Override
				public void onFinish() {
					httpHandler = null;
					if (dlgWaitting != null && instance != null)
						dlgWaitting.cancel();
				}
			});
		}
	}

	@OnClick(R.id.iv_common_back)
	public void onClickBack(View view) {
		finish();
	}

	@OnClick(R.id.xlsb_btn_confirm)
	public void onClickConfirm(View view) {
		submit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a request still in flight when the activity is destroyed.
		if (httpHandler != null) {
			httpHandler.stop();
		}
	}
}
