/*
 * Shows one game's detail page in a WebView and lets the page's script call back into the activity
 * through the "particular" bridge to comment, share, download and open login. onCreate reads the
 * game id and title from the launching Intent, loads the page, and separately fetches the game's
 * JSON info. gameInfoHandler turns that info into the share text and image URL. After each page
 * load, the user id from the local vr_user table is written into the page's hidden fields by
 * injected script. Pressing Enter in the comment box loads the user from the same table and posts
 * the review, and the server reply is handed back to the page through a JavaScript call. Share
 * outcomes from the popup pass through UIHandler back to handleMessage with this activity as the
 * Handler.Callback.
 */
package com.lanridex.sliding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.lanridex.bean.Game;
import com.lanridex.bean.IpConnection;
import com.lanridex.bean.User;
import com.lanridex.downLoad.service.DownloadService;
import com.lanridex.main.login.LoginActivity;
import com.lanridex.samworld.R;
import com.lanridex.util.StringUtils;
import com.lanridex.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity  implements PlatformActionListener,Handler.Callback,PopupWindow.OnDismissListener{
	/**
	 * Click label stored under one fixed key; sendReview and gameShare each overwrite it.
	 */
	Map<String,String> map = new HashMap<String, String>();
	SpotsDialog spotsDialog;
	/**
	 * 游戏详细内容WebView
	 */
	private WebView contentWebView = null;
	
	private TextView msgView = null;
	
	private TextView txtHeadTitle = null;
	
	private Button shareButton;
	
	/**
	 * Share popup, created anew on each gameShare call; onResume and handleMessage dismiss it when
	 * it is non-null.
	 */
	private SharePopupWindow share;
	private String headTitle;
	/**
	 * Game key from the Intent's "id" extra, used in the info and page URLs and as gameKey in the
	 * review and count posts.
	 */
	private String id;
	/**
	 * Filled by mediaInfo's response, then replaced by the Message object in gameInfoHandler.
	 */
	private Game game;
	private DownloadService service;
	
	/**
	 * Share text and image URL stay empty until gameInfoHandler has run, so a share opened before
	 * the info arrives sends empty values.
	 */
	private String text = "";
	private String imageurl = "";
	private String title = "三目世界，看不一样的世界!";
	
	
	/**
	 * Fixed share link, the same for every game.
	 */
	private String url = "http://www.demo-portal.example/share.html";
	/**
	 * Text captured from the comment box when Enter is pressed; sendReview posts this value.
	 */
	String commentContent = "";
	private EditText comment;
	
	/**
	 * Null until Enter is pressed in the comment box, where it is created and filled from vr_user;
	 * sendReview refuses to post while it is null.
	 */
	private User user;
	
	/**
	 * 数据库实例
	 */
	SQLiteDatabase db=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Must come before setContentView; requesting a window feature after content is set
	    // throws.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    // Same file name HistoryActivity opens, so both read the same vr_user table.
	    db = openOrCreateDatabase("VR_db.db", Context.MODE_PRIVATE, null); // 打开(创建)数据库
	    
		setContentView(R.layout.particular);
		
		MobclickAgent.onEvent(this, "PlayCilck");//游戏点击
		// Initialised before any share popup can be built; stopped again in onDestroy.
		ShareSDK.initSDK(this.getApplicationContext());
		txtHeadTitle = (TextView) findViewById(R.id.txtHeadTitle);
		contentWebView = (WebView) findViewById(R.id.webview);
		contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		comment = (EditText) findViewById(R.id.comment);
		
		contentWebView.getSettings().setJavaScriptEnabled(true);
		Intent intent = getIntent();
		// Either extra is null if the caller omits it; GameFragment appends "" to both, so a null
		// id arrives as the string "null".
		id = intent.getStringExtra("id");
		headTitle = intent.getStringExtra("title");
		
		txtHeadTitle.setText(headTitle);
		// Runs in parallel with the page load below; its result only feeds the share fields.
		mediaInfo(id);//加载游戏详情
		
		comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard whenever the comment box loses focus.
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
				}
				
			}
		});
		
		WebSettings settings = contentWebView.getSettings();
		settings.setJavaScriptEnabled(true);
	    // Set before loadUrl so the first page already gets the link handling and the finish hook.
	    contentWebView.setWebViewClient(webviewClient);
		
		// Page address is the show base plus the id, e.g. id "42" gives base + "42".
		contentWebView.loadUrl(IpConnection.getGame_show_external()+id);
		// Exposes the @JavascriptInterface methods of this activity to page script as
		// window.particular.
		contentWebView.addJavascriptInterface(this, "particular");
		
		// Both back controls simply finish the activity.
		findViewById(R.id.gobreak).setOnClickListener(gobreak);
		findViewById(R.id.gobreak1).setOnClickListener(gobreak);
		
		comment.setOnKeyListener(onkey);
	}
	/**获取游戏信息*/
	private void mediaInfo(String id){
		// Requests info base + id + "/" + user id, e.g. id "42" and user "7" give base + "42/7". A
		// failed request is ignored, leaving the share fields empty.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(IpConnection.getGame_info_external()+id+"/"+IpConnection.getUserID(), null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// The response must hold a "content" object with the five fields read below; a
					// missing one throws JSONException, which is printed and no message is sent.
					jsonObject = jsonObject.getJSONObject("content");
					
					// Reuses an existing Game object if one is already set.
					if(game == null){
						game = new Game();
					}
					
					game.setGameName(jsonObject.getString("gameName"));
					game.setGameIntro(jsonObject.getString("gameIntro"));
					game.setGameKey(jsonObject.getString("gameKey"));
					game.setMemoryPath(jsonObject.getString("memoryPath"));
					game.setListImgPath(jsonObject.getString("listImgPath"));
					
					// Handed to gameInfoHandler, which assigns game and derives the share text.
					Message message = new Message();
					message.obj = game;
					
					gameInfoHandler.sendMessage(message);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}
	/**
	 * Called from page script and from the Enter handler. It returns with a login toast while user
	 * is null; otherwise it posts gameKey, userId and commentContent, and on success passes the
	 * returned object to the page and clears the comment box.
	 */
	@JavascriptInterface
	@SuppressWarnings("unused")
	public void sendReview(){
		try {
			if (user == null) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				return;
			}
			map.put("点击事件", "内容评论");
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("gameKey",id );
			// The user id comes from IpConnection, which onPageFinished updates from vr_user, not
			// from the user object.
			params.add("userId", IpConnection.getUserID());
			params.add("reviewContent", commentContent);
			
			client.post(IpConnection.getGame_review_add_external(),params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						//发送成功
						SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm");      
						// 24-hour minute-precision timestamp, e.g. 14:05 rather than 2:05, added
						// to the reply as "now".
						String date    =    sDateFormat.format(new    Date());
						
						jsonObject = jsonObject.getJSONObject("content");
						jsonObject.put("now", date);
						jsonObject.put("userName", user.getUserName());
						jsonObject.put("imgPath", user.getImgPath());	
						// The object's JSON text is spliced in as a literal argument, e.g.
						// gameShow.succAdd({"now":"…","userName":"…",…}).
						contentWebView.loadUrl("javascript:gameShow.succAdd("+jsonObject+")");
					
						comment.setText("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//网页加载完成后执行的JS脚本
	WebViewClient webviewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(Utils.isSameHost(url, IpConnection.getGame_show_external())){
				// Returning false lets the WebView load the same-host link itself.
				return false;
			}
			try {
				// If no app can open the link, the exception is printed and the link is still
				// consumed by returning true.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			Cursor cursor=db.rawQuery("SELECT * FROM  vr_user",null);
			String userid="";
			// Every row overwrites userid, so the last row of vr_user wins; an empty table leaves
			// "".
			while(cursor.moveToNext()){
				userid=cursor.getString(cursor.getColumnIndex("userId"));
			}
			cursor.close();
			// With no stored id, IpConnection's current id is used; a stored id replaces
			// IpConnection's, so later requests send it too.
			if(userid.equals("")){
				userid = IpConnection.getUserID();
			}else{
				IpConnection.setUserID(userid);
			}
			// Builds a script element whose text defines myFunction; that source sits in a
			// double-quoted string, so the values inside it use single quotes.
			String jsStr = "var script = document.createElement('script');"
					+ "script.type = 'text/javascript';"
					+ "script.text = \"function myFunction() {";
			//用户名
			jsStr += "var field = document.getElementsByName('uname')[0];";
			jsStr += "field.value= '圣诞节';";
			//用户ID
			jsStr += "var field1 = document.getElementsByName('uid')[0];";
			jsStr +="field1.value = '"+userid+"';";
			//用户头像
			jsStr += "var field2 = document.getElementsByName('u-headimg')[0];";
			jsStr +="field2.value = 'http://203.0.113.10/img/head.png';";
			
			jsStr +="}\";";
			jsStr +="document.getElementsByTagName('head')[0].appendChild(script);";
			// Order matters: the first call appends the script that defines myFunction, and the
			// second calls it, which would fail before the definition exists.
			contentWebView.loadUrl("javascript:" + jsStr);
			contentWebView.loadUrl("javascript:myFunction()");
		
			super.onPageFinished(view, url);
		}
	};
	/**
	 * Share content comes from the fields filled by gameInfoHandler. The popup is built in
	 * runOnUiThread because bridge calls arrive off the UI thread.
	 */
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	@SuppressWarnings("unused")
	public void gameShare(String id){
		map.put("点击事件", "内容分享");
		MobclickAgent.onEvent(this, "ShareCilck");//分享点击
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				share = new SharePopupWindow(GameActivity.this);
				share.setPlatformActionListener(GameActivity.this);
				ShareModel model = new ShareModel();
				
				model.setImageUrl(imageurl);
				model.setText(text);
				model.setTitle(title);
				model.setUrl(url);
				
				share.initShareParams(model);
				share.showShareWindow();
				// Anchored at the bottom centre of the root view R.id.main.
				share.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
	}
	
	private String loadPath = "";
	
	/**
	 * Ignored when Utils.isFastClick reports a repeat tap. It posts the game key, user id and
	 * device key to the count endpoint and opens url in an external viewer only when that post
	 * succeeds; on failure nothing opens.
	 */
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	@SuppressWarnings("unused")
	public void gameLoad(final String url){
		if(!Utils.isFastClick()){
			try {
				
				RequestParams params = new RequestParams();
				params.add("gameKey",id);
				params.add("userId",IpConnection.getUserID());
				params.add("deviceKey",IpConnection.getDEVICE_ID());

				AsyncHttpClient client=new AsyncHttpClient();
				client.post(IpConnection.getGame_count_external(), params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,String content) {
						Uri uri = Uri.parse(url);  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(it);  
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
					}
				});
			} catch (Exception e) {
				// Only the exception message is printed; no viewer is opened.
				System.out.println(e.getMessage());
			}
		}
	}
	
	/**
	 * Created with the activity on the main thread, so messages are handled there. For gameName
	 * "Maze" and intro "Find the exit", text becomes "#Maze# Find the exit".
	 */
	Handler gameInfoHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			game = (Game)msg.obj;
			//内容
			text = "#"+game.getGameName()+"# "+game.getGameIntro();
			//图片
			imageurl = game.getListImgPath();
		};
	};
	
	
	View.OnClickListener gobreak = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	/**
	 * Dismisses a share popup still showing when the activity returns; the page-start and resume
	 * calls pair with those in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(share != null){
			share.dismiss();
		}
		MobclickAgent.onPageStart("游戏详情页面"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}

	/**
	 * Releases what onCreate acquired; the database is not usable after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		db.close();
	}

	/**
	 * what stays 0, so handleMessage only dismisses the popup without a toast.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * what defaults to 0 and handleMessage reads only what, so a completed share also just
	 * dismisses the popup.
	 */
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * what = 1 makes handleMessage show the share-failed toast.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable error) {
		Message msg = new Message();
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what ==1) {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}
		if (share != null) {
			share.dismiss();
		}
		return false;
	}

	@Override
	public void onDismiss() {
		
	}
	/**
	 * Acts only on the Enter key-down; every other key or action returns false and is left to the
	 * EditText.
	 */
	View.OnKeyListener onkey = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			//回车键
			if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
				EditText editText = (EditText) v;
				commentContent = editText.getText().toString();
				// At least 7 characters are needed; e.g. a 6-character comment gets the length
				// error toast and is not sent.
				if(comment.length() >= 7){
					Cursor cursor=db.rawQuery("SELECT * FROM  vr_user",null);
					if (user == null) { 
						// The User is created once and refilled from vr_user on each press, the
						// last row winning.
						user = new User(); 
					}
					while(cursor.moveToNext()){
						user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
						user.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
						user.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
					}
					cursor.close();
					// With no stored user id, the login toast shows and false leaves the key
					// unconsumed.
					if(StringUtils.isEmpty(user.getUserId())){
						Toast.makeText(GameActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
						return false;
					}else{
						sendReview();
					}
					// True consumes the Enter press once the review has been handed to sendReview.
					return true;
				}else {
					Toast.makeText(GameActivity.this, getString(R.string.send_langth_err), Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			return false;
		}
	};

	@JavascriptInterface
	public void gosamLogin(){
		Intent intent =  new Intent(this,LoginActivity.class);
		startActivity(intent);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page and session timing started in onResume.
		MobclickAgent.onPageEnd("游戏详情页面");
	    MobclickAgent.onPause(this);
	}
}
