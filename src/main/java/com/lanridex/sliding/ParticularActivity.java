/*
 * Shows one media item's detail page in a WebView and serves as the JavaScript bridge, registered
 * as "particular", that the page calls to play, comment, cache and share. onCreate opens the local
 * SQLite database, starts and binds DownloadService, fetches media details into the media field
 * and loads the page. When the page finishes loading, onPageFinished injects the stored user id
 * into the page's form. Page calls reach the @JavascriptInterface methods, and results go back to
 * the page as javascript: URLs that call samShow functions. Results from worker threads, the
 * download service and the share SDK come back through Handlers before the UI is touched.
 */
package com.lanridex.sliding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.example.sharesdk.ShareModel;
import com.example.sharesdk.SharePopupWindow;
import com.example.sportsdialogdemo.dialog.SpotsDialog;
import com.mob.tools.utils.UIHandler;
import com.lanridex.bean.IpConnection;
import com.lanridex.bean.Media;
import com.lanridex.bean.User;
import com.lanridex.downLoad.db.factory.Dao;
import com.lanridex.downLoad.service.DownloadService;
import com.lanridex.main.login.LoginActivity;
import com.lanridex.main.media.MediaActivity;
import com.lanridex.samworld.R;
import com.lanridex.util.FileDownloader;
import com.lanridex.util.StringUtils;
import com.lanridex.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticularActivity extends Activity implements
		PlatformActionListener, Handler.Callback, PopupWindow.OnDismissListener, ServiceConnection {
	/**
	 * Each page action overwrites the same click-event key, so the map only ever holds the most
	 * recent action.
	 */
	Map<String, String> map = new HashMap<String, String>();
	private WebView contentWebView = null;
	private TextView msgView = null;
	private TextView txtHeadTitle = null;

	/**
	 * Stays empty until mediaInfoHandler fills it, so a share made before the detail request
	 * finishes sends empty text and no image.
	 */
	private String text = "";
	private String imageurl = "";
	private String title = "三目世界，看不一样的世界!";
	/**
	 * title and url are fixed for every share; title is also the name passed to FileDownloader in
	 * downloadRun.
	 */
	private String url = "http://www.app.example/share.html";
	private String id;
	private EditText comment;
	/**
	 * Set by onkey from the edit box just before it calls sendReview, which posts this value.
	 */
	String commentContent = "";
	/**
	 * Opened in onCreate and closed in onDestroy; both onkey and onPageFinished read the vr_user
	 * table through it.
	 */
	SQLiteDatabase db = null;
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Filled from vr_user by onkey; sendReview refuses to post while this is null.
	 */
	private User user;
	/**
	 * Null until onServiceConnected runs, so createCache's download call depends on the binding
	 * having completed.
	 */
	private DownloadService service;
	private Media media;
	private Button shareButton;
	/**
	 * Together with ".mp4", this forms the file name key that the Dao lookups in caCheStateHandler
	 * use.
	 */
	private String headTitle;// 标题，用于数据库查询
	SpotsDialog spotsDialog;
    /**
     * Posted with a 3000 ms delay from onCreate; it only sends a message, so the Dao check runs
     * inside caCheStateHandler.
     */
    private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {

                caCheStateHandler.sendEmptyMessage(1);

            }
        };

	/**
	 * Reports the cache state to the page, checking in order: a finished download sends 2, an
	 * unfinished one sends 3, otherwise 1. A title found in both lists therefore reports 2. The
	 * message contents are ignored.
	 */
	Handler caCheStateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
            Dao dao = Dao.getInstance(ParticularActivity.this);
            if (dao.isOverExist(headTitle + ".mp4")){
                contentWebView.loadUrl("javascript:samShow.isCache(2)");
            }else if(dao.isDownLoadExist(headTitle + ".mp4")){
               contentWebView.loadUrl("javascript:samShow.isCache(3)");
            }else{
                contentWebView.loadUrl("javascript:samShow.isCache(1)");
            }

            dao.getOverList();
		};

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Created if absent. It must be open before the page loads because onPageFinished queries
		// it.
		db = this.openOrCreateDatabase("VR_db.db",
				Context.MODE_PRIVATE, null);
		this.setContentView(R.layout.particular);
		Intent intentRe = new Intent(ParticularActivity.this,
				DownloadService.class);
		// Started so the service can outlive this binding, and bound so onServiceConnected can
		// hand back the service instance.
		this.startService(intentRe);
		bindService(intentRe, this, Context.BIND_AUTO_CREATE);
		MobclickAgent.onEvent(this, "PlayCilck");
		// 初始化分享
		ShareSDK.initSDK(getApplicationContext());

		txtHeadTitle = (TextView) findViewById(R.id.txtHeadTitle);
		contentWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings1 = contentWebView.getSettings();  
		// No cache, so the detail page is fetched fresh from the network each time.
		webSettings1.setCacheMode(WebSettings.LOAD_NO_CACHE);  
		comment = (EditText) findViewById(R.id.comment);

		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		Intent intent = getIntent();
		// A missing extra is null and is concatenated as the text "null" into both the page URL
		// and the detail request URL.
		id = intent.getStringExtra("id");
		headTitle = intent.getStringExtra("title");

		txtHeadTitle.setText(headTitle);
		// Asynchronous; share text and image stay empty until the response reaches
		// mediaInfoHandler.
		mediaInfo(id);
		comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard whenever the comment box loses focus.
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
				}
			}
		});

		WebSettings settings = contentWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		contentWebView.setWebViewClient(webviewClient);

		contentWebView.loadUrl(IpConnection.getParticular_external() + id);

		// Exposes this activity's annotated methods to page scripts as window.particular.
		contentWebView.addJavascriptInterface(this, "particular");

		findViewById(R.id.gobreak).setOnClickListener(gobreak);
		findViewById(R.id.gobreak1).setOnClickListener(gobreak);
		comment.setOnKeyListener(onkey);
       caCheStateHandler.postDelayed(mRunnable, 3000);
	}

	// 获取媒体详情
	private void mediaInfo(String id) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(IpConnection.getMedia_detail_external() + id + "/"
				+ IpConnection.getUserID(), null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] arg1,
							String str) {

						try {
							JSONObject obj = new JSONObject(str)
									.getJSONObject("content");
							if (media == null) {
								media = new Media();
							}
							media.setCategoryType(obj.getString("categoryType"));
							media.setKeywordList(obj.getString("keywordList"));
							media.setMediaDesc(obj.getString("mediaDesc"));
							media.setMediaIntroduction(obj
									.getString("mediaIntroduction"));
							media.setMemoryPath(obj.getString("memoryPath"));
							media.setStoragePath(obj.getString("storagePath"));
							media.setTitle(obj.getString("mediaName"));

							// Passes the filled Media to mediaInfoHandler, which derives the share
							// fields.
							Message msg = new Message();
							msg.obj = media;
							mediaInfoHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}
				});
	}

	/**
	 * Builds the share text as "#title# introduction"; for example, title "Sea" and introduction
	 * "Dive" give "#Sea# Dive". The image URL comes from storagePath.
	 */
	Handler mediaInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			media = (Media) msg.obj;
			text = "#" + media.getTitle() + "# "
					+ media.getMediaIntroduction();
			imageurl = media.getStoragePath();

		}

	};



	@JavascriptInterface
	public void goPlay() {
		// Does nothing until the detail request has filled media, or when Utils.isFastClick
		// reports a repeated tap.
		if (media != null && !Utils.isFastClick()) {

			String userId = IpConnection.getUserID();

			Intent intent = new Intent();
			intent.setClass(ParticularActivity.this, MediaActivity.class);
			intent.putExtra("path", media.getMemoryPath());
			intent.putExtra("source", "external");
			// 记录播放记录
			RequestParams param = new RequestParams();
			param.put("userId", userId);
			param.put("mediaId", id);
			// The recorded view time is always "01:00". The POST is not awaited, so playback
			// starts regardless of its outcome.
			param.put("viewTime", "01:00");

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(IpConnection.getPlay_history_external(), param,new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					System.out.println(content);

				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {

				}
			});

			// MediaActivity receives memoryPath as "path" and "external" as "source".
			startActivity(intent);// 执行跳转

		}

	}

	private String loadPath = "";
	Runnable downloadRun = new Runnable() {

		@Override
		public void run() {
			// Does nothing while loadPath holds its initial empty value; otherwise it downloads
			// into lanridex/media under external storage.
			if (!loadPath.equals("")) {
				File savDir = new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/lanridex/media/");
				FileDownloader fileDownloader = new FileDownloader(
						getApplicationContext(), loadPath, savDir, 5, title);
				try {
					fileDownloader.download(null);
				} catch (Exception e) {
					e.printStackTrace();
					System.err.println("创建加载任务时失败");
				}
			}
		}
	};

	// 发送评论
	@JavascriptInterface
	public void sendReview() {
		try {
			// The user object only exists after onkey has read vr_user, so a call straight from
			// the page before any Enter press shows the login toast.
			if (user == null) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				return;
			}

			map.put("点击事件", "内容评论");

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("mediaId", id);
			params.add("userId", user.getUserId());
			params.add("reviewContent", commentContent);

			client.post(IpConnection.getReview_external(), params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] arg1,
								String str) {
							try {
								JSONObject obj = new JSONObject(str);

								// The timestamp is taken on the device when the response arrives,
								// at minute precision per sDateFormat.
								String time = sDateFormat.format(new Date());
								JSONObject content = obj
										.getJSONObject("content");
								content.put("now", time);
								content.put("userName", user.getUserName());
								content.put("imgPath", user.getImgPath());

								// The JSONObject's string form is inserted directly as a
								// JavaScript object literal argument to samShow.succAdd.
								contentWebView.loadUrl("javascript:samShow.succAdd("
										+ content + ")");

								comment.setText("");

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] arg1,
								byte[] arg2, Throwable arg3) {

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 评论框监听请求
	View.OnKeyListener onkey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning true consumes the Enter press; every rejected path returns false.
			boolean flag = false;
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if (!Utils.isNetworkAvailable(ParticularActivity.this)) {
					Toast.makeText(ParticularActivity.this, R.string.net_err,
							Toast.LENGTH_SHORT).show();
				} else {
					EditText edit = (EditText) v;
					commentContent = edit.getText().toString();
					// Requires at least 7 characters; for example, "hello" (5) shows the length
					// error and nothing is sent.
					if (comment.length() >= 7) {
						Cursor c = db.rawQuery("SELECT * FROM  vr_user", null);
						if(user==null){
							user=new User();
						}
						// Each row overwrites the previous values, so the last row in vr_user
						// wins. An empty table leaves the user fields unset, which then trips the
						// empty-id check.
						while (c.moveToNext()) {
							user.setUserId(c.getString(c
									.getColumnIndex("userId")));
							user.setUserName(c.getString(c
									.getColumnIndex("userName")));
							user.setImgPath(c.getString(c
									.getColumnIndex("imgPath")));
						}
						c.close();
						if (StringUtils.isEmpty(user.getUserId())) {
							Toast.makeText(ParticularActivity.this,"请先登录",
									Toast.LENGTH_SHORT).show();
							return flag;
						}

						sendReview();
						flag = true;

					} else {
						Toast.makeText(
								ParticularActivity.this,
								getString(R.string.send_langth_err),
								Toast.LENGTH_SHORT).show();
					}

				}

			}
			return flag;
		}
	};
	/**
	 * Passed to service.download. It dismisses spotsDialog first, which relies on newCache having
	 * created that dialog. A what of 1 marks the page as downloading (state 3); a what of 2 shows
	 * an initialisation failure toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message mes) {
			super.handleMessage(mes);
			spotsDialog.dismiss();

			if (mes.what == 1) {
				contentWebView.loadUrl("javascript:samShow.isCache(3)");
			} else if (mes.what == 2) {

				Toast.makeText(ParticularActivity.this,
						"初始化失败,请重试", Toast.LENGTH_SHORT).show();

			}
		}
	};
	@JavascriptInterface
	public void createCache(final String id) {

		map.put("点击事件", "内容缓存");

		final Handler newCache = new Handler() {

			public void handleMessage(Message msg) {

				// A what of 1 carries the media JSON in obj; a what of -1 means the fetch failed.
				if (msg.what == 1) {
					MobclickAgent.onEvent(ParticularActivity.this, "CacheCilck");
					Toast.makeText(ParticularActivity.this,
							getString(R.string.new_cache), Toast.LENGTH_SHORT)
							.show();
					try {

						JSONObject obj = (JSONObject) msg.obj;

						spotsDialog = new SpotsDialog(
								ParticularActivity.this, "正在添加下载任务...");

						spotsDialog.show();

						// A missing key or a service that is not yet bound throws into the catch
						// below, which shows the error toast and returns before the second success
						// toast.
						service.download(obj.get("memoryPath").toString(), obj
								.get("mediaName").toString(), obj
								.get("storagePath").toString(), obj
								.get("mediaDesc").toString(), handler);

					} catch (Exception e) {
						Toast.makeText(ParticularActivity.this,
								getString(R.string.new_cache_err),
								Toast.LENGTH_SHORT).show();

						e.printStackTrace();
						return;
					}
					Toast.makeText(ParticularActivity.this,
							getString(R.string.new_cache), Toast.LENGTH_SHORT)
							.show();

				} else if (msg.what == -1) {
					Toast.makeText(ParticularActivity.this,
							getString(R.string.new_cache_err),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		if (!Utils.isWifi(ParticularActivity.this)) {

			Dialog dialog = new AlertDialog.Builder(ParticularActivity.this)
					.setTitle("网络连接提醒")
					.setMessage("当前网络无wi-fi，继续下载可能会被运营商收取流量费用。")
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {

								}
							})
					.setNegativeButton("继续下载",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {

									new Thread() {
										public void run() {
											Message msg = new Message();
											try {
												HttpClient mClient = new DefaultHttpClient();
												// Same request as in the Wi-Fi branch below: base +
												// id + "/" + user id, whose "content" object becomes
												// msg.obj.
												String url = IpConnection
														.getMedia_external()
														+ id
														+ "/"
														+ IpConnection
																.getUserID();
												HttpGet mGet = new HttpGet(url);
												mGet.setHeader("Range",
														"bytes=");
												mGet.addHeader("Accept",
														"application/json");
												mGet.addHeader("Content-Type",
														"application/json");
												HttpResponse response = mClient
														.execute(mGet);
												String resultStr = EntityUtils
														.toString(response
																.getEntity());
												JSONObject obj = new JSONObject(
														resultStr)
														.getJSONObject("content");

												msg.obj = obj;
												msg.what = 1;
											} catch (Exception e) {
												e.printStackTrace();
												msg.what = -1;
											}

											newCache.sendMessage(msg);
										}
									}.start();
								}
							}).create();

			dialog.show();

		} else {

			// On Wi-Fi the fetch starts at once, without a prompt.
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						HttpClient mClient = new DefaultHttpClient();
						String url = IpConnection.getMedia_external() + id
								+ "/" + IpConnection.getUserID();
						HttpGet mGet = new HttpGet(url);
						mGet.setHeader("Range", "bytes=");
						mGet.addHeader("Accept", "application/json");
						mGet.addHeader("Content-Type", "application/json");
						HttpResponse response = mClient.execute(mGet);
						String resultStr = EntityUtils.toString(response
								.getEntity());
						JSONObject obj = new JSONObject(resultStr)
								.getJSONObject("content");

						msg.obj = obj;
						msg.what = 1;
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception, whether network or JSON, is reported as -1, so newCache
						// always receives exactly one message.
						msg.what = -1;
					}

					newCache.sendMessage(msg);
				}

			}.start();
		}
	}

	/**
	 * Attached to both back buttons; either one closes the page.
	 */
	View.OnClickListener gobreak = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ParticularActivity.this.finish();
		}
	};

	WebViewClient webviewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Takes the userId from the last vr_user row. If there is none, it falls back to
			// IpConnection's id; otherwise it stores the row's id into IpConnection so later
			// requests use it.
			Cursor c = db.rawQuery("SELECT * FROM  vr_user", null);
			String userId = "";
			while (c.moveToNext()) {
				userId = c.getString(c.getColumnIndex("userId"));
			}
			c.close();
			if(userId.equals("")){
				userId=IpConnection.getUserID();
			}else {
				IpConnection.setUserID(userId);
			}
			// Builds a script element whose text defines myFunction, which fills the uname, uid
			// and u-headimg fields. The element is appended to head first, and only then is
			// myFunction called, so the definition exists before the call.
			String str = "var script = document.createElement('script');";
			str += "script.type = 'text/javascript';";
			str += "script.text = \"function myFunction() {";
			// 设置昵称
			str += "var field = document.getElementsByName('uname')[0];";
			str += "field.value= '圣诞节';";

			// 设置用户ID
			str += "var field1 = document.getElementsByName('uid')[0];";
			// userId is placed inside single quotes within the double-quoted script text.
			str += "field1.value = '" + userId + "';";
			// 设置头像路径
			str += "var field2 = document.getElementsByName('u-headimg')[0];";
			str += "field2.value = 'http://203.0.113.10/img/head.png';";

			str += "}\";";
			str += "document.getElementsByTagName('head')[0].appendChild(script);";
			contentWebView.loadUrl("javascript:" + str);
			contentWebView.loadUrl("javascript:myFunction()");
			super.onPageFinished(view, url);
		}
	};

	@JavascriptInterface
	public void gosamLogin() {
		// After login, the user is re-read from vr_user on the next Enter press in the comment
		// box.
		Intent intent = new Intent(ParticularActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes a share popup that is still open when the user returns, for example from a share
		// target app.
		if (share != null) {
			share.dismiss();
		}
		// Passing the current time as the cutoff deletes every cache file last modified before
		// now.
		clearCacheFolder(getCacheDir(),System.currentTimeMillis());
		MobclickAgent.onPageStart("详细页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the share SDK, unbinds the download service and closes the database that onkey and
		// onPageFinished read.
		super.onDestroy();
		ShareSDK.stopSDK(this);
		unbindService(this);
		db.close();
	}
	private SharePopupWindow share;

	// 点击分享响应
	@JavascriptInterface
	public void getParticular(String id) {
		// The id parameter is not read; the share content comes from the fields filled by
		// mediaInfoHandler.
		map.put("点击事件", "内容分享");
        MobclickAgent.onEvent(ParticularActivity.this, "ShareCilck");

		// Page calls arrive on the WebView's background bridge thread, so the popup is built and
		// shown on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				share = new SharePopupWindow(ParticularActivity.this);
				// 监听事件
				share.setPlatformActionListener(ParticularActivity.this);
				// 初始化
				ShareModel model = new ShareModel();
				model.setImageUrl(imageurl);
				model.setText(text);
				model.setTitle(title);
				model.setUrl(url);

				share.initShareParams(model);
				share.showShareWindow();
				share.showAtLocation(findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

		/**
		 * 递归清空文件缓存夹
		 *
		 * @param dir
		 *            文件夹
		 * @param numDays
		 *            修改日期
		 * @return 删除的文件数
		 */
		private int clearCacheFolder(File dir, long numDays) {
			int deletedFiles = 0;
			if (dir!= null && dir.isDirectory()) {
				try {
					for (File child:dir.listFiles()) {
						if (child.isDirectory()) {
							deletedFiles += clearCacheFolder(child, numDays);
						}
						if (child.lastModified() < numDays) {
							if (child.delete()) {
								deletedFiles++;
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			return deletedFiles;
		}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// A what of 0 makes handleMessage just dismiss the popup.
		Message msg = new Message();
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// what stays 0, so on success handleMessage only dismisses the popup; arg1, arg2 and obj
		// are not read.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Message msg = new Message();
		// A what of 1 is the only case in which handleMessage shows the share-failed toast.
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * UIHandler delivers the share callbacks here. Every outcome dismisses the popup, and false is
	 * returned in all cases.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			Toast.makeText(ParticularActivity.this, "分享失败", Toast.LENGTH_SHORT)
					.show();
		}
		if (share != null) {
			share.dismiss();
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("详细页面");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder is cast to DownloadService.MyBinder; from then on createCache can call
		// service.download.
		service = ((DownloadService.MyBinder) binder).getService();

	}

	/**
	 * Leaves service as it is, so after a disconnect it still points to the old instance.
	 */
	@Override
	public void onServiceDisconnected(ComponentName arg0) {

	}

}
