/*
 * Runs the display-fee claim screen. The user picks a shop from an autocomplete field or a popup
 * list, chooses a display type and a claim mode (cash amount or product exchange), builds a
 * product list through add and edit dialogs, and submits everything through ApiMgr. A shop must be
 * chosen first, because both the product fetch and the submit need its id. The fetched product
 * list is cached in allProduct until the shop changes. The products the user adds live in
 * usedProduct, which ProAdapter displays and submit turns into comma-joined fields.
 */
package com.sm.ssd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sm.adapter.BaseListAdapter;
import com.sm.adapter.BaseModel;
import com.sm.bean.Product;
import com.sm.bean.Shop;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.AllProductResp;
import com.sm.http.response.BaseResp;
import com.sm.open.SDToast;
import com.sm.open.ScrollViewWithListView;
import com.sm.open.Utility;
import com.sm.search.MyArrayAdapter;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.ssd.SSDApplication;
import com.sm.util.AndroidUtil;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class CLFYActivity extends BaseActivity {
	
	/**
	 * Display-type labels. displayName always holds one of these and is sent as display_name on
	 * submit; rb_duitou, rb_paimian and rb_huojiaqi map to indexes 0, 1 and 2.
	 */
	static final String[] displayTypeName = new String[] {"堆头","排面","货架期"};
	
	@ViewInject(R.id.tv_shop_name)TextView shopName;
	@ViewInject(R.id.tv_shop_bossname)TextView shopBossName;
	@ViewInject(R.id.tv_shop_addr)TextView shopAddr;
	@ViewInject(R.id.tv_shop_tel)TextView shopTel;
	@ViewInject(R.id.ed_search)AutoCompleteTextView shopView;
	@ViewInject(R.id.rg_apply_type)RadioGroup applyType;
	@ViewInject(R.id.rg_money_type)RadioGroup moneyType;
	@ViewInject(R.id.ed_money)EditText moneyEdit;
	@ViewInject(R.id.ll_money)LinearLayout moneyRoot;
	@ViewInject(R.id.ll_pro)LinearLayout proRoot;
	@ViewInject(R.id.iv_common_title)TextView titleView;
	@ViewInject(R.id.lv_goods)ScrollViewWithListView proList;
	
	PopupWindow shopPop;
	ListView shopPopList;
	
	/**
	 * Holds the same list object as ZRQY2Activity.mShops, not a copy; both shop adapters are built
	 * over it.
	 */
	ArrayList<Shop> allShops;
	/**
	 * The claimed products, each carrying its quantity and unit, in the order the user added them.
	 */
	ArrayList<Product> usedProduct;
	ProAdapter prodAdapter;
	MyArrayAdapter<Shop> searchShopAdapter;
	PopAdapter shopPopAdapter;
	/**
	 * "1" means cash mode and "2" means product mode; submit chooses its validation from this
	 * value.
	 */
	String applyTypeStr = "1";
	String displayName;
	/**
	 * The request currently in flight. onFinish clears it and onDestroy stops it.
	 */
	HttpHandler<String> httpHandler;
	Shop selectedShop;
	Dialog dlgWaitting = null;
	//add product popuwindow
	ArrayList<Product> allProduct;
	MyArrayAdapter<Product> searchProAdapter;
	/**
	 * The product picked in the add dialog, set either from a suggestion or from an exact name
	 * match on OK.
	 */
	Product newProduct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clfy);
		ViewUtils.inject(this);
		titleView.setText("陈列费用申报");
		// Must run before initView, which builds both shop adapters over this list.
		allShops = ZRQY2Activity.mShops;
		initView();
		// Until the user changes the radio group, the first label is the one submitted.
		displayName = displayTypeName[0];
	}
	
	public void initView() {
		moneyType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				switch (id) {
				case R.id.rb_duitou:
					displayName = displayTypeName[0];
					break;
				case R.id.rb_paimian:
					displayName = displayTypeName[1];
					break;
				case R.id.rb_huojiaqi:
					displayName = displayTypeName[2];
				default:
					break;
				}
			}
		});
		
		// Switching mode only changes which panel is visible. Submit still reads the amount field
		// and still sends any listed products in either mode.
		applyType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				switch (id) {
				case R.id.rb_money:
					moneyRoot.setVisibility(View.VISIBLE);
					proRoot.setVisibility(View.GONE);
					applyTypeStr = "1";
					break;
				case R.id.rb_pro:
					moneyRoot.setVisibility(View.GONE);
					proRoot.setVisibility(View.VISIBLE);
					applyTypeStr = "2";
					break;

				default:
					break;
				}
			}
		});
		
		// The popup adapter and the autocomplete adapter share allShops, so both offer the same
		// shops.
		shopPopAdapter = new PopAdapter(allShops);
		searchShopAdapter = new MyArrayAdapter<Shop>(instance, R.layout.clfy_pop_item, R.id.tv_clfy_name,allShops);
		searchShopAdapter.setIndexColor("'yellow'");
		shopView.setAdapter(searchShopAdapter);
		shopView.setDropDownBackgroundDrawable(new ColorDrawable(0xff1c5078));
		
		shopView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taking the shop from the search adapter and then calling notifyShopChange
				// refreshes the detail labels and drops the previous shop's cached products.
				selectedShop = searchShopAdapter.getItem(position);
				shopView.setText(selectedShop.getName());
				notifyShopChange();
				AndroidUtil.hideSoftInput(shopView);
				
			}
		});
		
		// initView is only called from onCreate, so this creates the list once per activity.
		if (usedProduct == null) {
			usedProduct = new ArrayList<Product>();
		}
		
		prodAdapter = new ProAdapter(instance, usedProduct);
		proList.setAdapter(prodAdapter);
		proList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showEditProduct(position);
			}
		});
		Utility.setListViewHeightBasedOnChildren(proList);
	}
	
	/**
	 * Callers set selectedShop just before calling, so it is non-null here.
	 */
	public void notifyShopChange() {
		shopName.setText("店        主："+selectedShop.getName());
		shopBossName.setText("店主姓名："+selectedShop.getBossname());
		shopAddr.setText("店铺地址："+selectedShop.getAddress());
		shopTel.setText("联系电话："+selectedShop.getTel());
		// The product list is fetched for one shop, so another shop fetches its own.
		allProduct = null;
	}
	
	/**
	 * The popup is built lazily on the first call and reused afterwards. Because it is shown as
	 * soon as it is created, the show branch below then finds it already showing and does nothing.
	 */
	public void showShopPopWindow(boolean show) {
		if (shopPop == null) {
			shopPopList = (ListView)LayoutInflater.from(instance).inflate(R.layout.login_pop, null);
			shopPopList.setAdapter(shopPopAdapter);
			shopPopList.setOnItemClickListener(new OnItemClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectedShop = (Shop)shopPopAdapter.getItem(position);
					// The two-argument setText, which skips refiltering the suggestions, exists
					// from API 17 on. On older versions the field text is left unchanged, but the
					// details still update.
					if (AndroidUtil.getCurrentSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						shopView.setText(selectedShop.getName(), false);
					}
					notifyShopChange();
					shopPop.dismiss();
					
				}
			});
			
			// Width follows the search field's measured width at the time the popup is first
			// built. Height is half the screen; for example, a 1920-pixel screen gives 960.
			shopPop = new PopupWindow(shopPopList,
					shopView.getMeasuredWidth(),
					AndroidUtil.getSceenHeight(instance) / 2);
			// Outside-touchable together with a background drawable lets a tap outside the popup
			// dismiss it.
			shopPop.setOutsideTouchable(true);
			shopPop.setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
			shopPop.setFocusable(true);
			shopPop.update();
			shopPop.showAsDropDown(shopView);
		}
		if (show) {
			if (!shopPop.isShowing()) {
				shopPop.showAsDropDown(shopView);
			}
		}else {
			if (shopPop.isShowing()) {
				shopPop.dismiss();
			}
		}
	}
	
	@OnClick(R.id.ib_addpro)
	public void addProToList(View v) {
		// The first tap only fetches the product list, and the add dialog opens from the success
		// callback. Later taps for the same shop reuse the cached list.
		if (allProduct == null) {
			//get product data
			getProduct();
		}
		else {
			// Reached only when allProduct holds the current shop's list, which showNewProduct
			// needs for its suggestions.
			showNewProduct();
		}
		
	}
	
	/**
	 * Builds a fresh dialog and suggestion adapter on every call. It requires allProduct to be
	 * non-null.
	 */
	public void showNewProduct() {
		// showEditProduct relies on this order: index 1 is the box unit.
		final String unitData[] = new String[]{"袋(盒)","箱"};
		// Reset here so that a product picked in an earlier dialog does not carry over into this
		// one.
		newProduct = null;
		final Dialog dialog = new Dialog(instance, R.style.dialog);
		View view = LayoutInflater.from(instance).inflate(R.layout.dialog_clfy_addpro, null);
		dialog.setContentView(view);
		final AutoCompleteTextView clfy_pro_name = (AutoCompleteTextView)view.findViewById(R.id.clfy_pro_name);
		searchProAdapter = new MyArrayAdapter<Product>(instance, R.layout.clfy_pop_item, R.id.tv_clfy_name, allProduct);
		searchProAdapter.setIndexColor("'yellow'");
		clfy_pro_name.setDropDownBackgroundDrawable(new ColorDrawable(0xff1c5078));
		clfy_pro_name.setAdapter(searchProAdapter);
		final EditText clfy_pro_num = (EditText)view.findViewById(R.id.clfy_pro_num);
		TextView ok =(TextView) view.findViewById(R.id.btn_ok);
		final Spinner spinner_unit = (Spinner)view.findViewById(R.id.spinner_unit);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(instance, android.R.layout.simple_spinner_item, unitData);
		adapter.setDropDownViewResource(R.layout.search_item);
		spinner_unit.setAdapter(adapter);
		
		clfy_pro_name.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				newProduct = searchProAdapter.getItem(position);
				clfy_pro_name.setText(newProduct.getName());
			}
		});
		
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no product picked, a tap only tries to resolve the typed name. The quantity
				// check and the add happen on a later tap, once newProduct is set.
				if (newProduct == null) {
					if (!TextUtils.isEmpty(clfy_pro_name.getText().toString())) {
						// Matching is exact and whole-name, and the first match wins. A partial
						// keyword leaves newProduct null.
						for (Product temp : allProduct) {
							if (temp.getName().equals(clfy_pro_name.getText().toString())) {
								newProduct = temp;
								break;
							}
						}
					}
					if (newProduct == null) {
						//未找到商品
						SDToast.makeText(instance, "没有找到该商品 请输入正确的关键字", Toast.LENGTH_SHORT);
						
					}
				}
				else if (TextUtils.isEmpty(clfy_pro_num.getText().toString()) || clfy_pro_num.getText().toString().equals("0")) {
					SDToast.makeText(instance, "产品数量格式不正确", Toast.LENGTH_SHORT);
				}else {
					// The Product taken from allProduct is stored as is, so its quantity and unit
					// are set on that shared object.
					newProduct.setExBuyNumbers(clfy_pro_num.getText().toString());
					newProduct.setUnit(spinner_unit.getSelectedItem().toString());
					usedProduct.add(newProduct);
					prodAdapter.notifyDataSetChanged();
					AndroidUtil.hideSoftInput(clfy_pro_name);
					AndroidUtil.hideSoftInput(clfy_pro_num);
					dialog.dismiss();
				}
					
				
			}
		});
		
		TextView cancel = (TextView)view.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidUtil.hideSoftInput(clfy_pro_name);
				AndroidUtil.hideSoftInput(clfy_pro_num);
				dialog.dismiss();
			}
		});
		
		// Also hides the keyboard when the dialog closes by the back key or an outside tap, which
		// skip the button handlers.
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				AndroidUtil.hideSoftInput(clfy_pro_name);
				AndroidUtil.hideSoftInput(clfy_pro_num);
				
			}
		});
		
		dialog.show();
	}
	
	/**
	 * index points into usedProduct and is fixed when the row is tapped.
	 */
	public void showEditProduct(final int index) {
		final String unitData[] = new String[]{"袋(盒)","箱"};
		final Dialog dialog = new Dialog(instance, R.style.dialog);
		View view = LayoutInflater.from(instance).inflate(R.layout.dialog_clfy_addpro, null);
		dialog.setContentView(view);
		final AutoCompleteTextView clfy_pro_name = (AutoCompleteTextView)view.findViewById(R.id.clfy_pro_name);
		clfy_pro_name.setText(usedProduct.get(index).getName());
		searchProAdapter = new MyArrayAdapter<Product>(instance, R.layout.clfy_pop_item, R.id.tv_clfy_name, allProduct);
		clfy_pro_name.setAdapter(searchProAdapter);
		final EditText clfy_pro_num = (EditText)view.findViewById(R.id.clfy_pro_num);
		clfy_pro_num.setText(usedProduct.get(index).getExBuyNumbers());
		TextView ok =(TextView) view.findViewById(R.id.btn_ok);
		final Spinner spinner_unit = (Spinner)view.findViewById(R.id.spinner_unit);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(instance, android.R.layout.simple_spinner_item, unitData);
		adapter.setDropDownViewResource(R.layout.search_item);
		spinner_unit.setAdapter(adapter);
		// Any unit other than the box label selects index 0.
		if (usedProduct.get(index).getUnit().equals("箱")) {
			spinner_unit.setSelection(1);
		}else {
			spinner_unit.setSelection(0);
		}
		
		clfy_pro_name.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a suggestion replaces the entry at index immediately, before OK is
				// pressed. Quantity and unit are then written onto the new object on OK.
				usedProduct.set(index, searchProAdapter.getItem(position));
				clfy_pro_name.setText(searchProAdapter.getItem(position).getName());
			}
		});
		
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// An invalid quantity shows a toast but still closes the dialog, leaving the
					// entry's quantity and unit unchanged.
					if (TextUtils.isEmpty(clfy_pro_num.getText().toString()) || clfy_pro_num.getText().toString().equals("0")) {
						SDToast.makeText(instance, "产品数量格式不正确", Toast.LENGTH_SHORT);
					}else {
						usedProduct.get(index).setExBuyNumbers(clfy_pro_num.getText().toString());
						usedProduct.get(index).setUnit(spinner_unit.getSelectedItem().toString());
						prodAdapter.notifyDataSetChanged();
					}
					
					AndroidUtil.hideSoftInput(clfy_pro_name);
					AndroidUtil.hideSoftInput(clfy_pro_num);
					dialog.dismiss();
					
				
			}
		});
		
		TextView cancel = (TextView)view.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidUtil.hideSoftInput(clfy_pro_name);
				AndroidUtil.hideSoftInput(clfy_pro_num);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Fetches the products for the selected shop. On a successful response it caches them and
	 * opens the add dialog.
	 */
	private void getProduct() {
		if (selectedShop == null) {
			SDToast.makeText(instance, "请先选择店铺", Toast.LENGTH_SHORT);
			return;
		}
		
		httpHandler = ApiMgr.getAllProducts(SSDApplication.mUSER.getId(), selectedShop.getId(), new ICallBack() {
			
			@Override
			public void onSuccess(String result) {
				BaseResp resp = JsonUtil.fromJson(result, BaseResp.class);
				// res equal to 1 marks success. Any other value leaves allProduct null, so the
				// next add tap fetches again.
				if (resp.getRes() == 1) {
					AllProductResp all = JsonUtil.fromJson(result, AllProductResp.class, true);
					allProduct = all.getData().getList();
					showNewProduct();
				}
			}
			
			@Override
			public void onStart() {
				// Checking for a live instance keeps the waiting dialog from being built without a
				// context.
				if (instance != null) {
					dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
					dlgWaitting.setContentView(R.layout.dlg_waitting);
					dlgWaitting.show();
				}
				
			}
			
			@Override
			public void onFinish() {
				// Runs after the request completes in either outcome. It clears the handler so
				// that onDestroy does not stop a finished request.
				httpHandler = null;
				if (dlgWaitting != null) {
					if (instance != null) {
						dlgWaitting.cancel();
					}
				}
				
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				
			}
		});
	}
	
	@OnClick(R.id.bt_commit)
	public void submit(View v) {
		if (selectedShop == null) {
			SDToast.makeText(instance, "请先选择店铺", Toast.LENGTH_SHORT);
			return;
		}
		
		// Snapshots the current selections. Changes made while the request runs do not alter what
		// is sent.
		String shop_id = selectedShop.getId(),user_Id = SSDApplication.mUSER.getId(),display_name = displayName,apply_type = applyTypeStr,apply_money,pro_id,pro_num,pro_unit;
		
		// An empty amount becomes "0", so cash mode rejects both an empty field and a literal "0".
		if (TextUtils.isEmpty(moneyEdit.getText().toString())) {
			apply_money = "0";
		}else {
			apply_money = moneyEdit.getText().toString();
		}
		if (apply_type.equals("1")) {
			if (apply_money.equals("0")) {
				SDToast.makeText(instance, "现金模式金额不能为0", Toast.LENGTH_SHORT);
				return;
			}
		}else {
			// Product mode needs at least one entry. Cash mode accepts an empty list.
			if (usedProduct == null || usedProduct.size() == 0) {
				SDToast.makeText(instance, "货品兑换必须添加商品", Toast.LENGTH_SHORT);
				return;
			}
		}
		
		// Builds three parallel comma-joined fields, one entry per product. For example, ids 5 and
		// 9 with quantities "3" and "10" give pro_id "5,9" and pro_num "3,10".
		if (usedProduct != null && usedProduct.size() > 0) {
			StringBuilder ids = new StringBuilder(),nums  = new StringBuilder(),unit = new StringBuilder();
			for(Product temp : usedProduct) {
				ids.append(temp.getId()).append(",");
				nums.append(temp.getExBuyNumbers()).append(",");
				unit.append(temp.getUnit()).append(",");
			}
			// Removes the trailing comma left by the loop. The list is non-empty here, so one
			// always exists.
			ids.deleteCharAt(ids.lastIndexOf(","));
			nums.deleteCharAt(nums.lastIndexOf(","));
			unit.deleteCharAt(unit.lastIndexOf(","));
			pro_id = ids.toString();
			pro_num = nums.toString();
			pro_unit = unit.toString();
		}else {
			pro_id = "";
			pro_num = "";
			pro_unit = "";
		}
		
		httpHandler = ApiMgr.submitCLFY(shop_id, user_Id, display_name, apply_type, apply_money, pro_id, pro_num,pro_unit,
				new ICallBack() {
					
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
						BaseResp resp = JsonUtil.fromJson(result, BaseResp.class);
						// The screen closes only on res equal to 1. Other responses keep it open
						// with its inputs intact.
						if (resp.getRes() == 1) {
							SDToast.makeText(instance, "提交成功", Toast.LENGTH_SHORT);
							finish();
						}
						
					}
					
					@Override
					public void onFinish() {
						httpHandler = null;
						if (dlgWaitting != null) {
							if (instance != null) {
								dlgWaitting.cancel();
							}
						}
						
					}
					
					@Override
					public void onFailure(HttpException exception, String msg) {
						
						
					}
				});
	}
	
	@OnClick(R.id.ib_pop_shops)
	public void openShopList(View v) {
		showShopPopWindow(true);
	}
	
	@OnClick(R.id.ib_common_back)
	public void back(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any request still running when the activity goes away.
		if (httpHandler != null) {
			httpHandler.stop();
		}
	}
	
	/**
	 * Backs the shop popup list. Each row shows the name and address joined by a comma, for
	 * example "ShopA,Street 1". getFilter returns null.
	 */
	class PopAdapter extends BaseAdapter implements Filterable{

		ArrayList<Shop> datas;
		
		public PopAdapter(ArrayList<Shop> _datas) {
			datas = _datas;
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Shop shop = datas.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(instance).inflate(R.layout.clfy_pop_item, null);
				holder = new ViewHolder();
				holder.tv_clfy_name = (TextView)convertView.findViewById(R.id.tv_clfy_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tv_clfy_name.setText(shop.getName()+","+shop.getAddress());
			return convertView;
		}

		@Override
		public Filter getFilter() {
			return null;
		}
		
		class ViewHolder {
			TextView tv_clfy_name;
		}
		
	}
	
	/**
	 * Rows alternate between two background colours by position: 0 and 2 get the first colour, 1
	 * and 3 the second.
	 */
	class ProAdapter extends BaseListAdapter {
		int mColors[] = new int[]{0xff1c548f,0xff3c6ba3};

		public ProAdapter(Context context, List<? extends BaseModel> datas) {
			super(context, datas);
		}

		@SuppressLint("WrongViewCast")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Product product = (Product)mDatas.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_clfy_pro, null);
				holder.pnl_container = (RelativeLayout) convertView.findViewById(R.id.pnl_container);
				holder.tv_clfy_pro_name = (TextView) convertView.findViewById(R.id.tv_clfy_pro_name);
				holder.tv_clfy_pro_num = (TextView) convertView.findViewById(R.id.tv_clfy_pro_num);
				holder.ib_clfy_del = (ImageButton) convertView.findViewById(R.id.ib_clfy_del);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.pnl_container.setBackgroundColor(mColors[position%mColors.length]);
			holder.tv_clfy_pro_name.setText(product.getName());
			holder.tv_clfy_pro_num.setText(product.getExBuyNumbers()+product.getUnit());
			// The listener is rebound on every bind, so a recycled row deletes the product it
			// currently shows. List.remove(Object) removes the first element equal to that
			// product.
			holder.ib_clfy_del.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDatas.remove(product);
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			RelativeLayout pnl_container;
			TextView tv_clfy_pro_name;
			TextView tv_clfy_pro_num;
			ImageButton ib_clfy_del;
		}
		
	}

}
