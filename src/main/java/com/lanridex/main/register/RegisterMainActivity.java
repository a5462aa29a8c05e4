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
import com.lanridex.util.BaseActivity;
import com.lanridex.util.GetPostUtil;
import com.lanridex.util.StringUtils;
import com.lanridex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册:发送验证码,校验验证码、用户名唯一后注册,成功后打开登录页面
 */
public class RegisterMainActivity extends BaseActivity {

	private EditText editPhone;
	private EditText editValidateCode;
	private EditText editUserName;
	private EditText editPassword;
	private EditText editYPassword;
	private Button btnSend;
	private Button btnRegister;
	/** 重新发送倒计时秒数*/
	private int seconds;
	private Handler timeHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
		alabSetBarTitleText(getString(R.string.user_register));
		editPhone = (EditText) findViewById(R.id.editPhone);
		editValidateCode = (EditText) findViewById(R.id.editValidateCode);
		editUserName = (EditText) findViewById(R.id.editPhoneUserName);
		editPassword = (EditText) findViewById(R.id.editPhonePassword);
		editYPassword = (EditText) findViewById(R.id.editYPhonePassword);
		btnSend = (Button) findViewById(R.id.btn_RepeatSend);
		btnRegister = (Button) findViewById(R.id.btn_phoneRegister);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastClick()) {
					return;
				}
				String phone = editPhone.getText().toString().trim();
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(RegisterMainActivity.this, R.string.register_phone_null, Toast.LENGTH_SHORT).show();
				} else {
					sendCode(phone);
				}
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastClick()) {
					return;
				}
				String phone = editPhone.getText().toString().trim();
				String code = editValidateCode.getText().toString().trim();
				String name = editUserName.getText().toString().trim();
				String pwd = editPassword.getText().toString();
				String affirmPwd = editYPassword.getText().toString();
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
	 * 发送短信验证码,成功后按钮倒计时
	 */
	public void sendCode(final String phone) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					seconds = 60;
					btnSend.setEnabled(false);
					timeHandler.post(countDown);
				} else {
					Toast.makeText(RegisterMainActivity.this, R.string.register_SMS_disabled, Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				String result = GetPostUtil.doPost(IpConnection.getSendCode_external() + encodeParam(phone), "");
				handler.sendEmptyMessage(code(result) == 1 ? 1 : -1);
			}
		}.start();
	}

	Runnable countDown = new Runnable() {
		@Override
		public void run() {
			if (seconds > 0) {
				btnSend.setText(seconds + getString(R.string.second));
				seconds--;
				timeHandler.postDelayed(this, 1000);
			} else {
				btnSend.setEnabled(true);
				btnSend.setText(R.string.resend);
			}
		}
	};

	/**
	 * 校验验证码、用户名唯一,然后注册
	 */
	public void register(final String phone, final String code, final String name, final String pwd) {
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
				if (code(GetPostUtil.doPost(IpConnection.getValidateCode_external(), "mobile=" + encodeParam(phone) + "&code=" + encodeParam(code))) != 1) {
					what = -2;
				} else if (code(GetPostUtil.doPost(IpConnection.getUserNameUnique_external(), "userName=" + encodeParam(name))) != 1) {
					what = -3;
				} else {
					String params = "mobile=" + encodeParam(phone) + "&code=" + encodeParam(code) + "&userName=" + encodeParam(name)
							+ "&password=" + encodeParam(pwd);
					what = code(GetPostUtil.doPost(IpConnection.getRegister_external(), params)) == 1 ? 1 : -1;
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	/** 服务器返回的code,无法解析时为-1 */
	private static int code(String result) {
		try {
			return new JSONObject(result).getInt("code");
		} catch (JSONException e) {
			return -1;
		}
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onDestroy() {
		timeHandler.removeCallbacks(countDown);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
