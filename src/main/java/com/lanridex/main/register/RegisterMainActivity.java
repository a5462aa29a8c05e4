/*
 * Phone registration screen built on SmsCodeActivity, which supplies the phone and code fields,
 * initCodeViews, codeMatches and code. A click checks the form locally in a fixed order and shows
 * only the first failure. register then runs three steps on a background thread: the SMS code
 * check, the username uniqueness request and the register request. A failure stops the chain, and
 * one result code goes to a handler on the UI thread, which shows the outcome and opens
 * LoginActivity on success.
 */
package com.lanridex.main.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanridex.bean.IpConnection;
import com.lanridex.main.login.LoginActivity;
import com.lanridex.samworld.R;
import com.lanridex.util.GetPostUtil;
import com.lanridex.util.StringUtils;
import com.lanridex.util.Utils;

/**
 * 手机注册:发送验证码,校验验证码、用户名唯一后注册,成功后打开登录页面
 */
public class RegisterMainActivity extends SmsCodeActivity {

	private EditText editUserName;
	private EditText editPassword;
	private EditText editYPassword;
	private Button btnRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
		alabSetBarTitleText(getString(R.string.user_register));
		initCodeViews();
		editUserName = (EditText) findViewById(R.id.editPhoneUserName);
		editPassword = (EditText) findViewById(R.id.editPhonePassword);
		editYPassword = (EditText) findViewById(R.id.editYPhonePassword);
		btnRegister = (Button) findViewById(R.id.btn_phoneRegister);

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click that Utils.isFastClick flags does nothing and starts no register thread.
				if (Utils.isFastClick()) {
					return;
				}
				String phone = editPhone.getText().toString().trim();
				String code = editValidateCode.getText().toString().trim();
				String name = editUserName.getText().toString().trim();
				// Unlike the other fields, the passwords are not trimmed, so leading or trailing
				// spaces count in the match check.
				String pwd = editPassword.getText().toString();
				String affirmPwd = editYPassword.getText().toString();
				// The first failing check wins. For example, with both the code and the name
				// empty, only the missing-code message is shown.
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(RegisterMainActivity.this, R.string.register_phone_null, Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(code)) {
					Toast.makeText(RegisterMainActivity.this, R.string.register_phonecode_null, Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(name)) {
					Toast.makeText(RegisterMainActivity.this, R.string.register_userName_null, Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(pwd)) {
					Toast.makeText(RegisterMainActivity.this, R.string.register_password_null, Toast.LENGTH_SHORT).show();
				} else if (!Utils.checkPassword(pwd)) {
					Toast.makeText(RegisterMainActivity.this, R.string.no_checked_password, Toast.LENGTH_SHORT).show();
				} else if (!pwd.equals(affirmPwd)) {
					Toast.makeText(RegisterMainActivity.this, R.string.register_ypassword_err, Toast.LENGTH_SHORT).show();
				} else {
					register(phone, code, name, pwd);
				}
			}
		});
	}

	/**
	 * 校验验证码、用户名唯一,然后注册
	 */
	public void register(final String phone, final String code, final String name, final String pwd) {
		// Created on the calling UI thread, so handleMessage runs there. Result codes: 1 success,
		// -2 wrong SMS code, -3 name taken, and anything else, -1 from the thread, a generic
		// failure.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(RegisterMainActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(RegisterMainActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else if (msg.what == -2) {
					Toast.makeText(RegisterMainActivity.this, R.string.register_phonecode_err, Toast.LENGTH_SHORT).show();
				} else if (msg.what == -3) {
					Toast.makeText(RegisterMainActivity.this, R.string.register_userName_unique, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RegisterMainActivity.this, R.string.register_failed, Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				int what;
				// The code is checked first; the uniqueness request is sent only if it passes.
				if (!codeMatches(phone, code)) {
					what = -2;
				} else if (code(GetPostUtil.doPost(IpConnection.getUserNameUnique_external(), "userName=" + Utils.encodeParam(name))) != 1) {
					what = -3;
				} else {
					// Each value goes through Utils.encodeParam before being joined with & into
					// the form body.
					String params = "mobile=" + Utils.encodeParam(phone) + "&code=" + Utils.encodeParam(code)
							+ "&userName=" + Utils.encodeParam(name) + "&password=" + Utils.encodeParam(pwd);
					// Any result other than 1 from the register request becomes -1, the generic
					// failure.
					what = code(GetPostUtil.doPost(IpConnection.getRegister_external(), params)) == 1 ? 1 : -1;
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}
}
