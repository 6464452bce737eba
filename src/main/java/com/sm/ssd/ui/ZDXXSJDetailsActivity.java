/*
 * Edits one product's gathered values in a form and writes them back to the shared product in
 * Vars.mGatherProduct. onCreate posts a fill message, so the form is filled from that product
 * after onCreate returns. Confirm reads the fields into a temporary product, checks them, and only
 * then copies them over and finishes. Leaving with back keeps the old values, because nothing is
 * copied until confirm passes its check.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.api.APIs;
import com.sm.bean.GatherProduct;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

public class ZDXXSJDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	final int MILLIS_OF_A_DAY = 86400000;
	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	final int MSG_FILL_PRODUCT = 305;
	final int MSG_GATHER_CONFIRM = 307;
	
	private APIs mApi = null;
	Dialog dlgWaitting = null;
	// 是否从主界面启动
	static boolean fromMainActivitys = false;
	
	/**
	 * Runs on the main thread; filling and confirming both go through it, as do toasts and the
	 * wait dialog.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_Close_Progress:
                        if (dlgWaitting != null && instance != null)
                                dlgWaitting.cancel();
                        break;
                        
                case MSG_DisplayMessage:
                       String toastStr = msg.getData().getString("msg");
                       SDToast.makeText(ZDXXSJDetailsActivity.this, toastStr , Toast.LENGTH_SHORT);
                       break;
                case MSG_Open_Progress:
                	if (ZDXXSJDetailsActivity.this.instance != null) {
            			dlgWaitting = new Dialog(ZDXXSJDetailsActivity.this.instance, R.style.dialog_transfer);
            			dlgWaitting.setContentView(R.layout.dlg_waitting);
            			dlgWaitting.show();
            		}
                	break;
                case MSG_FILL_PRODUCT:
                	// Expects Vars.mGatherProduct to be set by the list screen before this
                	// activity starts.
                	setFillProduct(Vars.mGatherProduct);
                	break;
                case MSG_GATHER_CONFIRM:
                	// Works on a fresh product built from the form, so nothing shared changes
                	// until every check passes.
                	GatherProduct gp = getFillProduct();
                	// Five fields must be non-empty, while cxxq may be blank; input made only of
                	// spaces still passes this check.
                	if (gp.getInprice().equals("") || gp.getPrice().equals("") || 
            			gp.getSales().equals("") || gp.getStock().equals("") || gp.getBzq().equals("")) {
                		handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "除促销详情以外，所有项目不能为空!"));
                	} else {
                		// 保存当前的所有数据，供之后上传
                		Vars.mGatherProduct.setInprice(gp.getInprice());
                		Vars.mGatherProduct.setPrice(gp.getPrice());
                		Vars.mGatherProduct.setSales(gp.getSales());
                		Vars.mGatherProduct.setStock(gp.getStock());
                		Vars.mGatherProduct.setBzq(gp.getBzq());
                		// Commas become # because the submit step joins cxxq values with commas;
                		// e.g. "a,b" is stored as "a#b" and stays one entry.
                		Vars.mGatherProduct.setCxxq(gp.getCxxq().replace(",", "#"));
                		finish();
                	}
            		
                	break;
                }
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_byrw_zdxxsj_details);
		mApi = new APIs();
		((TextView)findViewById(R.id.iv_common_title)).setText("信息搜集详情");
		// Filling is deferred to the handler rather than done inline.
		handler.sendEmptyMessage(MSG_FILL_PRODUCT);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true is returned for every key, so only back has an effect and all other keys are
		// swallowed.
		if (keyCode ==  KeyEvent.KEYCODE_BACK)
			onClick(findViewById(R.id.iv_common_back));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			handler.sendEmptyMessage(MSG_GATHER_CONFIRM);
			break;
		case R.id.iv_common_back:
			finish();
			break;
		}
	}
	
	private void setFillProduct(GatherProduct gProduct) {
		((TextView)findViewById(R.id.tv_product)).setText(gProduct.getName());
		((TextView)findViewById(R.id.tv_spec)).setText(gProduct.getSpec());
		((EditText)findViewById(R.id.ed_in_price)).setText(gProduct.getInprice());
		((EditText)findViewById(R.id.ed_sale_price)).setText(gProduct.getPrice());
		((EditText)findViewById(R.id.ed_sale_total)).setText(gProduct.getSales());
		((EditText)findViewById(R.id.ed_stock)).setText(gProduct.getStock());
		((EditText)findViewById(R.id.ed_bzq)).setText(gProduct.getBzq());
		((EditText)findViewById(R.id.ed_cxxq)).setText(gProduct.getCxxq());
	}
	
	/**
	 * Copies only the editable fields; name, spec and id are left unset on the returned product.
	 */
	private GatherProduct getFillProduct() {
		GatherProduct gProduct = new GatherProduct();
		gProduct.setInprice(((EditText)findViewById(R.id.ed_in_price)).getText().toString());
		gProduct.setPrice(((EditText)findViewById(R.id.ed_sale_price)).getText().toString());
		gProduct.setSales(((EditText)findViewById(R.id.ed_sale_total)).getText().toString());
		gProduct.setStock(((EditText)findViewById(R.id.ed_stock)).getText().toString());
		gProduct.setBzq(((EditText)findViewById(R.id.ed_bzq)).getText().toString());
		// 促销详情可为空
		gProduct.setCxxq(((EditText)findViewById(R.id.ed_cxxq)).getText().toString());
		return gProduct;
	}
}
