/*
 * Shows the previous order, promotional items and display photos for the shop in Vars.mThisShop.
 * Three fetches run one after another. Each fetch runs its API call on a new thread, and the
 * callback posts a result message to the handler. The handler updates the views and then posts the
 * request for the next fetch: order history, then promotional items, then photos. Results pass
 * through the fields mOrder, pProducts and mHistoryShopPhoto, which the callbacks write and the
 * handler reads, and a progress dialog is opened at the start of each fetch and cancelled from its
 * finally callback.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.sm.adapter.ProductCXAdapter;
import com.sm.adapter.ProductConfirmAdapter;
import com.sm.api.APIAnalysis;
import com.sm.api.APIs;
import com.sm.bean.HistoryShopPhoto;
import com.sm.bean.Order;
import com.sm.bean.Product;
import com.sm.bean.PromotionalProduct;
import com.sm.bean.Shop;
import com.sm.interfaces.IBasicInterface;
import com.sm.open.SDToast;
import com.sm.open.ScrollViewWithListView;
import com.sm.open.Utility;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;

import java.util.ArrayList;

/**
 * 店主的用户查看上次的订单和陈列
 */
public class BossOrderHistoryActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Static, so these list references are shared by every instance and replaced by each onCreate.
	 */
	public static ScrollViewWithListView lvProduct, lvFreeProduct;
	BitmapUtils bitmapUtils;
	/**
	 * Set only when the photo fetch returns RESULT_OK, and read by the MSG_GET_SHOP_PHOTOS_OK
	 * branch.
	 */
	HistoryShopPhoto mHistoryShopPhoto;
	LinearLayout pnl_photos;
	
	/**
	 * Taken from mOrder when the order result arrives, and backs the order list adapter.
	 */
	ArrayList<Product> mProducts;

	/**
	 * Distinct msg.what codes for the handler: the plain request codes start a fetch, the _OK
	 * codes apply its result, and the rest drive the progress dialog and toasts.
	 */
	final int MSG_Open_Progress = 0x1181;
	final int MSG_Close_Progress = 0x119;
	final int MSG_DisplayMessage = 0x130;
	final int MSG_GET_ORDER_HISTORY = 0x131;
	final int MSG_GET_ORDER_HISTORY_OK = 0x132;
	final int MSG_GET_SHOP_PHOTOS = 0x133;
	final int MSG_GET_SHOP_PHOTOS_OK = 0x134;
	final int MSG_GET_FREE_ORDER_HISTORY = 0x135;
	final int MSG_GET_FREE_ORDER_HISTORY_OK = 0x136;

	private APIs mApi = null;
	Dialog dlgWaitting = null;
	/**
	 * Stays null unless the promotional fetch returns RESULT_OK, and then the promotional panel
	 * keeps the visibility its layout gives it.
	 */
	ArrayList<PromotionalProduct> pProducts = null;
	/**
	 * Null until the order fetch returns RESULT_OK; the order views are filled only when it is
	 * non-null.
	 */
	Order mOrder = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_orders_lasttime);

		mApi = new APIs();
		bitmapUtils = new BitmapUtils(BossOrderHistoryActivity.this);
		
		((TextView) findViewById(R.id.iv_common_title)).setText("上次订单");
		lvProduct = (ScrollViewWithListView) findViewById(R.id.lv_hp_lasttime);
		lvFreeProduct = (ScrollViewWithListView) findViewById(R.id.lv_cxp_lasttime);
		pnl_photos = (LinearLayout)findViewById(R.id.pnl_photos);
		
		// Vars.mThisShop must be set before this activity starts, because its getters are called
		// directly here and every fetch uses its id.
		makeViewValues(Vars.mThisShop);
		
		// Starts the fetch chain: only this first step is delayed, by 200 ms, and each later step
		// is posted by the result branch of the one before.
		handler.sendEmptyMessageDelayed(MSG_GET_ORDER_HISTORY, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Created with the activity, so it runs on the main thread; all view updates go through it,
	 * and the worker threads only post messages.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String toastStr = null;
			switch (msg.what) {
			case MSG_GET_ORDER_HISTORY:
				GetOrderHistroy(Vars.mThisShop.getId());
				break;
			case MSG_GET_FREE_ORDER_HISTORY:
				GetFreeOrderHistroy(Vars.mThisShop.getId());
				break;
			case MSG_GET_ORDER_HISTORY_OK:
				// The chain goes on below even when mOrder is null, so promotional items and
				// photos still load after a failed order fetch.
				if (mOrder != null) {
					((TextView) findViewById(R.id.tv_time_enter))
							.setText("进店时间：" + mOrder.getTimeEnter());
					((TextView) findViewById(R.id.tv_time_left))
							.setText("离店时间：" + mOrder.getTimeLeft());

					mProducts = mOrder.getProducts();
					// With an empty product list, the order panel is not shown and the no-orders
					// panel keeps its layout visibility.
					if (mProducts.size() > 0) {
						findViewById(R.id.pnl_no_orders).setVisibility(View.GONE);
						findViewById(R.id.pnl_orders).setVisibility(View.VISIBLE);

						ProductConfirmAdapter mAdapter = new ProductConfirmAdapter(
								BossOrderHistoryActivity.this, mProducts);
						lvProduct.setAdapter(mAdapter);
						Utility.setListViewHeightBasedOnChildren(lvProduct);

						((TextView) findViewById(R.id.tv_total))
								.setText("订单总金额 ￥" + mOrder.getTotalprice());
						findViewById(R.id.tv_total).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.tv_order_number))
								.setText("订单编号：" + mOrder.getOrderid());
						((TextView) findViewById(R.id.tv_order_datetime))
								.setText("时　　间：" + mOrder.getCreatedt());
					}
				}
				// Posted from this branch whether or not an order was shown, so the promotional
				// fetch always follows.
				handler.sendEmptyMessage(MSG_GET_FREE_ORDER_HISTORY);
				break;
			case MSG_GET_FREE_ORDER_HISTORY_OK:
				// A null or empty result leaves pnl_cuxiao untouched; the photo fetch is posted
				// either way.
				if (pProducts != null && pProducts.size() > 0) {
					findViewById(R.id.pnl_cuxiao).setVisibility(View.VISIBLE);
					ProductCXAdapter pAdapter = new ProductCXAdapter(BossOrderHistoryActivity.this, pProducts);
					lvFreeProduct.setAdapter(pAdapter);
					Utility.setListViewHeightBasedOnChildren(lvFreeProduct);
				}
				handler.sendEmptyMessage(MSG_GET_SHOP_PHOTOS);
				break;
			// Each open assigns a new dialog to dlgWaitting, so a close cancels whichever dialog
			// was shown last.
			case MSG_Open_Progress:
				if (instance != null) {
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				break;
			// instance comes from BaseActivity; no dialog work is done while it is null.
			case MSG_Close_Progress:
				if (dlgWaitting != null && instance != null)
					dlgWaitting.cancel();
				break;
			case MSG_DisplayMessage:
				// The bundle key "msg" must match the key the fetch callbacks pass to
				// Vars.nMessage.
				toastStr = msg.getData().getString("msg");
				SDToast.makeText(BossOrderHistoryActivity.this, toastStr, Toast.LENGTH_SHORT);
				break;
			case MSG_GET_SHOP_PHOTOS:
				GetShopPhotos(Vars.mThisShop.getId()); //获取门店的陈列图
				break;
			case MSG_GET_SHOP_PHOTOS_OK:
				// Reached only after a RESULT_OK photo result, so mHistoryShopPhoto is set here.
				if(mHistoryShopPhoto.getPhotoInfos().size()>0){
					findViewById(R.id.pnl_no_photos).setVisibility(View.GONE);
					findViewById(R.id.pnl_photos).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_lastsnap_time)).setText("上次拍照时间："
							+ mHistoryShopPhoto.getPublishedDT());
					// Each photo info yields one inflated item: its key becomes the caption, and
					// its value is the image URI given to BitmapUtils.
					for(int i = 0; i < mHistoryShopPhoto.getPhotoInfos().size(); i++){
						View v = LayoutInflater.from(BossOrderHistoryActivity.this).inflate(R.layout.item_shop_photo, null);
						TextView tTitle = (TextView)v.findViewById(R.id.tv_text);
						ImageView ivPhoto = (ImageView) v.findViewById(R.id.iv_photo);
						
						tTitle.setText(mHistoryShopPhoto.getPhotoInfos().get(i).getKey());
						// The item is not added here but by BitmapCallBack once its image loads,
						// so items may appear in the order their loads complete.
						bitmapUtils.display(ivPhoto, mHistoryShopPhoto.getPhotoInfos().get(i).getValue(),
								new BitmapCallBack(v));						
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取上次订单
	 */
	private void GetOrderHistroy(final String shopid) {
		// The progress message is posted before the request, so the dialog opens first while the
		// network call runs off the main thread.
		new Thread() {

			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);

				mApi.getOrderHistroy_BOSS(shopid, new IBasicInterface() {

					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						if (resultCode == APIAnalysis.RESULT_OK) {
							mOrder = (Order) svrMsg;
						}
						// Posted for any finished request, not only RESULT_OK; onRequestException
						// only shows a toast and does not post it.
						handler.sendEmptyMessage(MSG_GET_ORDER_HISTORY_OK);
					}

					@Override
					public void onRequestException(Exception exception) {
						// The exception text reaches the user as a toast through
						// MSG_DisplayMessage.
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,
								"msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}
	
	/**
	 * 获取促销商品
	 */
	private void GetFreeOrderHistroy(final String shopid) {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);

				mApi.getOrderFreeHistroy_BOSS(shopid, new IBasicInterface() {
					@SuppressWarnings("unchecked")
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						// The unchecked cast assumes this API call hands back a list of
						// PromotionalProduct.
						if (resultCode == APIAnalysis.RESULT_OK) {
							pProducts = (ArrayList<PromotionalProduct>) svrMsg;
						}
						handler.sendEmptyMessage(MSG_GET_FREE_ORDER_HISTORY_OK);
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
		}.start();
	}
	
	/**
	 * 获取门店的陈列图
	 */
	private void GetShopPhotos(final String shopid) {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(MSG_Open_Progress);
				mApi.getShopPhotos_BOSS(shopid, new IBasicInterface() {
					@Override
					public void onRequestFinish(int resultCode, Object svrMsg) {
						// Unlike the other two fetches, the OK message is posted only on
						// RESULT_OK, so a failed photo fetch leaves the photo panels unchanged and
						// ends the chain.
						if (resultCode == APIAnalysis.RESULT_OK) {
							mHistoryShopPhoto = (HistoryShopPhoto) svrMsg;
							handler.sendEmptyMessage(MSG_GET_SHOP_PHOTOS_OK);
						}
					}

					@Override
					public void onRequestException(Exception exception) {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg", exception.toString()));
					}

					@Override
					public void onRequestFinally() {
						handler.sendEmptyMessage(MSG_Close_Progress);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Holds the inflated item view so that it is attached to pnl_photos only after its image has
	 * loaded.
	 */
	class BitmapCallBack extends BitmapLoadCallBack<ImageView> {
		View mView;
		public BitmapCallBack(View view){
			this.mView = view;
		}
		
		@Override
		public void onLoadCompleted(ImageView container, String uri,
									Bitmap bitmap, BitmapDisplayConfig config,
									BitmapLoadFrom from) {
			// Puts a transparent layer under the loaded bitmap so that the image fades in.
			TransitionDrawable transitionDrawable = new TransitionDrawable(
					new Drawable[] {
							getResources().getDrawable(R.drawable.transparent),
							new BitmapDrawable(container.getResources(), bitmap) });
			container.setImageDrawable(transitionDrawable);
			// Cross-fades from the transparent layer to the bitmap over 500 ms.
			transitionDrawable.startTransition(500);
			
			// Since the item is added here, only photos whose load completes appear in the panel.
			pnl_photos.addView(mView);
		}

		/**
		 * Nothing is done on failure, so the item for that photo is never added.
		 */
		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			
		}
	}
	
	/**
	 * Fills the four header labels from the given shop, each with its fixed Chinese prefix.
	 */
	private void makeViewValues(Shop shop) {
		((TextView) findViewById(R.id.tv_shop_name)).setText("店铺名称："
				+ shop.getName());
		((TextView) findViewById(R.id.tv_boss_name)).setText("店主名称："
				+ shop.getBossname());
		((TextView) findViewById(R.id.tv_tel)).setText("联系电话："
				+ shop.getTel());
		((TextView) findViewById(R.id.tv_ywy)).setText("    业务员："
				+ shop.getYwy());
	}

}
