/*
 * Follows the same flow as the text input screen, using the price layout. The field is filled from
 * the 'default' extra, OK sends the trimmed text back under 'value' with RESULT_OK, and cancel
 * just closes. The text goes back as a string with no numeric parsing, so the caller receives
 * whatever was typed.
 */
package com.sm.ssd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sm.ssd.BaseActivity;
import com.sm.ssd.R;
import com.sm.util.AndroidUtil;

public class InputPriceActivity extends BaseActivity implements
		View.OnClickListener {

	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	String limit;
	Dialog dlgWaitting = null;
	TextView tvLimit = null;
	EditText edText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_price);
		String DefValue = getIntent().getStringExtra("default");// 默认值
		edText = (EditText) findViewById(R.id.ed_product_sum);
		edText.setText(DefValue);
		tvLimit = (TextView) findViewById(R.id.tv_limit);
		// The bound hint is hidden because this screen reads no 'limit' extra.
		tvLimit.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		String strVal = edText.getText().toString().trim();
		switch (v.getId()) {
			case R.id.btn_cancel:
				InputPriceActivity.this.finish();
				break;
			case R.id.btn_ok:
				Intent intent = Vars.nIntent("value", strVal);
				setResult(RESULT_OK, intent);
				InputPriceActivity.this.finish();
				break;
		}
	}

	@Override
	public void finish() {
		AndroidUtil.hideSoftInput(edText);
		super.finish();
	};

}
