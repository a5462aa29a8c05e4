/*
 * Lets a user change their password. onCreate reads the user id and any stored password from the
 * Intent, hides the old-password row when none was passed, and checks the new and confirmation
 * fields on each confirm click before calling updatePassword. That method posts the form on a
 * worker thread and hands a result code to a UI-thread Handler, which shows a toast and, on
 * success, finishes with RESULT_OK.
 */
package com.lanridex.main.update;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanridex.bean.IpConnection;
import com.lanridex.samworld.R;
import com.lanridex.util.BaseActivity;
import com.lanridex.util.GetPostUtil;
import com.lanridex.util.StringUtils;
import com.lanridex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity{
	
	/**输入原始密码*/
	private EditText usedPassword;
	/** 密码key值*/
	private String password;
	/** 修改新密码*/
	private EditText newPassword;
	
	/** 设定新密码*/
	private EditText affirmPassword;
	
	private Button btn_ok;
	
	/**
	 * Read from the Intent extras in initModule and sent, through Utils.encodeParam, as the userId
	 * form field.
	 */
	private String userId;
	
	/**
	 * Row holding the old-password field; hidden in onCreate when no stored password was passed
	 * in.
	 */
	private LinearLayout usedPasswordLayout;

	
	/**
	 * The <code>map</code> 友盟统计使用
	 */
	Map<String, String> map = new HashMap<String, String>();
	
	/* (non-Javadoc)
	 * @see com.lanridex.util.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initModule, whose findViewById lookups would otherwise
		// return null.
		this.setContentView(R.layout.password_update);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initModule();
		init();
		alabSetBarTitleText(getString(R.string.update_password));
		
		if(StringUtils.isEmpty(password)){
			usedPasswordLayout.setVisibility(View.GONE);
		}
		
		btn_ok.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click that Utils.isFastClick reports as too quick falls into the empty branch
				// and is ignored.
				if (Utils.isFastClick()) {
					
				}else{
					map.put("点击事件", "修改密码");
					if(StringUtils.isEmpty(password)){
						if(!StringUtils.isEmpty(usedPassword.getText())){
							Toast.makeText(UpdatePasswordActivity.this, getString(R.string.used_password), Toast.LENGTH_SHORT).show();
							return;
						}
							if(!usedPassword.getText().toString().equals(password)){
								Toast.makeText(UpdatePasswordActivity.this, getString(R.string.used_password_err), Toast.LENGTH_SHORT).show();
								return;
							}
							//将输入的密码赋于 变量password
							password = usedPassword.getText().toString();
					}
					//获取新密码
					String newPwd = newPassword.getText().toString();
					//获取确认密码
					String affirmPwd = affirmPassword.getText().toString();
					
					// Checks stop at the first failure and show one toast: empty new, invalid new,
					// empty confirmation, invalid confirmation, then mismatch, so the request is
					// sent only when both fields are equal and pass Utils.checkPassword.
					if(StringUtils.isEmpty(newPwd)){
						Toast.makeText(UpdatePasswordActivity.this, getString(R.string.login_pwd_null), Toast.LENGTH_SHORT).show();
					}else{
						
						if(!Utils.checkPassword(newPwd)){
							Toast.makeText(UpdatePasswordActivity.this, R.string.no_checked_password, Toast.LENGTH_SHORT).show();
						}else if(StringUtils.isEmpty(affirmPwd)){
							Toast.makeText(UpdatePasswordActivity.this, getString(R.string.used_affirmPassword_err), Toast.LENGTH_SHORT).show();
						}else if(!Utils.checkPassword(affirmPwd)){
							Toast.makeText(UpdatePasswordActivity.this, R.string.no_checked_password, Toast.LENGTH_SHORT).show();
						}else if(!newPwd.equals(affirmPwd)){
							Toast.makeText(UpdatePasswordActivity.this, getString(R.string.register_ypassword_err), Toast.LENGTH_SHORT).show();
						}else{
							updatePassword();
						}
					}
				}
			}
		});
		
		findViewById(R.id.gobreak).
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UpdatePasswordActivity.this.finish();
			}
		});
	}
	
	/**
	 *方法描述：初始化相关参数*/
	public void initModule(){
		// Runs after setContentView and expects the starting Intent to carry a bundle with the
		// password and userId keys, since getExtras() returns null otherwise.
		this.usedPassword = (EditText)findViewById(R.id.usedPassword);
		
		/** 获取intent的包传过来的值*/
		Bundle bundle = getIntent().getExtras();
		/** 密码key值*/
		password = bundle.getString("password");
		
		userId = bundle.getString("userId");
		
		/**新密码*/
		this.newPassword = (EditText) findViewById(R.id.newPassword);
		
		/**  实例化Button*/
		this.btn_ok = (Button) findViewById(R.id.btn_ok);
		
		/** 设定新密码*/
		this.affirmPassword = (EditText) findViewById(R.id.affirmPassword);
		
		/**输入旧密码*/
		this.usedPasswordLayout = (LinearLayout) findViewById(R.id.usedPasswordLayout);
	}
	
	/**
	 *方法描述： 修改密码请求服务器 */
	public void updatePassword(){
		
		/** 创建修改密码handle*/
		final Handler updatePasswordhandel = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Codes come from the worker thread in updatePassword: 1 for success, -2 for a
				// wrong old password, anything else for a generic failure.
				if (msg.what == 1) {
					Toast.makeText(UpdatePasswordActivity.this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
					Intent in=new Intent();
					// RESULT_OK with an empty Intent tells a caller that used
					// startActivityForResult that the change went through.
					setResult(RESULT_OK, in);
					finish();
				} else if(msg.what == -2){
					Toast.makeText(UpdatePasswordActivity.this, getString(R.string.used_password_err), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(UpdatePasswordActivity.this, getString(R.string.update_err), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// The network call runs off the UI thread; the Handler above was created on the calling UI
		// thread, so its handleMessage can show toasts and finish the activity.
		new Thread(){
			public void run(){
				Message message = new Message();
				/** 修改密码链接*/
				String url =  IpConnection.getUpdatePassword_external();
				// Joins the three encoded fields with &; the new password is read from the
				// confirmation field, which equals the new field because onClick checked that
				// before calling here.
				String params = "userId=" + Utils.encodeParam(userId) + "&oldPassword="
						+ Utils.encodeParam(usedPassword.getText().toString()) + "&newPassword="
						+ Utils.encodeParam(affirmPassword.getText().toString());
				/** 获取网络响应结果*/
				String result = GetPostUtil.doPost(url, params);
				try {
					
					JSONObject jsonObject = new JSONObject(result);
					// Server code 1 maps to 1, code 2011 to -2, and any other code to -1; for
					// example a reply {"code":2011} shows the wrong-old-password toast.
					if(jsonObject.getInt("code") == 1){
						message.what = 1;
					}else if(jsonObject.getInt("code") == 2011){
						message.what = -2;
					}else{
						message.what = -1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not JSON or lacks an integer code ends as -1, the generic
					// failure toast.
					message.what = -1;
				}
				
				Bundle data = new Bundle();
				message.setData(data);
				updatePasswordhandel.sendMessage(message);
			}
		}.start();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume(); // Always call the superclass method first
		
		// Paired with MobclickAgent.onPause below so the analytics agent records when this screen
		// is shown and left.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause(); // Always call the superclass method first

		
		MobclickAgent.onPause(this);
	}

}
