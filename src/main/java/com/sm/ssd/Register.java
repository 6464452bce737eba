package com.sm.ssd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.sm.http.ApiMgr;
import com.sm.http.ICallBack;
import com.sm.open.SDToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New account form. The server answers {"res":1,"info":{"u_password":...}} with the initial
 * password; the phone and that password go back to Login as "tel" and "psw".
 */
public class Register extends BaseActivity implements View.OnClickListener {

	EditText ed_name, ed_tel, ed_address, ed_invite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_tel = (EditText) findViewById(R.id.ed_tel);
		ed_address = (EditText) findViewById(R.id.ed_address);
		ed_invite = (EditText) findViewById(R.id.ed_invite);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		case R.id.btn_submit:
			final String name = ed_name.getText().toString().trim();
			final String tel = ed_tel.getText().toString().trim();
			String address = ed_address.getText().toString().trim();
			String invite = ed_invite.getText().toString().trim();
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(address)) {
				SDToast.makeText(instance, "姓名、手机号与地址都不能为空", Toast.LENGTH_SHORT);
				break;
			}
			if (isFastDoubleClick())
				break;
			ApiMgr.Register(name, tel, address, invite, new ICallBack() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String result) {
					parseResult(tel, result);
				}

				@Override
				public void onFailure(HttpException e, String msg) {
					LogUtils.e(msg, e);
					if (instance != null)
						SDToast.makeText(instance, "注册失败，请重试", Toast.LENGTH_SHORT);
				}

				@Override
				public void onFinish() {
				}
			});
			break;
		}
	}

	private void parseResult(String tel, String result) {
		if (instance == null)
			return;
		String error = "注册失败，请重试";
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("res") == 1) {
				Intent data = new Intent();
				data.putExtra("tel", tel);
				data.putExtra("psw", json.getJSONObject("info").getString("u_password"));
				setResult(RESULT_OK, data);
				SDToast.makeText(instance, "注册成功", Toast.LENGTH_SHORT);
				finish();
				return;
			}
			// A refusal may carry its reason as a plain string in "info".
			Object info = json.opt("info");
			if (info instanceof String && !TextUtils.isEmpty((String) info))
				error = (String) info;
		} catch (JSONException e) {
			LogUtils.e("register-", e);
		}
		SDToast.makeText(instance, error, Toast.LENGTH_SHORT);
	}
}
