/*
 * Shows the user's history page in a WebView, keeping same-host links inside it, with the title
 * bar set through BaseActivity helpers. After each page finishes, it reads the stored user id from
 * the vr_user table in the same database file GameActivity uses, falling back to IpConnection's
 * id. It then injects a script defining myFunction that writes that id into the page's uid field
 * and clears the name and avatar fields, and calls it. Page script opens an item's detail screen
 * through go on the "particular" bridge.
 */
package com.lanridex.sliding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanridex.bean.IpConnection;
import com.lanridex.samworld.R;
import com.lanridex.util.BaseActivity;
import com.lanridex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class HistoryActivity extends BaseActivity{
	Map<String,String> map = new HashMap<String, String>();
	/**
	 * Read once when the class loads, so later changes to IpConnection's history address are not
	 * seen here.
	 */
	private static String history_external = IpConnection.getHistory_external();
	private WebView historyView;
	private String url = history_external;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		
		init();
		alabSetBarTitleText(getString(R.string.history_title));
		
		MobclickAgent.onEvent(this, "DetailPageView");
		historyView =  (WebView) findViewById(R.id.historyView);
		historyView.getSettings().setUseWideViewPort(true);
		historyView.getSettings().setLoadWithOverviewMode(true);
		WebSettings settings = historyView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Exposes go to page script as window.particular.
		historyView.addJavascriptInterface(this, "particular");
		
	    historyView.setWebViewClient(new WebViewClient(){
	    	@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Same-host links stay in the view; others are decided by Utils against the
				// history base.
				return Utils.loadSameHost(view, url, history_external);
			}
	    	@Override
			public void onPageFinished(WebView view, String url) {
				// Posted to the view's queue, so the database read and script injection run on the
				// UI thread after this callback returns.
				historyView.post(new Runnable(){
			    	public void run() {
			    		String js = "";
			    		// Opened separately on each page finish, independent of any other
			    		// activity's handle.
			    		SQLiteDatabase db = openOrCreateDatabase("VR_db.db", Context.MODE_PRIVATE, null); // 打开(创建)数据库
			    		try {
							Cursor cursor=db.rawQuery("SELECT * FROM  vr_user",null);
							String userid="";
							// The last row's userId wins; an empty table leaves "".
							while(cursor.moveToNext()){
								userid=cursor.getString(cursor.getColumnIndex("userId"));
								
							}
							cursor.close();
							if(userid.equals("")){
								// Unlike GameActivity, the fallback id is not written back into
								// IpConnection.
								userid = IpConnection.getUserID();
							}
							
							js += "var script = document.createElement('script');";
							js += "script.type = 'text/javascript';";
							js += "script.text = \"function myFunction() {";
							//用户名
							js += "var field = document.getElementsByName('uname')[0];";
							// Name and avatar fields are set to empty strings; only uid carries a
							// value.
							js += "field.value= '';";
							//用户ID
							js += "var field1 = document.getElementsByName('uid')[0];";
							js +="field1.value = '"+userid+"';";
							//用户头像
							js += "var field2 = document.getElementsByName('u-headimg')[0];";
							js +="field2.value = '';";
							
							js +="}\";";
							js +="document.getElementsByTagName('head')[0].appendChild(script);";
							
							// The script defining myFunction must be appended before myFunction is
							// called.
							historyView.loadUrl("javascript:" + js);
							historyView.loadUrl("javascript:myFunction()");
							db.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
			    		db.close();
					
						historyView.loadUrl("javascript:" + js);
						historyView.loadUrl("javascript:myFunction()");
			    	};
			    });
				super.onPageFinished(view, url);
			}
		});
	    
		//设置编码
	    historyView.getSettings().setDefaultTextEncodingName("utf-8");
	    historyView.requestFocus();
		historyView.setWebChromeClient(new WebChromeClient());
		historyView.loadUrl(url);
		
		TextView txtHeadTitle = (TextView) findViewById(R.id.txtHeadTitle);

		txtHeadTitle.setText(getString(R.string.history_title));
		findViewById(R.id.gobreak).setOnClickListener(gobreak);
		findViewById(R.id.gobreak1).setOnClickListener(gobreak);
	}
	
	View.OnClickListener gobreak = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	/**
	 * Page script opens ParticularActivity; the int id becomes a string extra, e.g. 15 becomes
	 * "15", and a null title arrives as "null".
	 */
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void go(int id, String title) {// 跳转详细页面
		map.put("点击事件", "进入内容详细页面");
		Intent intent = new Intent(this, ParticularActivity.class);
		intent.putExtra("id", id + "");
		intent.putExtra("title", title+"");
		startActivity(intent);
		if(Utils.isFastClick()){
			
		}
	}
	@Override
	public void onResume() {
		// Page and session timing start here and end in onPause.
		super.onResume();
		MobclickAgent.onPageStart("DetailPageView"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DetailPageView");
	    MobclickAgent.onPause(this);
	}
	
}
