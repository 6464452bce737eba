/*
 * Shows the list of products to gather for the current shop, lets each one be edited in a detail
 * screen, and submits them all together. A worker thread fetches the list and posts to the
 * main-thread handler, which binds the adapter and clears needReload; onResume fetches again while
 * needReload is still true. Tapping a row puts the chosen product in Vars.mGatherProduct and opens
 * ZDXXSJDetailsActivity, which edits that same object, so the refreshed adapter shows the new
 * values. On commit every product needs four filled values before the lists are joined and sent;
 * success also posts the visit times and closes the screen.
 */
package com.sm.ssd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.sm.adapter.GatherAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.GatherProduct;
import com.sm.bean.TimeParts;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;

import java.util.ArrayList;

public class ZDXXSJActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Message codes for the handler; worker threads never touch views directly but send one of
	 * these so the work runs on the main thread.
	 */
	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	final int MSG_GET_GATHER_PRODUCTS = 305;
	final int MSG_GET_GATHER_PRODUCTS_OK = 306;
	final int MSG_SUBMIT_GATHER_PRODUCTS_OK = 307;
	
	private APIs mApi = null;
	/**
	 * Index of the product last opened for editing, taken from the tapped row button's tag.
	 */
	int mGatherSelected;
	Dialog dlgWaitting = null;
	
	ArrayList<GatherProduct> mProducts = null;
	GatherAdapter gatherAdapter = null;
	ListView lvGahter = null;
	/**
	 * Stays true until a fetch succeeds; onResume checks it to decide whether to request the list
	 * again.
	 */
	boolean needReload = true;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        // Runs on the main thread, since the handler is created while the activity is constructed;
        // every dialog, toast and list update goes through here.
        public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_Close_Progress:
                        // Guards against a close message arriving before any wait dialog was
                        // created.
                        if (dlgWaitting != null && instance != null)
                                dlgWaitting.cancel();
                        break;
                        
                case MSG_DisplayMessage:
                       String toastStr = msg.getData().getString("msg");
                       SDToast.makeText(ZDXXSJActivity.this, toastStr , Toast.LENGTH_SHORT);
                       break;
                case MSG_Open_Progress:
                	if (ZDXXSJActivity.this.instance != null) {
            			// A new dialog is built on each open and replaces the reference, so close
            			// cancels only the latest one.
            			dlgWaitting = new Dialog(ZDXXSJActivity.this.instance, R.style.dialog_transfer);
            			dlgWaitting.setContentView(R.layout.dlg_waitting);
            			dlgWaitting.show();
            		}
                	break;
                case MSG_GET_GATHER_PRODUCTS:
                	GetGatherProducts();
                	break;
                case MSG_GET_GATHER_PRODUCTS_OK:
                	// A new adapter is made for each successful load rather than updating the old
                	// one.
                	gatherAdapter = new GatherAdapter(ZDXXSJActivity.this, mProducts);
            		lvGahter.setAdapter(gatherAdapter);
            		needReload = false; // 只有在成功后才置此值为false
                	break;
                case MSG_SUBMIT_GATHER_PRODUCTS_OK:
                	// Stamps the end of the visit, then sends start and end times before showing
                	// the toast and leaving the screen.
                	Vars.mTrackTimes.setEndTime(System.currentTimeMillis());
          	    	submitTrackTimes(SSDApplication.mUSER.getId(), Vars.mThisShop.getId(), Vars.mTrackTimes);
                	handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "提交成功"));
					// Marks the gathering step as cleared and sets needReload so a later return
					// loads a fresh list.
					Vars.mTasksate.setGatherClear(true);
					resetViewValue();
                	// Reuses the back-button path, which finishes the activity.
                	onClick(findViewById(R.id.iv_common_back));
                	break;
                }
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_byrw_zdxxsj);
		mApi = new APIs();	
		lvGahter = (ListView) findViewById(R.id.lv_goods_xxsj);
		((TextView)findViewById(R.id.iv_common_title)).setText("终端信息搜集");
	}
	
	@Override
	protected void onResume() {
		((TextView)findViewById(R.id.tv_shop_name)).setText("店铺名称：" + Vars.mThisShop.getName());
		((TextView)findViewById(R.id.tv_boss_name)).setText("店主名称：" + Vars.mThisShop.getBossname());
		((TextView)findViewById(R.id.tv_tel)).setText("联系电话：" + Vars.mThisShop.getTel());
		super.onResume();
		// 入场重新加载任务列表，其他操作不重要加载
		if (needReload) {
			// The fetch is posted 200 ms later instead of run at once; the shop header above is
			// refreshed on every resume.
			handler.sendEmptyMessageDelayed(MSG_GET_GATHER_PRODUCTS, 200);
		}
		// Redraws rows after returning from the detail screen, which edits product objects held in
		// mProducts.
		if (gatherAdapter != null)
			gatherAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same path as the on-screen back icon; true is returned for every
		// key code, so the event is consumed in all cases.
		if (keyCode ==  KeyEvent.KEYCODE_BACK)
			onClick(findViewById(R.id.iv_common_back));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gather:
			// The tag is cast to Integer and used as a list index, e.g. tag 2 selects the third
			// product.
			mGatherSelected = (Integer) v.getTag();
			// Shares the product object itself, not a copy, so edits made in the detail screen
			// land in mProducts.
			Vars.mGatherProduct = mProducts.get(mGatherSelected);
			Vars.startActivity(this, ZDXXSJDetailsActivity.class);
			break;
		case R.id.tv_xxsj_commit:
			// Does nothing if the list has not loaded yet.
			if (mProducts != null) {
				// 首先判断如果有未搜集的品项，则给出提醒，否则提交数据
				boolean blankDetected = false; 
				for (int i = 0; i < mProducts.size(); i++) {
					GatherProduct p = mProducts.get(i);
					// A null field makes length() throw, and the catch counts that product as
					// blank too; the first blank product stops the scan.
					try {
						if (p.getInprice().length() == 0 ||
							p.getPrice().length() == 0 ||
							p.getSales().length() == 0 ||
							p.getStock().length() == 0) {
							blankDetected = true;
							break;
						}
					} catch (Exception e) {
						blankDetected = true;
						break;
					}
				}
				if (!blankDetected) {
					// 提交数据
					SubmitGatherProducts(SSDApplication.mUSER.getId(),  Vars.mThisShop.getId(), mProducts);
				} else{
					handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "您还有未搜集的产品!"));
				}
			}
			break;
		case R.id.iv_common_back:
			finish();
			break;
		}
	}
	
	/**
	 * 创建子线程获取终端要搜集的产品列表
	 */
	private void GetGatherProducts() {
		new Thread() {
	    	@Override
	    	public void run() {
	    		// Posted from the worker thread so the dialog opens on the main thread.
	    		handler.sendEmptyMessage(MSG_Open_Progress);
	    		mApi.getSJproducts(new IBasicInterface() {
					
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							// 拿到产品列表
							mProducts = (ArrayList<GatherProduct>) svrMsg;
							handler.sendEmptyMessage(MSG_GET_GATHER_PRODUCTS_OK);
						} else {
							// 提示暂无要收集的商品
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "暂无要收集的商品信息"));
						}
					}
					
					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}
					
					@Override
					public void onRequestFinally() {
						// 关闭进度窗口
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
	    	}
	    }.start();
	}
	
	/**
	 * 创建子线程提交收集的终端产品信息
	 * @param userid
	 * @param shopid
	 * @param products
	 */
	private void SubmitGatherProducts(final String userid, final String shopid, final ArrayList<GatherProduct> products) {
		new Thread() {
	    	@Override
	    	public void run() {
	    		handler.sendEmptyMessage(MSG_Open_Progress);
	    		// Builds seven parallel comma-separated lists, one entry per product in the same
	    		// order, e.g. ids a and b with in-prices 3 and 5 give "a,b" and "3,5".
	    		StringBuilder sbIds = new StringBuilder();
	    		StringBuilder sbInprice = new StringBuilder();
	    		StringBuilder sbPrice = new StringBuilder();
	    		StringBuilder sbSales = new StringBuilder();
	    		StringBuilder sbStock = new StringBuilder();
	    		StringBuilder sbBzq = new StringBuilder();
	    		StringBuilder sbCxxq = new StringBuilder();
	    		
	    		for(int i = 0; i < products.size(); i++) {
					GatherProduct p = products.get(i);
					String id = p.getId();
					String inPrice = p.getInprice();
					String price = p.getPrice();
					String sale = p.getSales();
					String stock = p.getStock();
					String bzq = p.getBzq();
					String cxxq = p.getCxxq();
					// A product with "0" in in-price, price, sales, stock or bzq is left out of
					// every list, which keeps the seven lists aligned.
					if (inPrice.equals("0") || price.equals("0") || sale.equals("0") || stock.equals("0") || bzq.equals("0")) {
						// 该品项没有搜集到，跳过
						continue;
					}
					sbIds.append(id + ",");
					sbInprice.append(inPrice + ",");
					sbPrice.append(price + ",");
					sbSales.append(sale + ",");
					sbStock.append(stock + ",");
					sbBzq.append(bzq + ",");
					sbCxxq.append(cxxq + ",");
				}
	    		// Drops the trailing comma added after the last entry; an empty list stays empty.
	    		if (sbIds.length() > 0)
	    			sbIds.deleteCharAt(sbIds.length() - 1);
	    		if (sbInprice.length() > 0)
	    			sbInprice.deleteCharAt(sbInprice.length() - 1);
	    		if (sbPrice.length() > 0)
	    			sbPrice.deleteCharAt(sbPrice.length() - 1);
	    		if (sbSales.length() > 0)
	    			sbSales.deleteCharAt(sbSales.length() - 1);
	    		if (sbStock.length() > 0)
	    			sbStock.deleteCharAt(sbStock.length() - 1);
	    		if (sbBzq.length() > 0)
	    			sbBzq.deleteCharAt(sbBzq.length() - 1);
	    		if (sbCxxq.length() > 0)
	    			sbCxxq.deleteCharAt(sbCxxq.length() - 1);

	    		// Called on this worker thread; the callbacks only post messages, so all UI work
	    		// still happens on the main thread.
	    		mApi.submitSJProduct(userid, shopid, 
						sbIds.toString(), sbInprice.toString(), sbPrice.toString(), sbSales.toString(),
						sbStock.toString(), sbBzq.toString(), sbCxxq.toString(), new IBasicInterface() {
					
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							handler.sendEmptyMessage(MSG_SUBMIT_GATHER_PRODUCTS_OK);
						} else {
							// 提交失败
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", "收集信息提交失败!"));
						}
					}
					
					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}
					
					@Override
					public void onRequestFinally() {
						// 关闭进度窗口
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				}); 
	    	}
	    }.start();
	}
	
	// 提交足迹时间
	private void submitTrackTimes(String userid, String shopid, TimeParts timeParts) {
		// Start and end times are formatted to minute precision before sending.
		String startDT = Vars.getCurrentDateTime(timeParts.getStartTime(), "yyyy-MM-dd HH:mm");
		String endDT = Vars.getCurrentDateTime(timeParts.getEndTime(), "yyyy-MM-dd HH:mm");
		// The result is only logged; a failure is ignored and does not undo the gathering submit,
		// which has already succeeded.
		ApiMgr.applyTrackTimes(userid, shopid, startDT, endDT, new ICallBack() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(String result) {
				LogUtils.d("足迹" + result);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
			}
		});
	}
	
	/**
	 * 重新刷新任务
	 */
	public void resetViewValue() {
		// Only flags the list for reload; the fetch itself happens on the next onResume.
		needReload = true;
	}
}
