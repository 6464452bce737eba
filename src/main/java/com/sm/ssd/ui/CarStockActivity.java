/*
 * Shows the user's vehicle stock in two stacked lists, regular products and promotional products.
 * All steps run through handler messages. onResume posts a delayed request for the regular list.
 * getCarStock calls the API on a new thread and then posts the promotional request whenever the
 * call finishes, whatever its result. That second result fills the lower list and may cap the
 * upper list's height. The search button packs both lists' names with their indices into
 * Vars.mSearchAllItems, and the result scrolls the list that matches.
 */
package com.sm.ssd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapter.CarStockAdapter;
import com.sm.adapter.ProductConfirmAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.CarStockProduct;
import com.sm.bean.Product;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.open.Utility;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 车存列表
 */
public class CarStockActivity extends BaseActivity implements View.OnClickListener {
	
	final int MILLIS_OF_A_DAY = 1000 * 60 * 60 * 24;

	/**
	 * Passed to the search activity and matched again in onActivityResult.
	 */
	final int RCODE_SEARCH = 0x701;
	
	/**
	 * Each fetch pairs a request message, which starts the call, with an _OK message, which binds
	 * the data on the main thread.
	 */
	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x119;
	final int MSG_DisplayMessage = 0x0130;	//显示消息
	
	final int MSG_GET_CAR_STOCK_PRODUCTS_NORMAL = 0x131;	// 获取普通商品列表
	final int MSG_GET_CAR_STOCK_PRODUCTS_NORMAL_OK = 0x132;
	final int MSG_GET_CAR_STOCK_PRODUCTS_HOTSALE = 0x133;	// 获取促销商品列表
	final int MSG_GET_CAR_STOCK_PRODUCTS_HOTSALE_OK = 0x134;
	
	private APIs mApi = null;
	
	Dialog dlgWaitting = null;
	
	ListView lvProduct = null;
	ListView lvProductCuxiao = null;
	
	ArrayList<Product> mProduct;			// 普通车存
	ArrayList<CarStockProduct> mProductCuxiao;	// 促销车存
	
	ProductConfirmAdapter allAdapter;
	CarStockAdapter carStockAdapter;
	
	boolean fromSearchActivity;
	
	/**
	 * Created on the main thread, so worker-thread callbacks post here instead of touching views
	 * directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_Close_Progress:		// 关闭进度条。
				if (dlgWaitting != null && instance != null) {
					dlgWaitting.cancel();
				}
				break;

			case MSG_Open_Progress: {	        // 打开进度条。
				if (instance != null) {
					// Only getCarStock_hotsale posts the open message; each request's finally step
					// posts the close.
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			}
            case MSG_DisplayMessage:        // 显示提示消息
            {
                // The key "msg" is the one the request callbacks pass to Vars.nMessage.
                String str = msg.getData().getString("msg");
                SDToast.makeText(CarStockActivity.this, str, Toast.LENGTH_SHORT);
                break ;
            }
            
            case MSG_GET_CAR_STOCK_PRODUCTS_NORMAL:	{
            	getCarStock(SSDApplication.mUSER.getId());
            	break;
            }
            
            case MSG_GET_CAR_STOCK_PRODUCTS_NORMAL_OK: {
            	// A fresh adapter is built each time the regular list arrives.
            	allAdapter = new ProductConfirmAdapter(CarStockActivity.this, mProduct);
            	lvProduct.setAdapter(allAdapter);
            	Utility.setListViewHeightBasedOnChildren(lvProduct);
            	break;
            }
            
            case MSG_GET_CAR_STOCK_PRODUCTS_HOTSALE: {
            	getCarStock_hotsale(SSDApplication.mUSER.getId());
            	break;
            }
            
          case MSG_GET_CAR_STOCK_PRODUCTS_HOTSALE_OK: {
        	  // The promotional title stays hidden until promotional data arrives.
        	  findViewById(R.id.tv_cuxiao_title).setVisibility(View.VISIBLE);
        	  carStockAdapter = new CarStockAdapter(CarStockActivity.this, mProductCuxiao);
          	  lvProductCuxiao.setAdapter(carStockAdapter);
              Utility.setListViewHeightBasedOnChildren(lvProductCuxiao);
              
              final int MIN_HEIGHT = 200;
              
              int topH = lvProduct.getHeight();
              int totalH = findViewById(R.id.pnl_doubleview).getHeight();
              
              // 保证促销列表至少留出最小高度
              if(totalH-topH<MIN_HEIGHT) {
	              ViewGroup.LayoutParams lp = lvProduct.getLayoutParams();
	              lp.height = totalH-MIN_HEIGHT;
	              lvProduct.setLayoutParams(lp);
              }
          	
          	break;
          }

			default:
				break;
			}
		}
	};
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_stock);
		mApi = new APIs();
		
		((TextView)findViewById(R.id.iv_common_title)).setText("车存列表");
		lvProduct = (ListView)findViewById(R.id.lv_goods);
		lvProductCuxiao = (ListView)findViewById(R.id.lv_goods_cuxiao);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode==RCODE_SEARCH && resultCode==RESULT_OK)
		{
			// idx comes back as a string; it is the index stored by getValuePair or
			// getValuePairCarStock.
			int idx = Integer.parseInt(data.getStringExtra("idx"));
			String val = data.getStringExtra("val");
			
			// Both lists number their entries from 0, so the index alone cannot tell them apart.
			// The name at idx in the regular list must equal val, otherwise the promotional list
			// is scrolled. For example, idx 2 with only two regular products picks the promotional
			// list.
			if(mProduct==null || mProduct.isEmpty() || idx>=mProduct.size() || !mProduct.get(idx).getName().equals(val)) {
				lvProductCuxiao.setSelection(idx);
				lvProductCuxiao.setSelected(true);
			} else {
				lvProduct.setSelection(idx);
				lvProduct.setSelected(true);
			}
			
			// Makes the next onResume skip the reload, so the selection just made stays on screen.
			fromSearchActivity  = true;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The regular list is fetched 200 ms after resume, and the promotional list follows from
		// its callback.
		if(!fromSearchActivity)
			handler.sendEmptyMessageDelayed(MSG_GET_CAR_STOCK_PRODUCTS_NORMAL, 200);
		fromSearchActivity = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			onClick(findViewById(R.id.iv_common_back));
		// Back goes through the same path as the title back button; other keys keep their default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_common_back:
			finish();
			break;

		case R.id.btn_common_search:
			// Search opens only when the regular list has entries; promotional entries are added
			// only in that case.
			if(mProduct!=null && mProduct.size()>0) {
				Vars.mSearchAllItems = getValuePair(mProduct);
				
				if(mProductCuxiao!=null && mProductCuxiao.size()>0) {
					if(Vars.mSearchAllItems==null)
						Vars.mSearchAllItems = new ArrayList<>();
					
					Vars.mSearchAllItems.addAll(getValuePairCarStock(mProductCuxiao));
				}
				
				Vars.startActivityForResult(this, CarStockSearchActivity.class, null, null, RCODE_SEARCH);
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取非促销商品
	 * @param userid
	 */
	private void getCarStock(final String userid) {
			// The API call runs off the main thread, and every result goes back through handler
			// messages.
			new Thread() {
				public void run() {
				mApi.getCarStock(userid, new IBasicInterface() {
					@SuppressWarnings("unchecked")
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg)
					{
						if (resultCode == APIAnalysis.RESULT_OK){
							mProduct = (ArrayList<Product>)svrMsg;
							handler.sendEmptyMessage(MSG_GET_CAR_STOCK_PRODUCTS_NORMAL_OK);
						}
						// The promotional fetch is chained here, so it starts after the regular
						// request finishes even if that request failed.
						handler.sendEmptyMessage(MSG_GET_CAR_STOCK_PRODUCTS_HOTSALE);
					}

					@Override
					public void onRequestFinally()
					{
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
					
					@Override
					public void onRequestException(Exception exception)
					{
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}
				});
				}
			}.start();
	}
	
	/**
	 * 获取促销商品
	 * @param userid
	 */
	private void getCarStock_hotsale(final String userid) {
		
		new Thread() {
			public void run() {
				// The progress dialog opens only for the promotional fetch.
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getCarStock_hotsale(userid, new IBasicInterface() {
					@SuppressWarnings("unchecked")
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg)
					{
						if (resultCode == APIAnalysis.RESULT_OK){
							mProductCuxiao = (ArrayList<CarStockProduct>)svrMsg;
							handler.sendEmptyMessage(MSG_GET_CAR_STOCK_PRODUCTS_HOTSALE_OK);
						}
					}

					@Override
					public void onRequestFinally()
					{
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
					
					@Override
					public void onRequestException(Exception exception)
					{
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}
				});
			}
		}.start();
	}
	
	/**
	 * Maps each product name to its list index as a string, for example ("Tea", "0"), ("Milk",
	 * "1"), which the search activity returns as idx and val.
	 */
	private ArrayList<NameValuePair> getValuePair(ArrayList<Product> products){
		ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
		
		for(int i=0; i<products.size(); i++){
			result.add(new BasicNameValuePair(products.get(i).getName(), Integer.toString(i)));
		}
		return result;
	}
	
	/**
	 * Same as getValuePair, but for the promotional list, whose indices also start at 0.
	 */
	private ArrayList<NameValuePair> getValuePairCarStock(ArrayList<CarStockProduct> products){
		ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
		
		for(int i=0; i<products.size(); i++){
			result.add(new BasicNameValuePair(products.get(i).getName(), Integer.toString(i)));
		}
		return result;
	}
}
