/*
 * A store-task screen with a set of buttons that open other screens, a dialog that submits a
 * deposit amount for the current shop, and a single-choice dialog that opens an order screen with
 * the chosen index. Task progress lives in the static Vars.mTasksate. onSaveInstanceState writes
 * it to the bundle and onCreate reads it back. onResume then creates an empty one if it is still
 * null and paints the order, photo, gather and xlsb entries from it through setViewState. The
 * deposit path runs from showApplyStockMoney to requestStockMoney and then into the ApiMgr
 * callback, which adds the amount to Vars.mThisShop's stock money when the server reports success.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.sm.adapter.SingleChoiceAdapter;
import com.sm.bean.SingleChoiceItem;
import com.sm.bean.Taskstate;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.http.response.BaseResp;
import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.util.AndroidUtil;
import com.sm.util.JsonUtil;

import java.util.ArrayList;

/**
 * 本店任务
 */
public class BDRWActivity extends BaseActivity implements OnClickListener{

	/**
	 * Row index picked in the single-choice dialog. It is sent as the "stockType" extra on confirm
	 * and then reset to 0, so a confirm without a tap sends 0.
	 */
	int selectedIdx = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_byrw_bdrw);
		((TextView)findViewById(R.id.iv_common_title)).setText("本店任务");
		
		// The bundle is non-null only when the activity is being recreated. On a fresh start the
		// shared state is left untouched, and onResume fills it if it is null.
		if(savedInstanceState != null){
			Vars.mTasksate = (Taskstate) savedInstanceState.getSerializable("mTasksate");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate, or the restored state comes back null.
		outState.putSerializable("mTasksate", Vars.mTasksate);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This guarantees setViewState always gets a non-null Taskstate, including on first
		// launch. In that case every flag starts from a new Taskstate's defaults.
		if(Vars.mTasksate == null){
			Vars.mTasksate = new Taskstate();
		}
		setViewState(Vars.mTasksate);
	}

	
	/**
	 * The back key goes through the back-button handler. Returning true stops the system from
	 * handling it itself; other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		onClick(findViewById(R.id.iv_common_back));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order:
			Intent intent = new Intent(instance, DDGL2Activity.class);
			instance.startActivity(intent);
			break;
		case R.id.btn_show:
			Vars.startActivity(BDRWActivity.this, PMPZActivity.class);
			break;
		case R.id.btn_gather:
			Vars.startActivity(BDRWActivity.this, ZDXXSJActivity.class);
			break;
		case R.id.btn_xlsb:
			Vars.startActivity(BDRWActivity.this, XLSBActivity.class);
			break;
			
		case R.id.btn_stock: //车销
			Vars.startActivity(BDRWActivity.this, CarStockActivity.class);
			break;
			
		case R.id.btn_note:
			Vars.startActivity(BDRWActivity.this, ShopNoteActivity.class);
			break;
		case R.id.btn_shopstock:
			Vars.startActivity(BDRWActivity.this, ShopStockActivity.class);
			break;
		case R.id.btn_yck:
			// Unlike the other buttons, this one opens an in-place deposit dialog rather than a
			// new screen.
			showApplyStockMoney();
			break;
		case R.id.btn_skgl:
			Vars.startActivity(BDRWActivity.this, SKGLActivity.class);
			break;
		// Both the on-screen back button and the hardware back key, which onKeyDown routes here,
		// close the screen.
		case R.id.iv_common_back:
			finish();
			break;
			
		case R.id.tv_th:
			Vars.startActivity(BDRWActivity.this, THActivity.class);
			break;
		default:
			break;
		}
	}
	
	private void showApplyStockMoney(){
		// A touch outside does not dismiss the dialog. setParams stretches it to full width and to
		// the height below the visible frame's top.
		final Dialog dialog = new Dialog(instance, R.style.dialog_2);
		dialog.setCanceledOnTouchOutside(false);
		LayoutParams lay = dialog.getWindow().getAttributes();
		setParams(lay);
		View view = LayoutInflater.from(instance).inflate(R.layout.dialog_input, null);
		final EditText ed_product_sum = (EditText) view.findViewById(R.id.ed_product_sum);
		TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		
		btn_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String money = ed_product_sum.getText().toString();
				// Only empty text is rejected. The dialog stays open so the user can correct the
				// input.
				if(TextUtils.isEmpty(money)){
					SDToast.makeText(instance, "存款金额不能为0或空着", Toast.LENGTH_SHORT);
				}else{
					// The request is sent before the dialog closes, and its result arrives later
					// through the callback. The dialog is not waiting on it.
					requestStockMoney(money);
					AndroidUtil.hideSoftInput(ed_product_sum);
					dialog.dismiss();
				}
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
		
	}
	
	private void requestStockMoney(final String money){
		// The request uses Vars.mThisShop's id, so the current shop must be set before this dialog
		// is used.
		ApiMgr.applyStockMoney(Vars.mThisShop.getId(), money, "", new ICallBack() {
			@Override
			public void onSuccess(String result) {
				BaseResp resp = JsonUtil.fromJson(result, BaseResp.class);
				// A res value of 1 counts as success. Any other value only shows the retry toast
				// and leaves the stored amount unchanged.
				if(resp.getRes() ==1 ){
					// An empty stored amount counts as "0". For example, a stored "150.5" plus an
					// input of "20" gives 170.5, which is saved back as the string "170.5".
					Vars.mThisShop.setStockMoney(String.valueOf(Double.parseDouble((TextUtils.isEmpty(Vars.mThisShop.getStockMoney()) ? "0" : Vars.mThisShop.getStockMoney())) + Double.parseDouble(money)));
					SDToast.makeText(instance, "添加成功", Toast.LENGTH_SHORT);
				}else{
					SDToast.makeText(instance, "添加失败，请重试!", Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {

			}
		});
	}
	
	
	private void setParams(LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// The height is the full screen height minus the top of the visible frame, which is the
		// space above the window's visible area. For example, 1920 − 72 = 1848 px. The width is
		// the full screen width.
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}
	
	
	/**
	 * @param title  标题
	 * @param singleChoices 多个选择
	 * @param itemLayout 选择的每一项布局
	 */
	private void showSingleChoiceDlg(String title,final ArrayList<SingleChoiceItem> singleChoices,int itemLayout){
		final Dialog dlgChoice = new Dialog(BDRWActivity.this,R.style.dialog_transfer);
		dlgChoice.setContentView(R.layout.dlg_single_choice);
		LayoutParams lay = dlgChoice.getWindow().getAttributes();
		setParams(lay);
		TextView tv_title = ((TextView)(dlgChoice.findViewById(R.id.tv_title)));
		tv_title.setText(title);
		ListView lv = (ListView)(dlgChoice.findViewById(R.id.lv_single_choice));
		final SingleChoiceAdapter singleAdapter = new SingleChoiceAdapter(BDRWActivity.this, singleChoices, itemLayout);
		lv.setAdapter(singleAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every item is unchecked except the tapped one, so exactly one row shows as
				// checked after each tap.
				for(int i = 0; i < singleChoices.size(); i++) {
					SingleChoiceItem exItem = singleChoices.get(i);
					exItem.setChecked(i == position);
				}
				// The adapter is refreshed so the check marks redraw from the updated items.
				singleAdapter.notifyDataSetChanged();
				selectedIdx = position;
			}
			
		});
		
		dlgChoice.findViewById(R.id.tv_confirm).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, DDGLActivity.class);
				intent.putExtra("stockType", selectedIdx);
				// The index is reset right after it is read, so the next dialog starts again from
				// index 0.
				selectedIdx = 0;
				instance.startActivity(intent);
				dlgChoice.cancel();
			}
		});
		dlgChoice.show();
	}
	
	/**
	 * Each flag picks between two looks. When the task is not clear, the code uses the "a"/first
	 * drawables and ARGB text colour 0xffe9901a. When it is clear, it uses the "b"/second
	 * drawables and 0xff364d7d. The xlsb entry changes only text colour and button background,
	 * with no icon.
	 */
	private void setViewState(Taskstate taskState){
		((TextView)findViewById(R.id.tv_order)).setCompoundDrawablesWithIntrinsicBounds(!taskState.isOrderClear() ? R.drawable.renwu_dingdan_icon_a : R.drawable.renwu_dingdan_icon_b, 0, 0, 0);
		((TextView)findViewById(R.id.tv_order)).setTextColor(!taskState.isOrderClear() ? 0xffe9901a:0xff364d7d);
		((TextView)findViewById(R.id.btn_order)).setBackgroundResource(!taskState.isOrderClear() ? R.drawable.renwu_btn_a : R.drawable.renwu_btn_b);
		((TextView)findViewById(R.id.tv_photo)).setCompoundDrawablesWithIntrinsicBounds(!taskState.isPhotoClear() ? R.drawable.renwu_paizhao_icon_bule_2 : R.drawable.renwu_paizhao_icon_bule_22, 0, 0, 0);
		((TextView)findViewById(R.id.tv_photo)).setTextColor(!taskState.isPhotoClear() ? 0xffe9901a:0xff364d7d);
		((TextView)findViewById(R.id.btn_show)).setBackgroundResource(!taskState.isPhotoClear() ? R.drawable.renwu_btn_a : R.drawable.renwu_btn_b);
		((TextView)findViewById(R.id.tv_gather)).setCompoundDrawablesWithIntrinsicBounds(!taskState.isGatherClear() ? R.drawable.renwu_sj_icon_a : R.drawable.renwu_sj_icon_b, 0, 0, 0);
		((TextView)findViewById(R.id.tv_gather)).setTextColor(!taskState.isGatherClear() ? 0xffe9901a:0xff364d7d);
		((TextView)findViewById(R.id.btn_gather)).setBackgroundResource(!taskState.isGatherClear() ? R.drawable.renwu_btn_a : R.drawable.renwu_btn_b);
		((TextView)findViewById(R.id.tv_xlsb)).setTextColor(!taskState.isXlscClear() ? 0xffe9901a:0xff364d7d);
		((TextView)findViewById(R.id.btn_xlsb)).setBackgroundResource(!taskState.isXlscClear() ? R.drawable.renwu_btn_a : R.drawable.renwu_btn_b);
	}

}
