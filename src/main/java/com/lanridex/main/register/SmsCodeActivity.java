/*
 * Base class for phone-verification screens. initCodeViews binds the phone field, the code field
 * and the send button, and the button posts the phone number to the send-code endpoint on a
 * background thread. A Handler created on the calling thread receives 1 when the server's JSON
 * code is 1. It then disables the button and starts countDown, which shows the remaining seconds
 * once a second through timeHandler and enables the button again at zero. Subclasses call
 * initCodeViews after setContentView, and call codeMatches and code from background threads for
 * their own requests.
 */
package com.lanridex.main.register;

import android.os.Handler;
import android.os.Message;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证码页面基类:发送短信验证码,成功后按钮倒计时
 */
public abstract class SmsCodeActivity extends BaseActivity {

	protected EditText editPhone;
	protected EditText editValidateCode;
	private Button btnSend;
	/** 重新发送倒计时秒数*/
	private int seconds;
	/**
	 * Created with the activity, so countDown runs on the main thread and may change btnSend.
	 */
	private Handler timeHandler = new Handler();

	/** 绑定手机号、验证码输入框和发送按钮 */
	protected void initCodeViews() {
		editPhone = (EditText) findViewById(R.id.editPhone);
		editValidateCode = (EditText) findViewById(R.id.editValidateCode);
		btnSend = (Button) findViewById(R.id.btn_RepeatSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that Utils.isFastClick flags are dropped before any request is sent.
				if (Utils.isFastClick()) {
					return;
				}
				String phone = editPhone.getText().toString().trim();
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(SmsCodeActivity.this, R.string.register_phone_null, Toast.LENGTH_SHORT).show();
				} else {
					sendCode(phone);
				}
			}
		});
	}

	/**
	 * 发送短信验证码,成功后按钮倒计时
	 */
	public void sendCode(final String phone) {
		// Built on the caller's thread, which is the main thread when called from the click, so
		// handleMessage may change the button and show toasts.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// countDown shows 60 first and enables the button again after 60 one-second
					// ticks.
					seconds = 60;
					btnSend.setEnabled(false);
					timeHandler.post(countDown);
				} else {
					Toast.makeText(SmsCodeActivity.this, R.string.register_SMS_disabled, Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				String result = GetPostUtil.doPost(IpConnection.getSendCode_external() + Utils.encodeParam(phone), "");
				// Any reply whose code is not 1 maps to -1 and the failure toast, including the
				// empty string doPost returns on error.
				handler.sendEmptyMessage(code(result) == 1 ? 1 : -1);
			}
		}.start();
	}

	Runnable countDown = new Runnable() {
		@Override
		public void run() {
			// Example: with seconds=2 it shows "2", one second later "1", and at 0 it enables the
			// button with the resend text.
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

	/** 服务器校验手机号与验证码是否一致(在后台线程调用) */
	protected static boolean codeMatches(String phone, String code) {
		// Blocking network call, so it must run off the main thread; true only when the reply's
		// JSON code equals 1.
		return code(GetPostUtil.doPost(IpConnection.getValidateCode_external(),
				"mobile=" + Utils.encodeParam(phone) + "&code=" + Utils.encodeParam(code))) == 1;
	}

	/** 服务器返回的code,无法解析时为-1 */
	protected static int code(String result) {
		try {
			// An unparsable body such as doPost's empty string, or a missing "code" key, throws
			// JSONException and yields -1.
			return new JSONObject(result).getInt("code");
		} catch (JSONException e) {
			return -1;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so countDown cannot touch the button after the activity is
		// destroyed.
		timeHandler.removeCallbacks(countDown);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
