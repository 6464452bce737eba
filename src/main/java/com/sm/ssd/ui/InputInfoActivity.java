/*
 * Edits a free-text value. The field starts with the caller's 'default' extra, OK returns the
 * trimmed text under 'value' with RESULT_OK, and cancel closes without setting a result. Both
 * paths close through finish, which hides the keyboard first.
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

public class InputInfoActivity extends BaseActivity implements
		View.OnClickListener {

	final int MSG_Open_Progress = 4481;
	final int MSG_Close_Progress = 281;
	final int MSG_DisplayMessage = 304;
	Dialog dlgWaitting = null;
	TextView tvLimit = null;
	EditText edText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_info);
		String defValue = getIntent().getStringExtra("default");// 默认值

		edText = (EditText) findViewById(R.id.ed_product_info);
		// When the 'default' extra is missing, this passes null, which leaves the field empty.
		edText.setText(defValue);
	}

	@Override
	public void onClick(View v) {
		String strVal = edText.getText().toString().trim();
		switch (v.getId()) {
			case R.id.btn_cancel:
				InputInfoActivity.this.finish();
				break;
			case R.id.btn_ok:
				// The text is returned after trimming, even when it is empty.
				Intent intent = Vars.nIntent("value", strVal);
				setResult(RESULT_OK, intent);
				InputInfoActivity.this.finish();
				break;
		}
	}

	@Override
	public void finish() {
		AndroidUtil.hideSoftInput(edText);
		super.finish();
	};
}
