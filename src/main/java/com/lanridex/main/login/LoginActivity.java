/*
 * Provides a login screen with account and password login plus QQ, WeChat and Sina Weibo login.
 * The password path checks input, then login(name, pwd) runs logina on a worker thread and posts a
 * code to a local handler that toasts and finishes. The third-party path runs through LoginApi,
 * whose callback uses transverter to build a URL and a User. It posts that URL with
 * AsyncHttpClient and stores the returned userId. Both paths call echoData, which fetches the
 * profile and rewrites the vr_user table on the main thread. spotsDialog is the one progress
 * dialog they all share: it is shown before work, then dismissed by the result handlers and by
 * onResume.
 */
package com.lanridex.main.login;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.example.sharesdk.LoginApi;
import com.example.sharesdk.OnLoginListener;
import com.example.sharesdk.UserInfo;
import com.example.sportsdialogdemo.dialog.SpotsDialog;
import com.lanridex.bean.AppData;
import com.lanridex.bean.IpConnection;
import com.lanridex.bean.User;
import com.lanridex.main.register.RegisterMainActivity;
import com.lanridex.samworld.R;
import com.lanridex.util.BaseActivity;
import com.lanridex.util.StringUtils;
import com.lanridex.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	private EditText userName;
	private EditText password;
	private Button btnLogin;
	private Button shareQQ;
	private Button shareWechit;
	private Button shareWeibo;
	private Handler handler;
	/**
	 * Collects click labels; within this class it is only written to.
	 */
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * One dialog instance is reused by every login path.
	 */
	SpotsDialog spotsDialog = null;
	
	private InputMethodManager in;
	private Button btnRegister;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The keyboard stays hidden until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// ShareSDK is initialised here, before any LoginApi login can run.
		ShareSDK.initSDK(this);
		in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		userName = (EditText) findViewById(R.id.editUserName);
		password = (EditText) findViewById(R.id.editPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		shareQQ = (Button) findViewById(R.id.share_qq);
		shareWechit = (Button) findViewById(R.id.share_wechar);
		shareWeibo = (Button) findViewById(R.id.share_weibo);
		handler = new Handler(Looper.getMainLooper());
		TextView txtHeadTitle = (TextView) findViewById(R.id.txtHeadTitle);
		txtHeadTitle.setText(getString(R.string.user_login));
		btnRegister = (Button) findViewById(R.id.btnRegister);
		spotsDialog = new SpotsDialog(this, "正在登录...");
		
		
		
		findViewById(R.id.gobreak).setOnClickListener(gobreak);
		findViewById(R.id.gobreak1).setOnClickListener(gobreak);

	
		
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				map.put("用户登录", "点击事件"); 
				// Shown before the fast-click test, so the fast-click branch must dismiss it at
				// once.
				spotsDialog.show();
				if (Utils.isFastClick()) {
					spotsDialog.dismiss();
					return;
				} else {
					in.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					final String name = userName.getText().toString();
					final String pwd = password.getText().toString();
					// Checks run in order: network, then user name, then password. The first
					// failure dismisses the dialog and shows its own toast.
					if (!Utils.isNetworkAvailable(LoginActivity.this)) {
						spotsDialog.dismiss();
						Toast.makeText(LoginActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
					} else if (StringUtils.isEmpty(name)) {
						spotsDialog.dismiss();
						Toast.makeText(LoginActivity.this, R.string.login_uname_null, Toast.LENGTH_SHORT).show();
						
					} else if (StringUtils.isEmpty(pwd)) {
						spotsDialog.dismiss();
						Toast.makeText(LoginActivity.this, R.string.login_pwd_null, Toast.LENGTH_SHORT).show();
					} else {
						login(name, pwd);
					}
				}
			}
		});

		shareQQ.setOnClickListener(new View.OnClickListener() {
			// Unlike the password button, the fast-click test here comes before the dialog is
			// shown.
			public void onClick(View view) {
				if (Utils.isFastClick()) {
					return;
				} else {
					spotsDialog.show();
					map.put("第三方登录-QQ", "点击事件"); 
					if (!Utils.isNetworkAvailable(LoginActivity.this)) {
						spotsDialog.dismiss();
						Toast.makeText(LoginActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
					} else {
						login("QQ");
					}
				}
			}
		});

		shareWeibo.setOnClickListener(weibo);

		shareWechit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				map.put("第三方登录-微信", "点击事件"); 
				if (Utils.isFastClick()) {
					return;
				} else {
					if (!Utils.isNetworkAvailable(LoginActivity.this)) {
						Toast.makeText(LoginActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
					} else {
						// Shown only after the network check passes, so the no-connection branch
						// has no dialog to dismiss.
						spotsDialog.show();
						login("Wechat");
					}
				}
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				map.put("新用户", "点击事件"); 
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterMainActivity.class);
				startActivity(intent);
				
				// The login screen closes once registration opens.
				LoginActivity.this.finish();
				
				
			}
		});
		
		
	}

	
	@Override
	protected void onResume() {
		// Clears a dialog still showing when the activity returns to the foreground, for example
		// after a platform's own login screen.
		spotsDialog.dismiss();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("Login");
		super.onResume();
	}
	
	
	/**
	 * 启动第三方登录
	 */
	private void login(final String platformName) {
		LoginApi api = new LoginApi();
		// 设置登陆的平台后执行登陆的方法
		api.setPlatform(platformName);
		api.setOnLoginListener(new OnLoginListener() {
			// The server call needs network, so it runs on a new thread and this callback returns
			// immediately.
			public boolean onLogin(final String platform, final HashMap<String, Object> res) {
				final Handler handler = new Handler() {
					// Dismisses the dialog. Code 1 shows the success toast and finishes; code -1
					// shows msg.obj as toast text.
					public void handleMessage(Message msg) {
						spotsDialog.dismiss();
						if (msg.what == 1) {
							Toast.makeText(LoginActivity.this, R.string.msg_login_success, Toast.LENGTH_SHORT).show();
							finish();
						} else if (msg.what == -1) {
							Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						}
					}
				};
				new Thread() {
					public void run() {
						final Message msg = new Message();
						try {
							final Map<String, Object> loginInfo = transverter(platform, res);

							RequestParams params = new RequestParams();
							// Only userName goes in the body; the other values already sit in the
							// URL built by transverter.
							params.put("userName", res.get("userName"));

							String url = loginInfo.get("url").toString();
							AsyncHttpClient client = new AsyncHttpClient();
							client.post(url, params, new AsyncHttpResponseHandler() {

								public void onSuccess(int statusCode, String content) {
									Message msg = new Message();
									try {
										JSONObject result = new JSONObject(content);
										msg.what = 1;
										// The success branch of the handler never reads obj.
										msg.obj = loginInfo.get("url").toString();
										JSONObject content1 = result.getJSONObject("content");
										String userId = content1.getString("userId");
										AppData.setUserId(userId);
										MobclickAgent.onProfileSignIn(platformName,userId);
										// The User built by transverter takes the server's userId
										// as both its userId and its registerId.
										User user = (User) loginInfo.get("user");
										user.setUserId(userId);
										user.setRegisterId(userId);

										// Success is posted first, then echoData starts the
										// profile fetch on its own thread.
										handler.sendMessage(msg);
										echoData(userId);
									} catch (Exception e) {
										e.printStackTrace();
										e.printStackTrace();
										msg.what = -1;
										msg.obj = e;
										handler.sendMessage(msg);
									}
								}

								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									// Reuses the outer msg, and obj holds the Integer status, so a
									// 404 shows the toast text 404.
									msg.what = -1;
									msg.obj = statusCode;
									System.out.println(statusCode);
									handler.sendMessage(msg);
								}

							});
						} catch (Exception e) {
							// Covers failures in transverter, for example a missing res key whose
							// toString throws, and the exception's text becomes the toast.
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
							handler.sendMessage(msg);
						}
					}

				}.start();
				return false;
			}

			public boolean onRegister(UserInfo info) {
				return true;
			}
		});
		// Starts the platform login; the listener above receives its result.
		api.login(this);
	}

	/**
	 * 用户登录
	 */
	private void login(final String name, final String pwd) {
		spotsDialog.show();
		// Handles three codes: 1 means success and finishes; 2 means no user returned, which
		// clears the password field; -1 means an exception occurred.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				spotsDialog.dismiss();
				if (msg.what == 1) {
					Toast.makeText(LoginActivity.this, R.string.msg_login_success, Toast.LENGTH_SHORT).show();
					finish();
				} else if (msg.what == 2) {
					Log.i(name, msg.toString());
					password.setText("");
					Toast.makeText(LoginActivity.this, R.string.msg_login_err, Toast.LENGTH_SHORT).show();
				} else if (msg.what == -1) {
					Log.i("==============", msg.toString());
					Toast.makeText(LoginActivity.this, R.string.msg_login_exception, Toast.LENGTH_SHORT).show();
				}
				spotsDialog.dismiss();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// logina performs blocking HTTP, which is why it runs on this worker thread.
					User user = logina(name, pwd);
					if (user != null) {

						// The profile fetch starts before the result reaches the handler.
						echoData(user.getUserId());
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 第三方转换处理
	 */
	public HashMap<String, Object> transverter(String type, HashMap<String, Object> res) {
		// Builds the server URL and a User from the platform's data in res.
		HashMap<String, Object> loginInfo = new HashMap<String, Object>();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// 取出IMEI
		String DEVICE_ID = tm.getDeviceId();
		// 拼接url
		String strurl = IpConnection.getPostLoginInfo_external();
		User user = new User();
		// The three names checked here are exactly the ones the buttons pass: QQ, SinaWeibo and
		// Wechat.
		if ("QQ".equals(type)) {
			strurl += "?openFrom=QQ";
		}
		if ("SinaWeibo".equals(type)) {
			strurl += "?openFrom=weibo";
		}

		if ("Wechat".equals(type)) {
			strurl += "?openFrom=weixin";
		}
		// For QQ the result reads base?openFrom=QQ&openToken=…&imgPath=…&deviceKey=…&openKey=…,
		// each value URL-encoded.
		strurl += "&openToken=" + encodeParam(res.get("token"));

		strurl += "&imgPath=" + encodeParam(res.get("imgPath"));
		strurl += "&deviceKey=" + encodeParam(DEVICE_ID);
		strurl += "&openKey=" + encodeParam(res.get("userId"));
		// 获取到相应的信息
		user.setImgPath(res.get("imgPath").toString());

		user.setUserName(res.get("userName").toString());

		user.setUserGender(res.get("gender").toString());

		// 将url和user装到loginInfo
		loginInfo.put("url", strurl);
		loginInfo.put("user", user);

		return loginInfo;
	}

	/**
	 * 用户登录
	 */
	public static User logina(String name, String pwd) throws ParseException, IOException, JSONException {
		User user = null;
		HttpClient httpClient = new DefaultHttpClient();
		String strurl = IpConnection.getLogin_external();
		// Sends a form-encoded body; a name of a b is sent as registerId=a+b.
		String params = "registerId=" + encodeParam(name) + "&password=" + encodeParam(pwd) + "&deviceKey="
				+ encodeParam(IpConnection.getDEVICE_ID());
		// 提交方式，参数放在请求体中
		HttpPost request = new HttpPost(strurl);
		request.setEntity(new StringEntity(params, "UTF-8"));
		request.addHeader("Accept", "application/json");
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		HttpResponse httpResponse = httpClient.execute(request);

		String result = EntityUtils.toString(httpResponse.getEntity());
		// The connection shuts down only after EntityUtils has read the whole body.
		httpClient.getConnectionManager().shutdown();
		// 创建json对象
		JSONObject contentObj = new JSONObject(result);
		// 获取用户信息
		JSONObject info = contentObj.getJSONObject("content");
		// 判断返回值是否有用户信息
		if (!"{}".equals(info.toString())) {

			user = new User(info.getString("userId"), info.getString("userGender"), info.getString("loginDate"),
					info.getString("imgPath"), info.getString("registerId"), info.getString("userName"), info.getString("signature"));
			// mobclick统计
			MobclickAgent.onProfileSignIn(user.getUserId());
		}
		return user;

	}
	
	/**
	 * Encodes any value through String.valueOf, so null becomes the text null; Java always
	 * supports UTF-8, so the catch never runs in practice.
	 */
	private static String encodeParam(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 获取用户信息
	 */
	public void echoData(final String userId) {
		// echoData is called from worker threads, so this handler is bound to the main looper
		// explicitly.
		final Handler echoData = new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// 获取用户信息

					JSONObject info = (JSONObject) msg.obj;
					// 将用户信息保存到数据库中
					SQLiteDatabase db = openOrCreateDatabase("VR_db.db", Context.MODE_PRIVATE, null);
					// Dropping and recreating leaves the table holding only the current user's
					// single row.
					db.execSQL("DROP TABLE IF EXISTS vr_user");
					db.execSQL("CREATE TABLE vr_user (userId VARCHAR(120), userGender VARCHAR(20),imgPath VARCHAR(255),userName VARCHAR(80),signature VARCHAR(80))");
					try {

						// The stored userId comes from the parameter, while IpConnection gets the
						// userId inside info.
						db.execSQL("INSERT INTO vr_user VALUES (?, ?, ?,?,?)", new Object[] { userId, info.getString("userGender"), info.getString("imgPath"), info.getString("userName"),
								info.getString("signature") });

						IpConnection.setUserID(info.getString("userId"));

					} catch (SQLException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					db.close();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				JSONObject info;
				try {
					// 得到HttpClient对象
					HttpClient httpClient = new DefaultHttpClient();
					// The user id is appended directly to the base URL, without a parameter name.
					String strurl = IpConnection.getObtain_external() + userId;
					// 提交方式Get
					HttpGet request = new HttpGet(strurl);
					request.addHeader("Accept", "application/json");
					request.addHeader("Content-Type", "application/json");
					request.addHeader("charset", "UTF-8");
					// 向服务器端发送请求并获取响应数据
					HttpResponse httpResponse = httpClient.execute(request);
					// 解析json数据
					String result = EntityUtils.toString(httpResponse.getEntity());

					JSONObject contentObj = new JSONObject(result);
					// 获取用户信息
					info = contentObj.getJSONObject("content");

					msg.what = 1;
					msg.obj = info;

				} catch (Exception e) {
					// Failures send -1, which the handler ignores, so the local table stays
					// unchanged.
					msg.what = -1;
				}
				echoData.sendMessage(msg);
			}

		}.start();
	}
	
	
	/**定义返回键事件
	 */
	View.OnClickListener gobreak = new View.OnClickListener() {
		// Shared by the gobreak and gobreak1 views, and simply finishes the activity.
		@Override
		public void onClick(View arg0) {
			LoginActivity.this.finish();
		}
	};
	
	View.OnClickListener weibo = new View.OnClickListener() {
		public void onClick(View view) {
			map.put("第三方登录-微博", "点击事件"); 
			if (Utils.isFastClick()) {
				return;
			} else {
				if (!Utils.isNetworkAvailable(LoginActivity.this)) {
					Toast.makeText(LoginActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
				} else {
					spotsDialog.show();
					// SinaWeibo is the name transverter maps to openFrom=weibo.
					login("SinaWeibo");
				}
			}
		}
	};

	public void onPause() {
		super.onPause();
		// Matches the MobclickAgent.onResume call made in onResume.
		MobclickAgent.onPause(this);
	}

}
