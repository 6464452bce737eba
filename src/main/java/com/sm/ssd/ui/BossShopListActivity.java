/*
 * Lists the shops passed in the launching intent and opens order history for the one tapped.
 * onCreate reads the parcelable list under extra shops and shows its count; 200 ms later the
 * handler casts each entry to Shop, stores them in mShops and binds the adapter. A tap puts the
 * chosen shop in Vars.mThisShop and starts the history screen, which reads it from there.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.adapter.ShopRecommendAdapter;
import com.sm.api.APIs;
import com.sm.bean.Shop;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

import java.util.ArrayList;

public class BossShopListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	final int MILLIS_OF_A_DAY = (24*60*60*1000);
	
	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;

	final int MSG_GET_BOSS_SHOP_OK = 306;

	private APIs mApi = null;
	
	Dialog dlgWaitting = null;
	
	ListView lvShops = null;
	
	ArrayList<Parcelable>tmpShops;
	
	ArrayList<Shop> mShops;
	ShopRecommendAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_shoplist);
		mApi = new APIs();
		
		((TextView)findViewById(R.id.iv_common_title)).setText("店铺列表");

		lvShops = (ListView) findViewById(R.id.lv_shops);
		lvShops.setOnItemClickListener(this);
		
		// The caller must supply this extra, since its size is read directly for the shop count
		// below.
		tmpShops = this.getIntent().getParcelableArrayListExtra("shops");
		((TextView)findViewById(R.id.shop_num)).setText("您共有"+tmpShops.size()+"家店铺");
		
		// Building mShops is deferred through the handler; until it runs mShops is null and the
		// list has no adapter, so no rows can be tapped.
		handler.sendEmptyMessageDelayed(MSG_GET_BOSS_SHOP_OK, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			this.finish();
			break;
		// The map button behaves like back and simply finishes this screen.
		case R.id.iv_map:
			this.finish();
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
				if(BossShopListActivity.this.instance != null)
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
				SDToast.makeText(BossShopListActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;
				
				case MSG_GET_BOSS_SHOP_OK:
				mShops = new ArrayList<Shop>();
				// Each entry is cast to Shop, so every parcelable in the extra must be a Shop or
				// the cast throws; the typed copy is the list the adapter and onItemClick share.
				for(int i=0;i<tmpShops.size();i++)
				{
					Shop mShop = (Shop)tmpShops.get(i);
					mShops.add(mShop);
				}
				
				mAdapter = new ShopRecommendAdapter(BossShopListActivity.this, mShops);
                lvShops.setAdapter(mAdapter);
                break;
				
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// position indexes mShops, because the adapter was built from this same list. The global is
		// set before the next activity starts so that it can read the chosen shop.
		Vars.mThisShop = mShops.get(position);
		Vars.startActivity(this, BossOrderHistoryActivity.class);
	}
	
}
