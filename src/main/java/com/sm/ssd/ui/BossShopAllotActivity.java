/*
 * Shows the shop held in Vars.mThisShop and lets the boss assign one of their salesmen to it.
 * onCreate fills the detail fields and posts MSG_MAKE_ADAPTER, which lists the storefront photo.
 * Tapping the direct button loads salesmen on a worker thread; on success a full-screen
 * single-choice dialog lists them, confirm posts the chosen index, and the handler calls
 * AllotSaleman with that salesman's key and the shop id. A successful assignment shows a toast
 * and, 500 ms later, sets RESULT_OK and finishes. mSalemans, scArrays and selectedIdx are shared
 * by the dialog and the handler and must stay index-aligned.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapter.ShopPhotoAdapter;
import com.sm.adapter.SingleChoiceAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.KeyValue;
import com.sm.bean.SingleChoiceItem;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

import java.util.ArrayList;

/**
 * 店铺详情页面，可为店铺分配业务员
 */
public class BossShopAllotActivity extends BaseActivity implements View.OnClickListener{
	
	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	final int MSG_MAKE_ADAPTER = 305;
	final int MSG_GET_SALEMANS = 306;
	final int MSG_GET_SALEMANS_OK = 307;
	
	final int MSG_ALLOT_SALEMAN = 308;
	final int MSG_ALLOT_SALEMAN_OK = 309;
	
	Dialog dlgWaitting = null;
	
	ShopPhotoAdapter shopPhotoAdapter = null;
	ListView lvShopPhotos = null;
	
	private APIs mApi = null;
	
	/**
	 * Salesmen from the last successful load; dialog rows and the index sent on confirm both refer
	 * to positions in this list.
	 */
	ArrayList<KeyValue>mSalemans = null;
	
	Dialog dlgChoice = null;
    SingleChoiceAdapter singleAdapter;
    /**
     * Dialog rows, one per salesman, at the same positions as mSalemans, which the row-click loop
     * relies on when it indexes this list by mSalemans.size().
     */
    ArrayList<SingleChoiceItem>scArrays = null;
    
    /**
     * Position of the checked row, reset to 0 each time the dialog is built.
     */
    int selectedIdx = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_shop_details);
		mApi = new APIs();
		
		((TextView)findViewById(R.id.iv_common_title)).setText("店铺详情");
		
		((TextView)findViewById(R.id.tv_shop_name)).setText("店铺名称："+Vars.mThisShop.getName());
		((TextView)findViewById(R.id.tv_boss_name)).setText("店主名称："+Vars.mThisShop.getBossname());
		((TextView)findViewById(R.id.tv_tel)).setText("联系电话："+Vars.mThisShop.getTel());
		
		lvShopPhotos = (ListView) findViewById(R.id.lv_shop_photos);
		
		// Although sent without delay, the message is handled only after onCreate returns, when
		// lvShopPhotos is already assigned.
		handler.sendEmptyMessage(MSG_MAKE_ADAPTER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_shop_direct:
			handler.sendEmptyMessage(MSG_GET_SALEMANS);
			break;

		case R.id.iv_common_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_Open_Progress:
				if(BossShopAllotActivity.this.instance != null)
				{
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			case MSG_Close_Progress:
				if( (null != dlgWaitting)&&(null != instance) ) dlgWaitting.cancel();
				break;
			case MSG_DisplayMessage:
				String toastStr = msg.getData().getString("msg");
				SDToast.makeText(BossShopAllotActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;
				
			case MSG_MAKE_ADAPTER:
				// A single entry: the key is a fixed label for the storefront photo and the value
				// is the shop's photo URL.
				ArrayList<KeyValue> keyValues = new ArrayList<KeyValue>();
				KeyValue keyValue = new KeyValue();
				keyValue.setKey("门头");
				keyValue.setValue(Vars.mThisShop.getPhotoUrl());
				keyValues.add(keyValue);

				shopPhotoAdapter = new ShopPhotoAdapter(BossShopAllotActivity.this, keyValues);
				lvShopPhotos.setAdapter(shopPhotoAdapter);
				break;
				
			case MSG_GET_SALEMANS:
				GetSalemans();
				break;
			case MSG_GET_SALEMANS_OK:
				showSalesmanDlg(mSalemans);
				break;
				
			case MSG_ALLOT_SALEMAN:
				// The index travels as a string in the bundle and is parsed back; the range check
				// skips the assignment when the position is outside the list, e.g. index 3 with
				// only 3 salesmen.
				int idx = Integer.parseInt(msg.getData().getString("idx"));
				if(idx>=0 && idx<mSalemans.size())
					AllotSaleman(mSalemans.get(idx).getKey(), Vars.mThisShop.getId());
				
				break;
			case MSG_ALLOT_SALEMAN_OK:
				
				// RESULT_OK tells the activity that started this one that the assignment
				// succeeded.
				setResult(RESULT_OK);
				finish();
				break;
				
			default:
				break;
			}
		}
	};
	
	private void GetSalemans()
	{
		new Thread()
		{
			public void run() 
			{	
				BossShopAllotActivity.this.handler.sendEmptyMessage(MSG_Open_Progress);
		
				mApi.getSalesman_Boss(new IBasicInterface()
				{
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg)
					{
						if(resultCode == APIAnalysis.RESULT_OK)
						{
							mSalemans = (ArrayList<KeyValue>) svrMsg;
							
							BossShopAllotActivity.this.handler.sendEmptyMessage(MSG_GET_SALEMANS_OK);
						}
						else
						{
							BossShopAllotActivity.this.handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, 
									"msg", "获取业务员列表失败!"));							
						}
					}

					@Override
					public void onRequestException(Exception exception)
					{
						BossShopAllotActivity.this.handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, 
								"msg", exception.toString()));	
					}
					
					@Override
					public void onRequestFinally() 
					{
						BossShopAllotActivity.this.handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
			
		}.start();
	}	
	
	/**
	 * Sends the salesman key and shop id from a worker thread; on success the toast is posted
	 * first and MSG_ALLOT_SALEMAN_OK follows 500 ms later, so finish runs after the toast has been
	 * shown.
	 */
	private void AllotSaleman(final String userid, final String shopid)
	{
		new Thread()
		{
			public void run() 
			{	
				BossShopAllotActivity.this.handler.sendEmptyMessage(MSG_Open_Progress);
		
				mApi.allotShop_Boss(userid, shopid, new IBasicInterface()
				{
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg)
					{
						if(resultCode == APIAnalysis.RESULT_OK)
						{
							mSalemans = (ArrayList<KeyValue>) svrMsg;
							
							BossShopAllotActivity.this.handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, 
									"msg", "分配业务员成功"));							
						
							BossShopAllotActivity.this.handler.sendEmptyMessageDelayed(MSG_ALLOT_SALEMAN_OK, 500);
						}
						else
						{
							BossShopAllotActivity.this.handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, 
									"msg", "分配业务员失败!"));							
						}
					}

					@Override
					public void onRequestException(Exception exception)
					{
						BossShopAllotActivity.this.handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, 
								"msg", exception.toString()));	
					}
					
					@Override
					public void onRequestFinally() 
					{
						BossShopAllotActivity.this.handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
			
		}.start();
	}
	
	/**
	 * Builds the choice rows from the given salesmen with the first row checked, sizes the dialog,
	 * and wires row clicks and the confirm button. With an empty list no rows appear, yet
	 * confirming still sends index 0, which the handler's range check rejects.
	 */
	private void showSalesmanDlg(ArrayList<KeyValue> salemans)
	{
		scArrays = new ArrayList<SingleChoiceItem>();
		
		for(int i=0;i<salemans.size();i++)
		{
			SingleChoiceItem item = new SingleChoiceItem();
			item.setTitle(salemans.get(i).getValue());	
			
			item.setChecked(i==0);
			
			scArrays.add(item);
		}
		// the first salesman is checked by default
		selectedIdx = 0;
		
		dlgChoice = new Dialog(BossShopAllotActivity.this, R.style.dialog_transfer);
		dlgChoice.setContentView(R.layout.dlg_single_choice);
		WindowManager.LayoutParams lay = dlgChoice.getWindow().getAttributes();
		setParams(lay);
		

		((TextView)dlgChoice.findViewById(R.id.tv_title)).setText("请选择要分配的业务员");
		
        ListView lv = (ListView) dlgChoice.findViewById(R.id.lv_single_choice);
		
        singleAdapter = new SingleChoiceAdapter(this, scArrays, R.layout.item_user_choice);
        lv.setAdapter(singleAdapter);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Leaves exactly one row checked: the clicked position.
				for(int i=0;i<mSalemans.size();i++)
				{
					scArrays.get(i).setChecked(i==position);
				}
				
				// Redraws so the previous check mark disappears; selectedIdx then records the
				// click for the confirm button.
				singleAdapter.notifyDataSetChanged();
				
				selectedIdx = position;
			}
        	
        });
		
		(dlgChoice.findViewById(R.id.tv_confirm)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				// The index goes through the handler, where it is range-checked against mSalemans
				// before any request is made.
				handler.sendMessage(Vars.nMessage(MSG_ALLOT_SALEMAN, "idx", Integer.toString(selectedIdx)));
				
				dlgChoice.cancel();
			}
		});
		
		dlgChoice.show();
	}
	
	/**
	 * Sets the dialog to full screen width and to the display height minus the top of the
	 * activity's visible window frame. Example: a 1920-pixel-high display whose visible frame
	 * starts at 72 gives a 1848-pixel-high dialog.
	 */
	private void setParams(WindowManager.LayoutParams lay)
	{
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
 
		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
 
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;		
	}	

}
