/*
 * Shows a shop's products in an expandable list, lets the user enter two quantities per product,
 * then posts the non-zero entries to the server. getProduct, started from onCreate, fills
 * groupDatas and childDatas and binds them to the adapter: one group of flagged products first,
 * then one group per brand. Tapping a child opens showInputDialog, which stores the entries on
 * that Product's temp fields. submit later walks the same structures in group order. The screen
 * depends on Vars.mThisShop and SSDApplication.mUSER being set before it opens, and on success it
 * marks Vars.mTasksate.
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.adapter.XLSBProductListAdapter;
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
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class XLSBActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.iv_common_title)TextView titleView;
	@ViewInject(R.id.product_list)TreeView productListView;
	
	/**
	 * Group names in display order, each a key into childDatas. The two collections must stay in
	 * step because the adapter, the dialog and submit all index one through the other.
	 */
	private ArrayList<String> groupDatas;
	private HashMap<String, ArrayList<Product>> childDatas;
	
	/**
	 * Holds the request in flight; both requests' callbacks reset it to null in onFinish.
	 */
	public static HttpHandler<String> httpHandler;
	
	XLSBProductListAdapter adapter;
	
	/**
	 * Static and shared by both requests: onStart creates it and onFinish cancels it.
	 */
	static Dialog dlgWaitting = null;

	boolean hasProduct = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_byrw_xlsb);
		ViewUtils.inject(this);
		titleView.setText("销量上报");
		
		groupDatas = new ArrayList<String>();
		childDatas = new HashMap<String, ArrayList<Product>>();
		
		// The header is inflated with the list as parent but not attached, so it takes the list's
		// layout params.
		productListView.setHeaderView(getLayoutInflater().inflate(R.layout.list_group_view,productListView,false));
		productListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				showInputDialog(groupPosition,childPosition);
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
		getProduct();
	}
	
	void showInputDialog(final int groupPosition,final int childPosition){

		final Dialog dialog = new Dialog(instance, R.style.dialog);
		
		View view = LayoutInflater.from(instance).inflate(R.layout.dialog_shopstock_input, null);
	
		dialog.setContentView(view);
		
		TextView name = (TextView) view.findViewById(R.id.xlsb_input_name);
		// Shows the product as name/spec. The positions must index into the current groupDatas and
		// childDatas.
		name.setText(childDatas.get(groupDatas.get(groupPosition)).get(childPosition).getName() + "/" + childDatas.get(groupDatas.get(groupPosition)).get(childPosition).getSpec());
	
		final EditText num = (EditText) view.findViewById(R.id.xlsb_input_num);
		// Pre-fills the values already entered, so reopening a product edits them instead of
		// resetting them.
		num.setText(childDatas.get(groupDatas.get(groupPosition)).get(childPosition).getTempNum());
		
		final EditText num2 = (EditText) view.findViewById(R.id.xlsb_input_num2);
		num2.setText(childDatas.get(groupDatas.get(groupPosition)).get(childPosition).getTempNum2());
		
		TextView ok = (TextView) view.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field is stored as "0", which submit treats as nothing entered; the
				// adapter refresh shows the new values in the row.
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition).setTempNum(TextUtils.isEmpty(num.getText().toString())  ?  "0" : num.getText().toString());
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition).setTempNum2(TextUtils.isEmpty(num2.getText().toString())  ?  "0" : num2.getText().toString());
				adapter.notifyDataSetChanged();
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
	
	private void submit() {
		
		StringBuilder id = new StringBuilder();
		StringBuilder num = new StringBuilder();
		StringBuilder num2 = new StringBuilder();
		// A product is sent if either quantity is non-empty and not "0". Example: A("3","0"),
		// B("0","0") and C("","2") yield id "A,C", num "3,0" and num2 "0,2". B is left out, and
		// C's empty first value becomes 0.
		for(String group : groupDatas){
			for(Product product : childDatas.get(group)){
				if((!TextUtils.isEmpty(product.getTempNum()) && !product.getTempNum().equals("0")) || 
						 (!TextUtils.isEmpty(product.getTempNum2()) && !product.getTempNum2().equals("0"))){
					id.append(product.getId()).append(",");
					num.append(TextUtils.isEmpty(product.getTempNum()) ?  0 : product.getTempNum()).append(",");
					num2.append(TextUtils.isEmpty(product.getTempNum2()) ?  0 : product.getTempNum2()).append(",");
				}
			}
		}
		// The three builders grow together, so one non-empty check is enough before stripping the
		// trailing comma from each.
		if(id.length() > 0){
			id.deleteCharAt(id.lastIndexOf(","));
			num.deleteCharAt(num.lastIndexOf(","));
			num2.deleteCharAt(num2.lastIndexOf(","));
		}
		if(TextUtils.isEmpty(id) || TextUtils.isEmpty(num) || TextUtils.isEmpty(num2)){
			SDToast.makeText(instance, "您还没有录入销量", Toast.LENGTH_SHORT);
			return;
		}
		
		httpHandler = ApiMgr.submitXLSB(Vars.mThisShop.getId(),  SSDApplication.mUSER.getId(), id.toString(), num.toString(), num2.toString(), new ICallBack() {
			
			@Override
			public void onSuccess(String result) {
				BaseResp base = JsonUtil.fromJson(result, BaseResp.class);
				// Only res == 1 counts as success; any other result leaves the screen open with no
				// message.
				if(base.getRes() == 1){
					Vars.mTasksate.setXlscClear(true);
					SDToast.makeText(instance, "提交成功", Toast.LENGTH_SHORT);
					finish();
				}
			}
			
			@Override
			public void onStart() {
				if(instance != null)
				{
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
				    dlgWaitting.setContentView(R.layout.dlg_waitting);
				    dlgWaitting.show();
				 }
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				SDToast.makeText(instance, "提交失败，请重试", Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onFinish() {
				httpHandler = null;
				if(dlgWaitting!=null && instance != null)
				{
				    dlgWaitting.cancel();
				}
			}
		});
	}

	private void getProduct() {
		httpHandler = ApiMgr.getAllProducts(SSDApplication.mUSER.getId(), Vars.mThisShop.getId(), new ICallBack() {
			
			@Override
			public void onSuccess(String result) {
				BaseResp resp = JsonUtil.fromJson(result, BaseResp.class);
				// On success the response is parsed again as AllProductResp. Both collections are
				// cleared first, so a repeat call does not duplicate groups.
				if(resp.getRes()==1){
					hasProduct = true;
					AllProductResp all = JsonUtil.fromJson(result, AllProductResp.class, true);
					groupDatas.clear();
					childDatas.clear();
					groupDatas.add("必推品");
					childDatas.put("必推品", new ArrayList<Product>());
					for(Brand brand : all.getData().getBrand()){
						groupDatas.add(brand.getName());
						childDatas.put(brand.getName(), new ArrayList<Product>());
					}
					ArrayList<Product> pros = all.getData().getList();
					for(Product pro : pros){
						// Products with tj == 1 go to the first group. Every other product's brand
						// must match a brand name from the response, because otherwise
						// childDatas.get returns null.
						if(pro.getTj() == 1){
							childDatas.get("必推品").add(pro);
						}else{
							childDatas.get(pro.getBrand()).add(pro);
						}
					}
					// The adapter wraps these same collections, so later edits in the dialog
					// appear through notifyDataSetChanged.
					adapter = new XLSBProductListAdapter(instance, groupDatas, childDatas,productListView);
					productListView.setAdapter(adapter);
				}else{
					hasProduct = false;
				}
			}
			
			@Override
			public void onStart() {
				if(instance != null)
				{
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
				    dlgWaitting.setContentView(R.layout.dlg_waitting);
				    dlgWaitting.show();
				 }
			}
			@Override
			public void onFinish() {
				httpHandler = null;
				if(dlgWaitting!=null && instance != null)
				{
				    dlgWaitting.cancel();
				}
				
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				
				
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Routes the title back button and the confirm button; other ids are ignored.
		case R.id.iv_common_back:
			finish();
			break;
		case R.id.tv_confirm:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
