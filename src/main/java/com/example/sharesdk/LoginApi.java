/*
 * Runs a third-party login through ShareSDK. login initialises the SDK and looks up the platform
 * named by setPlatform. If that platform already holds a valid authorization, login removes the
 * account and calls itself again; otherwise it requests user info with a callback listener. The
 * callbacks post Messages to a Handler on the main looper, so handleMessage runs on the UI thread.
 * handleMessage acts only on completion: it hands the platform name and result map to
 * OnLoginListener and, if that returns true, opens RegisterPage.
 */
package com.example.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 统一的登录授权基类，进行统一的登录授权，
 * 当执行完授权后会进调用程序员设置的OnLoginListener处理
 *
 */
public class LoginApi implements Handler.Callback {

	/**
	 * Cancel and error messages are posted, but handleMessage has a case only for
	 * MSG_AUTH_COMPLETE.
	 */
	private static final int MSG_AUTH_CANCEL = 1;
	private static final int MSG_AUTH_ERROR = 2;
	private static final int MSG_AUTH_COMPLETE = 3;

	private String platform;
	private Context context;
	private OnLoginListener loginListener;
	private Handler handler = new Handler(Looper.getMainLooper(), this);
	
	/**
	 * 设置要使用登录授权的平台
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	
	/**
	 * 登录成功后回调监听器
	 */
	public void setOnLoginListener(OnLoginListener login) {
		loginListener = login;
	}
	
	public void login(Context context) {
		// The application context is stored, which is why the Intent built in handleMessage adds
		// FLAG_ACTIVITY_NEW_TASK.
		this.context = context.getApplicationContext();
		if (platform != null) {
			ShareSDK.initSDK(context);
			Platform plat = ShareSDK.getPlatform(platform);
			// An unset platform name, or one ShareSDK cannot resolve, makes login return without
			// any callback.
			if (plat != null) {
				
				// 判断指定平台是否已经完成授权
				if(plat.isAuthValid()) {
					//再次登录时，去掉平台通过用户资料上的授权
					plat.removeAccount(true);
					// 再重新授权并获取用户资料
					login(context);
				} else {
					boolean silent = false;
					plat.SSOSetting(silent);
					plat.setPlatformActionListener(new PlatformActionListener() {
					
						public void onError(Platform plat, int action, Throwable t) {
							// Only user-info failures are forwarded; every error's stack trace is
							// printed regardless.
							if (action == Platform.ACTION_USER_INFOR) {
								Message msg = new Message();
								msg.what = MSG_AUTH_ERROR;
								msg.arg2 = action;
								msg.obj = t;
								handler.sendMessage(msg);
							}
							t.printStackTrace();
						}
					
						public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
							if (action == Platform.ACTION_USER_INFOR) {
								Message msg = new Message();
								msg.what = MSG_AUTH_COMPLETE;
								msg.arg2 = action;
								
								PlatformDb platDB = plat.getDb();
								String token = platDB.getToken();
								String userId = platDB.getUserId();
								String  userName = platDB.getUserName();
								String imgPath = platDB.getUserIcon();
								String userGender = platDB.getUserGender();
								
								// Only the exact string "m" maps to 男; any other value, null
								// included, maps to 女.
								if ("m".equals(userGender)) {
									res.put("gender", "男");
								} else {
									res.put("gender", "女");
								}
								
								// The extra keys go into the SDK's own result map, so the listener
								// receives the original entries plus these five.
								res.put("token", token);
								res.put("userId", userId);
								res.put("userName", userName);
								res.put("imgPath", imgPath);
								// Packs the name and map as a two-element array, which
								// handleMessage unpacks in the same order.
								msg.obj = new Object[] {plat.getName(), res};
								handler.sendMessage(msg);
							}
						}
					
						public void onCancel(Platform plat, int action) {
							if (action == Platform.ACTION_USER_INFOR) {
								Message msg = new Message();
								msg.what = MSG_AUTH_CANCEL;
								msg.arg2 = action;
								msg.obj = plat;
								handler.sendMessage(msg);
							}
						}
					});		
					// Starts the request; results arrive only through the listener set above.
					plat.showUser(null);
				}
				
			}
		}
	}
	
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case MSG_AUTH_COMPLETE: {
				Object[] objs = (Object[]) msg.obj;
				String plat = (String) objs[0];
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
				// A true return opens RegisterPage, whose listener and platform are set through
				// static setters before the activity starts.
				if (loginListener != null && loginListener.onLogin(plat, res)) {
					RegisterPage.setOnLoginListener(loginListener);
					RegisterPage.setPlatform(plat);
					Intent i = new Intent(context, RegisterPage.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			} break;
		}
		// Always false.
		return false;
	}

}
