/*
 * Lets the user pick an integer quantity and returns it to the caller as the activity result.
 * onCreate reads an optional upper bound ('limit') and a starting value ('default') from the
 * launching intent. The minus and plus views step the field, and OK parses the field, checks it
 * against the bound and returns it as a string under 'value'. Errors appear as toasts posted
 * through the handler, and every close goes through finish.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.open.SDToast;
import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.util.AndroidUtil;

/**
 * 输入值
 * 
 */
public class InputActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Means no bound was passed; while mMaxLimit equals it, the hint text stays empty.
	 */
	final int LIMIT_MAX = Integer.MAX_VALUE;
	final int DEFAULT_VALUE = 1;
	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	int mMaxLimit;
	int mDefaultValue;
	Dialog dlgWaitting = null;
	TextView tvLimit = null;
	EditText edText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input);
		this.mMaxLimit =
				getIntent().getIntExtra("limit", LIMIT_MAX);// 最大数量
		String DefValue = getIntent().getStringExtra("default");// 默认值
		// When present, the 'default' extra must be integer text; when it is missing, the field
		// starts at 1.
		this.mDefaultValue = DefValue == null ? DEFAULT_VALUE : Integer
				.parseInt(DefValue);
		edText = (EditText) findViewById(R.id.ed_product_sum);
		edText.setText(Integer.toString(mDefaultValue));
		tvLimit = (TextView) findViewById(R.id.tv_limit);
		tvLimit.setText(this.mMaxLimit == LIMIT_MAX ? ""
				: "提示:最大值" + this.mMaxLimit);
	}

	@Override
	public void onClick(View v) {
		String strVal = edText.getText().toString().trim();
		// Text that does not parse counts as 0 here, so minus on an empty field shows -1 and plus
		// shows 1.
		int intVal = getIntegerValue(strVal);
		switch (v.getId()) {
			case R.id.tv_sub:
				edText.setText(Integer.toString(intVal - 1));
				break;
			case R.id.tv_add:
				// Plus stops at the bound: with limit 5 and the field at 5, nothing changes.
				if (intVal < mMaxLimit)
					edText.setText(Integer.toString(intVal + 1));
				break;
			case R.id.btn_cancel:
				InputActivity.this.finish();
				break;
			case R.id.btn_ok:
				try {
					if (!strVal.equals("")) {
						// Text like '3.5', or a number beyond int range, throws here and reaches
						// the catch below, which shows the integers-only toast.
						int value = Integer.parseInt(strVal);
						if (value <= mMaxLimit) {
							Intent intent = Vars.nIntent("value",
									Integer.toString(value));
							setResult(RESULT_OK, intent);
							InputActivity.this.finish();
						} else {
							// With limit 5 and input 7, the screen stays open and the toast names
							// the bound.
							handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,
									"msg", "操作被取消,不能超过最大数" + this.mMaxLimit));
						}
					} else {
						handler.sendMessage(Vars.nMessage(MSG_DisplayMessage,
								"msg", "操作被取消,数量不能为空!"));
					}
				} catch (Exception e) {
					handler.sendMessage(Vars.nMessage(MSG_DisplayMessage, "msg",
							"仅允许输入整数"));
				}
				break;
		}
	}

	// 转换为Integer
	private int getIntegerValue(String str) {
		int iVal = 0;
		try {
			// Any parse failure is swallowed, so the method returns the initial 0.
			iVal = Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return iVal;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_Open_Progress:
					if (instance != null) {
						dlgWaitting = new Dialog(instance, R.style.dialog_transfer);
						dlgWaitting.setContentView(R.layout.dlg_waitting);
						dlgWaitting.show();
					}
					break;
				case MSG_Close_Progress:
					if (dlgWaitting != null && instance != null) {
						dlgWaitting.cancel();
					}
					break;
				case MSG_DisplayMessage:
					String toastStr = msg.getData().getString("msg");
					SDToast.makeText(InputActivity.this, toastStr, Toast.LENGTH_SHORT);
					break;
			}
		}
	};

	@Override
	public void finish() {
		// Hides the keyboard tied to the input field before the screen closes, on both the cancel
		// and OK paths.
		AndroidUtil.hideSoftInput(edText);
		super.finish();
	};
}
