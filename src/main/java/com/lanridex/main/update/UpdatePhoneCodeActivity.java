package com.lanridex.main.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanridex.bean.IpConnection;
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
 * 绑定手机:给传入的userId发送验证码,校验后修改手机号码
 */
public class UpdatePhoneCodeActivity extends BaseActivity {

	private EditText editPhone;
	private EditText editValidateCode;
	private Button btnSend;
	private Button btnOk;
	private String userId;
	/** 重新发送倒计时秒数*/
	private int seconds;
	private Handler timeHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_update);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
		alabSetBarTitleText(getString(R.string.update_phone));
		userId = getIntent().getStringExtra("userId");
		editPhone = (EditText) findViewById(R.id.editPhone);
		editValidateCode = (EditText) findViewById(R.id.editValidateCode);
		btnSend = (Button) findViewById(R.id.btn_RepeatSend);
		btnOk = (Button) findViewById(R.id.btn_ok);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastClick()) {
					return;
				}
				String phone = editPhone.getText().toString().trim();
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(UpdatePhoneCodeActivity.this, R.string.register_phone_null, Toast.LENGTH_SHORT).show();
				} else {
					sendCode(phone);
				}
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastClick()) {
					return;
				}
				String phone = editPhone.getText().toString().trim();
				String code = editValidateCode.getText().toString().trim();
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(UpdatePhoneCodeActivity.this, R.string.register_phone_null, Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(code)) {
					Toast.makeText(UpdatePhoneCodeActivity.this, R.string.register_phonecode_null, Toast.LENGTH_SHORT).show();
				} else {
					updatePhone(phone, code);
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
					Toast.makeText(UpdatePhoneCodeActivity.this, R.string.register_SMS_disabled, Toast.LENGTH_SHORT).show();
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
	 * 校验验证码后修改手机号码
	 */
	public void updatePhone(final String phone, final String code) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(UpdatePhoneCodeActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
					finish();
				} else if (msg.what == -2) {
					Toast.makeText(UpdatePhoneCodeActivity.this, R.string.register_phonecode_err, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UpdatePhoneCodeActivity.this, R.string.update_err, Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				int what;
				if (code(GetPostUtil.doPost(IpConnection.getValidateCode_external(), "mobile=" + encodeParam(phone) + "&code=" + encodeParam(code))) != 1) {
					what = -2;
				} else {
					String params = "userId=" + encodeParam(userId) + "&mobile=" + encodeParam(phone);
					what = code(GetPostUtil.doPost(IpConnection.getUpdatePhone_external(), params)) == 1 ? 1 : -1;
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
		if (value == null) {
			return "";
		}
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
