/*
 * Screen that changes a user's phone number, reusing SmsCodeActivity's fields and send-code
 * button. Confirm first checks that both fields are filled. A background thread then verifies the
 * code with the server, and only if it matches posts the userId and new number to the update
 * endpoint. The outcome reaches a main-thread Handler as 1, -2 or -1, which shows a toast and
 * closes the screen on success.
 */
package com.lanridex.main.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lanridex.bean.IpConnection;
import com.lanridex.main.register.SmsCodeActivity;
import com.lanridex.samworld.R;
import com.lanridex.util.GetPostUtil;
import com.lanridex.util.StringUtils;
import com.lanridex.util.Utils;

/**
 * 绑定手机:给传入的userId发送验证码,校验后修改手机号码
 */
public class UpdatePhoneCodeActivity extends SmsCodeActivity {

	private Button btnOk;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_update);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Binds the title bar, which must happen before alabSetBarTitleText can set the title.
		init();
		alabSetBarTitleText(getString(R.string.update_phone));
		// Taken from the launching intent and sent as the userId form value.
		userId = getIntent().getStringExtra("userId");
		// Must follow setContentView because it looks up views in the layout.
		initCodeViews();
		btnOk = (Button) findViewById(R.id.btn_ok);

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
	 * 校验验证码后修改手机号码
	 */
	public void updatePhone(final String phone, final String code) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 1 means updated, -2 means the code did not match, and any other value means the
				// update request failed.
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
				// A failed check request also reads as a mismatch, because codeMatches is false
				// for unparsable replies; the update is then skipped.
				if (!codeMatches(phone, code)) {
					what = -2;
				} else {
					String params = "userId=" + Utils.encodeParam(userId) + "&mobile=" + Utils.encodeParam(phone);
					// Sent only after the code passed, with both values URL-encoded.
					what = code(GetPostUtil.doPost(IpConnection.getUpdatePhone_external(), params)) == 1 ? 1 : -1;
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}
}
