/*
 * Runs a goods-return screen: it loads returnable products from the server, groups them by
 * getbName() into groupDatas and childDatas, and shows them in a TreeView through ThExListAdapter.
 * Quantity and unit are edited in separate input activities, and onActivityResult writes the
 * returned "value" back into the product at the remembered position. Submitting goes through
 * checkInput, then showDialog to enter the total amount, then showSendData to confirm the items,
 * then requestApply. childDatas holds the same thPro objects as proList, so an edit made through
 * either is seen by the other.
 */
package com.sm.ssd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sm.adapter.ThExListAdapter;
import com.sm.bean.thPro;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.http.response.ThListResp;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.treeview.TreeView;
import com.sm.util.AndroidUtil;
import com.sm.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class THActivity extends BaseActivity implements OnClickListener{
	/**
	 * Shared by both requests: each onStart creates a new waiting dialog here and the matching
	 * onFinish dismisses it.
	 */
	Dialog dlgWaitting=null;
	
	@ViewInject(R.id.iv_common_title)//title修改
	TextView iv_common_title;
	@ViewInject(R.id.lv_goods)
	TreeView proListView;
	
	/**
	 * Holds the request in flight; onFinish clears it, so onDestroy only stops a request that has
	 * not finished.
	 */
	HttpHandler<String> httpHandler;
	ThExListAdapter exListAdapter;
	/**
	 * 数据成员
	 */
	String shopId;
	/**
	 * Every loaded product, in server order; num and unit are edited in place on these objects.
	 */
	ArrayList<thPro> proList;
	/**
	 * Distinct getbName() values in first-seen order; these are the tree's groups.
	 */
	ArrayList<String> groupDatas;
	/**
	 * Maps each group name to its products, which are the same instances as in proList.
	 */
	HashMap<String,ArrayList<thPro>> childDatas;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_th);
		// Injection has to follow setContentView because the @ViewInject fields are looked up in
		// that layout.
		ViewUtils.inject(this);
		iv_common_title.setText("退货");
		/**
		 * 处理成员
		 */
		shopId=Vars.mThisShop.getId();

		super.onCreate(savedInstanceState);
		// The collections must exist before requsetListDate, because its callback clears and
		// refills them.
		proList=new ArrayList<>();
		groupDatas=new ArrayList<>();
		childDatas=new HashMap<String,ArrayList<com.sm.bean.thPro>>();
		
		proListView.setHeaderView(getLayoutInflater().inflate(R.layout.list_group_view,proListView,false));
		requsetListDate();
		
		findViewById(R.id.btn_common_print).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * Collects every product whose num is not exactly "0" into temp and into three parallel
	 * comma-joined strings. For example, A num "2" unit "box", B num "0" and C num "1" unit ""
	 * give ids "A,C", units "box," and nums "2,1". If every num is "0", nothing is shown.
	 */
	public void checkInput(){
		if(proList==null||proList.isEmpty()){
			return;
		}
		ArrayList<thPro> temp=new ArrayList<thPro>();
		int size=proList.size();
		boolean hasData=false;
		StringBuffer ids=new StringBuffer();
		StringBuffer units=new StringBuffer();
		StringBuffer nums=new StringBuffer();
		for (int i=0;i<size;i++){
			thPro pro=proList.get(i);
			if(!pro.getNum().equals("0")){
				ids.append(pro.getId()+",");
				units.append(pro.getUnit()+",");
				nums.append(pro.getNum()+",");
				temp.add(pro);
				hasData=true;
			}
		}
		if(hasData){
			// The trailing commas are trimmed only when something was appended; on empty buffers
			// deleteCharAt(-1) would throw.
			ids.deleteCharAt(ids.length()-1);
			units.deleteCharAt(units.length()-1);
			nums.deleteCharAt(nums.length()-1);
			showDialog(temp,ids.toString(),units.toString(),nums.toString());
		}
	}

	public void showDialog(final  ArrayList<thPro> temp, final String ids, final  String units, final String nums){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_input_info, null);
		builder.setView(view);
		// The dialog is created from the builder so the button listeners below can dismiss it;
		// outside touches do not close it.
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("请输入退货总金额");
		final EditText moneyEt = (EditText) view.findViewById(R.id.ed_product_info);
		moneyEt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The suggested total covers all of proList, not just temp; products at "0" add nothing.
		// Every num must parse as an int, e.g. money 2.5 with num 4 gives 10.0; an empty num counts as 0.
		float totalMoney = 0f;
		for (thPro pro : proList){
			totalMoney += (pro.getMoney()*Integer.parseInt(TextUtils.isEmpty(pro.getNum()) ? "0" : pro.getNum()));
		}
		moneyEt.setText(String.valueOf(totalMoney));
		view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String money = moneyEt.getText().toString();
				// An empty amount does nothing and leaves the dialog open.
				if(TextUtils.isEmpty(money)){
				}else{
					showSendData(temp,ids,units,nums,moneyEt.getText().toString());
					dialog.dismiss();
				}
			}

		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before dismissing, so it does not stay up over the list.
				AndroidUtil.hideSoftInput(moneyEt);
				dialog.dismiss();
			}
		});
	}

	/**
	 * showSendData passes the product ids as goodsid and the comma-joined nums and units strings
	 * in matching order.
	 */
	public void requestApply(String shopid ,String goodsid,String num,String unit,String total_money){

		httpHandler= ApiMgr.applyTh(shopid,goodsid,num,unit,total_money,new ICallBack() {


			@Override
			public void onSuccess(String result) {
				BaseResp res= JsonUtil.fromJson(result,BaseResp.class);
				// On success every product is reset to num "0" and unit "", so a later checkInput
				// finds nothing until the user edits again. The adapter is refreshed whatever res
				// is.
				if(res.getRes()==1) {
					SDToast.makeText(instance, "退货成功", Toast.LENGTH_SHORT);
					for (thPro pro :proList){
                        pro.setNum("0");
						pro.setUnit("");
					}
				}
				exListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStart() {
				dlgWaitting = new Dialog(THActivity.this.instance, R.style.dialog_transfer);
				dlgWaitting.setContentView(R.layout.dlg_waitting);
				dlgWaitting.show();
			}

			@Override
			public void onFinish() {
				// Depends on onStart having created dlgWaitting first.
				dlgWaitting.dismiss();
				httpHandler=null;
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				SDToast.makeText(instance,msg,Toast.LENGTH_SHORT);
			}
		});
	}

	public void requsetListDate(){

		httpHandler= ApiMgr.getThListData(new ICallBack() {


			@Override
			public void onSuccess(String result) {
				ArrayList<thPro> tempList = null;
				// The result is parsed twice: first as BaseResp only to read the status, then as
				// ThListResp for the list.
				BaseResp res= JsonUtil.fromJson(result, BaseResp.class);
				if(res.getRes()==1){
					ThListResp resp=JsonUtil.fromJson(result, ThListResp.class,true);
					tempList =resp.getList();
				}
				// A failed status or an empty list returns early and keeps whatever was shown
				// before.
				if(tempList==null||tempList.isEmpty()){
					return;
				}
				groupDatas.clear();
				childDatas.clear();
				proList.clear();
				proList.addAll(tempList);
				// Example: bNames X, Y, X give groupDatas [X, Y] and childDatas X→[p1, p3],
				// Y→[p2].
				for(thPro pro:proList){
					if(!groupDatas.contains(pro.getbName())){
						groupDatas.add(pro.getbName());
						childDatas.put(pro.getbName(),new ArrayList<thPro>());
					}
					childDatas.get(pro.getbName()).add(pro);
				}

				// Each successful load builds a new adapter over the refilled collections.
				exListAdapter=new ThExListAdapter(instance,groupDatas,childDatas,proListView);
				proListView.setAdapter(exListAdapter);
			}


			@Override
			public void onStart() {
				dlgWaitting = new Dialog(THActivity.this, R.style.dialog_transfer);
				dlgWaitting.setContentView(R.layout.dlg_waitting);
				dlgWaitting.show();
			}

			@Override
			public void onFinish() {
				dlgWaitting.dismiss();
				httpHandler=null;

			}

			@Override
			public void onFailure(HttpException exception, String msg) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through onClick as the back view, which calls finish(). The method
		// returns true for every key code, so all key events are consumed here.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onClick(findViewById(R.id.iv_common_back));
		}
		return true;
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_confirm://提交
				checkInput();
				break;
			case R.id.tv_num:
				// Tags on the clicked view give the group and child position. They are kept in
				// fields because the result arrives later in onActivityResult.
				groupPosition= (int) v.getTag(R.id.tag_first);
				childPosition =(int) v.getTag(R.id.tag_second);
				Intent intent2=new Intent(this,InputActivity.class);
				Bundle bundle2=new Bundle();
				bundle2.putString("default", ((TextView)v).getText().toString());
				intent2.putExtras(bundle2);
				startActivityForResult(intent2, RCODE_NUM_INPUTER);
				break;
			case R.id.num:
				// Here the tag is a direct index into proList; it is kept in mIndex for the
				// result.
				mIndex=(int)v.getTag();
				Intent intent=new Intent(this,InputActivity.class);
				String num=proList.get(mIndex).getNum();
				// An empty num is offered to the input screen as "0".
				if(TextUtils.isEmpty(num)){
					num="0";
				}
				intent.putExtra("default",num);
				startActivityForResult(intent, REQUTST_CODE_INPUT_NUM);
				break;
			case R.id.unit:
				mIndex=(int)v.getTag();
				intent=new Intent(this,InputInfoActivity.class);
				intent.putExtra("default",proList.get(mIndex).getUnit());
				startActivityForResult(intent, REQUTST_CODE_INPUT_UNIT);
				break;
			case R.id.iv_common_back:
				finish();
				break;
			default:break;
		}
	}

	/**
	 * Remembers which product an input activity is editing while it is open.
	 */
	int mIndex;
	int groupPosition;
	int childPosition;
	/**
	 * The request codes tell onActivityResult which field of which product to write.
	 */
	public static final int REQUTST_CODE_INPUT_UNIT=1;
	public static final int REQUTST_CODE_INPUT_NUM=2;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled inputs are ignored; the new text is read from the "value" extra.
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==REQUTST_CODE_INPUT_UNIT){
				proList.get(mIndex).setUnit(data.getStringExtra("value"));
			}else if(requestCode==REQUTST_CODE_INPUT_NUM){
				proList.get(mIndex).setNum(data.getStringExtra("value"));
			}else if(requestCode==RCODE_NUM_INPUTER){
				// This writes to the object shared with proList, so checkInput sees the change.
				childDatas.get(groupDatas.get(groupPosition)).get(childPosition).setNum(data.getStringExtra("value"));
			}
			exListAdapter.notifyDataSetChanged();
		}
	}
	final int RCODE_NUM_INPUTER=1793;


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a request that is still running, so its callbacks do not touch the finished
		// activity.
		if(httpHandler!=null){
			httpHandler.stop();
		}
	}

	/**
	 * Confirmation step: it lists temp, and only the positive button sends requestApply with the
	 * strings built earlier. Touching outside this dialog cancels it.
	 */
	public void showSendData( final ArrayList<thPro> temp,final String ids,final String units,final String nums,final String money){
		PopAdapter popAdapter = new PopAdapter(temp);
		View view = LayoutInflater.from(this.instance).inflate(R.layout.applystock_pop,null);
		ListView popList = (ListView)view.findViewById(R.id.applystock_pop_list);
		popList.setAdapter(popAdapter);
		AlertDialog dialog = new AlertDialog.Builder(this.instance)
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						requestApply(Vars.mThisShop.getId(),ids,nums,units,money);
						dialog.dismiss();
					}
				}).
						setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}
						).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Read-only list adapter for the confirmation dialog, showing name, spec and quantity for each
	 * item in proAry.
	 */
	class PopAdapter extends BaseAdapter{
		public PopAdapter(ArrayList<thPro> proAry) {
			this.proAry = proAry;
		}

		ArrayList<thPro>  proAry;

		@Override
		public int getCount() {
			return proAry.size();
		}

		@Override
		public Object getItem(int position) {
			return proAry.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup viewGroup) {
			ViewHolder holder = null;
			// Rows are inflated once; recycled views reuse the holder stored in their tag, so
			// there are no repeated findViewById calls.
			if (view == null) {
				view = LayoutInflater.from(instance).inflate(R.layout.item_apply_stock_pop, null);
				holder = new ViewHolder();
				holder.pnl_background = (LinearLayout)view.findViewById(R.id.pnl_background);
				holder.tv_product_name = (TextView)view.findViewById(R.id.tv_product_name);
				holder.tv_product_gg = (TextView)view.findViewById(R.id.tv_product_gg);
				holder.tv_num = (TextView)view.findViewById(R.id.tv_num);

				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			holder.tv_product_name.setText(proAry.get(position).getName());
			holder.tv_product_gg.setText(proAry.get(position).getSpec());
			// The concatenation turns num into text; it shows the same string that was sent in
			// nums.
			holder.tv_num.setText(""+proAry.get(position).getNum());

			return view;
		}

		class ViewHolder {

			LinearLayout pnl_background;
			TextView tv_product_name;
			TextView tv_product_gg;
			TextView tv_num;

		}
	}



}
