/*
 * Shows one informational web page chosen by the "goNumber" extra and prefills a user id into it.
 * onCreate maps the number to a path and header title, turns on JavaScript in the WebView and
 * loads the URL. When a page on the same host finishes loading, a task posted to the WebView reads
 * the user id from a local SQLite table, falling back to IpConnection, and escapes it. That task
 * then injects a script that defines myFunction and calls it to fill form fields.
 */
package com.lanridex.sliding;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanridex.bean.IpConnection;
import com.lanridex.samworld.R;
import com.lanridex.util.BaseActivity;
import com.lanridex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class MoreInfo extends BaseActivity {
	private WebView  webView;
	private TextView txtHeadTitle;
	private String url;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_info);
        
        
        txtHeadTitle = (TextView) findViewById(R.id.txtHeadTitle);
        
        Intent intent = getIntent();
		// If getExtras() returns null, this line throws. A missing "goNumber" key yields 0, which
		// opens the feedback page.
		Integer goNumber = intent.getExtras().getInt("goNumber");
		
		url = "http://app.example";
		// Values outside 0 to 4 keep the bare base URL and leave the header title unchanged.
		switch(goNumber){
			case 0:
				url += "/other/feedbook";
				txtHeadTitle.setText("意见反馈");
				break;
			case 1:
				url += "/other/copyright";
				txtHeadTitle.setText("版权申明");
				break;
			case 2:
				url += "/other/release";
				txtHeadTitle.setText("版本说明");
				break;
			case 3:
				url += "/other/agreement";
				txtHeadTitle.setText("用户协议");
				break;
			case 4:
				url += "/other/about";
				txtHeadTitle.setText("关于我们");
				break;
		}
        

        
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient(){
        	
		    // 页面加载完成时调用
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		// Pages on another host, such as links followed from the loaded page, get no
        		// injection; only the default callback runs.
        		if (!Utils.isSameHost(url, MoreInfo.this.url)) {
        			super.onPageFinished(view, url);
        			return;
        		}
            	// Posting delays the database read and the script injection until this callback
            	// has returned and the queued task runs.
            	webView.post(new Runnable(){
        			@Override
        			public void run(){
        				String temp_js = "";
        				SQLiteDatabase db = openOrCreateDatabase("VR_db.db", MODE_PRIVATE, null);
        	
        		     	try{
        		     		String userid = "";
        		     		
        		     	    Cursor userCursor = db.rawQuery("SELECT * FROM  vr_user", null);  
        		     	    // Each row overwrites userid, so the last row's userId wins; with no
        		     	    // rows, userid stays empty.
        		     	    while(userCursor.moveToNext())
        		     	    {
        		     	    	userid = userCursor.getString(userCursor.getColumnIndex("userId"));
        		     	    }
        		     	    userCursor.close();
        		     	    // An empty id from the table falls back to IpConnection.getUserID().
        		     	    if(userid.equals("")){
        		     	    	userid = IpConnection.getUserID();
        		     	    }
        		     	    
        		     	    temp_js += "var script = document.createElement('script');";
        		     	    temp_js += "script.type = 'text/javascript';";
        		     	    
        		     	    // The function body sits inside a double-quoted JavaScript string. The
        		     	    // escaped id must therefore survive both that string and the
        		     	    // single-quoted literal inside it.
        		     	    temp_js += "script.text = \"function myFunction() {";
        		     	    temp_js += "var field = document.getElementsByName('uname')[0];"; //获得用户昵称文本框
        		     	    temp_js += "field.value= '';";
        		     	    
        		     	    temp_js += "var field1 = document.getElementsByName('uid')[0];"; //获得用户id文本框
        		     	    // Only the uid field receives data; the uname and u-headimg fields are
        		     	    // set to empty strings.
        		     	    temp_js += "field1.value = '"+escapeForScriptText(userid)+"';";
        		     	    
        		     	    temp_js += "var field2 = document.getElementsByName('u-headimg')[0];"; //获得用户头像文本框
        		     	    temp_js += "field2.value = '';";
        		     	    
        		     	    temp_js += "}\";";
        		     	     
        		     	    // Appending the element to head runs script.text, which defines
        		     	    // myFunction globally before the next loadUrl calls it.
        		     	    temp_js += "document.getElementsByTagName('head')[0].appendChild(script);";
        		     	    webView.loadUrl("javascript:" + temp_js);
        		     		webView.loadUrl( "javascript:myFunction()");
        		     		db.close();
        		     	}catch(Exception e){
        		     		 e.printStackTrace();
        		     	}        
        		     	db.close();
        		     	    
        			    webView.loadUrl("javascript:" + temp_js);
        		     	webView.loadUrl( "javascript:myFunction()");
        			}
        		});	
                
                super.onPageFinished(view, url);
        	}
		});
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.requestFocus();

        webView.loadUrl(url);
        
        findViewById(R.id.gobreak).setOnClickListener(gobreak);
        findViewById(R.id.gobreak1).setOnClickListener(gobreak);
    }
    View.OnClickListener gobreak = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MoreInfo.this.finish();
		}
	};

	private static String escapeForScriptText(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A character outside the Basic Multilingual Plane arrives as two surrogate chars, and
			// each one fits the four hex digits of %04x.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	@Override
    public void onResume() {
        super.onResume();
        // Same analytics pairing as in MoreActivity; onPause below closes the timing for this
        // screen.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
