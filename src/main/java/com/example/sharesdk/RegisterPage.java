/*
 * Fills a registration form from the profile that ShareSDK keeps for the authorized platform, lets
 * the user edit name, note and gender, and on confirm hands a UserInfo to the static listener.
 * onCreate looks the platform up by the static name given to setPlatform, so that must be set
 * before the activity starts. The listener is optional. Both statics are shared by every instance
 * of the page.
 */
package com.example.sharesdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.lanridex.samworld.R;

/**
 * 第三方登录后的注册页面,用平台资料填好表单,确定后把UserInfo交给OnLoginListener
 *
 */
public class RegisterPage extends Activity implements View.OnClickListener {

	private static OnLoginListener loginListener;
	private static String platform;

	private EditText userName;
	private EditText userNote;
	private View imageBoy;
	private View imageGirl;
	private String userIcon;
	private String gender;

	/**
	 * 设置注册完成后回调的监听器
	 */
	public static void setOnLoginListener(OnLoginListener login) {
		loginListener = login;
	}

	/**
	 * 设置授权的平台名称
	 */
	public static void setPlatform(String plat) {
		platform = plat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_page);
		userName = (EditText) findViewById(R.id.tv_user_name);
		userNote = (EditText) findViewById(R.id.tv_user_note);
		imageBoy = findViewById(R.id.image_boy);
		imageGirl = findViewById(R.id.image_gril);
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.layout_boy).setOnClickListener(this);
		findViewById(R.id.layout_gril).setOnClickListener(this);
		findViewById(R.id.tv_ensure).setOnClickListener(this);

		// 用授权平台的资料填充表单
		PlatformDb db = ShareSDK.getPlatform(platform).getDb();
		userName.setText(db.getUserName());
		userIcon = db.getUserIcon();
		// Any stored gender other than "m", including null, falls back to "f", so gender is never
		// null once onCreate has run.
		setGender("m".equals(db.getUserGender()) ? "m" : "f");
	}

	/**
	 * Keeps the choice and shows exactly one of the two marks: "m" shows imageBoy, any other value
	 * shows imageGirl.
	 */
	private void setGender(String gender) {
		this.gender = gender;
		imageBoy.setVisibility("m".equals(gender) ? View.VISIBLE : View.INVISIBLE);
		imageGirl.setVisibility("m".equals(gender) ? View.INVISIBLE : View.VISIBLE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.layout_boy:
			setGender("m");
			break;
		case R.id.layout_gril:
			setGender("f");
			break;
		case R.id.tv_ensure:
			UserInfo info = new UserInfo();
			info.setUserIcon(userIcon);
			// Only the name is trimmed; the note is passed on exactly as typed.
			info.setUserName(userName.getText().toString().trim());
			info.setUserGender(gender);
			info.setUserNote(userNote.getText().toString());
			// With no listener the page just closes. Otherwise onRegister decides: returning false
			// keeps the page open with the form as filled.
			if (loginListener == null || loginListener.onRegister(info)) {
				finish();
			}
			break;
		}
	}
}
