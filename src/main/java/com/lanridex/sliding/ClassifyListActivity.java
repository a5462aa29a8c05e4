/*
 * Shows one category's list as a web page: onCreate appends the category id from the Intent to the
 * base list address and loads it in a WebView with JavaScript on. The activity itself is exposed
 * to page script as "particular", so the page calls go(id, title) to open ParticularActivity for
 * an item; both back buttons finish the activity.
 */
package com.lanridex.sliding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanridex.bean.IpConnection;
import com.lanridex.samworld.R;
import com.lanridex.util.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 分类列表
 *
 */
public class ClassifyListActivity extends BaseActivity {
	
	/** 显示网络地址 */
	private String url = IpConnection.getClassifyList_external();
	/** 标题*/
	TextView txtHeadTitle ;
	/** 列表网页*/
	WebView webView ;
	/*** 统计*/
	Map<String,String> map = new HashMap<String, String>();
	@Override
	@JavascriptInterface
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_list);
		Intent intent = getIntent();
		MobclickAgent.onEvent(this, "DetailPageView");
		txtHeadTitle = (TextView) findViewById(R.id.txtHeadTitle);
		String listID = intent.getStringExtra("categroyId");
		String title = intent.getStringExtra("title");
		txtHeadTitle .setText(title);
		// Plain concatenation: a categroyId of "3" gives the base address with 3 appended, and a
		// missing extra appends the text null.
		url = url +listID;
		webView = (WebView) findViewById(R.id.classify_list_view);
		// 此两句 ，设置加载出来的界面的宽度为WebView的宽度，不出现滚动条
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// On API 17 and later, page script can call only the methods of this object marked
		// @JavascriptInterface.
		webView.addJavascriptInterface(this, "particular");
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.requestFocus();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page opens is loaded in this same WebView; returning true keeps
				// it from being handed to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
		findViewById(R.id.gobreak).setOnClickListener(gobreak);
		findViewById(R.id.gobreak1).setOnClickListener(gobreak);

	}

	/**
	 * 功能描述：gobreak
	 * **/
	View.OnClickListener gobreak = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClassifyListActivity.this.finish();
		}
	};
	/**
	 * 功能描述：统计识别
	 */
	@Override
	public void onResume() {
		super.onResume(); // Always call the superclass method first
		MobclickAgent.onPageStart("DetailPageView");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause(); // Always call the superclass method first
		MobclickAgent.onPageEnd("DetailPageView");
		MobclickAgent.onPause(this);
	}
	
	@JavascriptInterface
	public void go(int id,String title) {// 在js中调用本函数的程序段为：window.particular.go(id, title)
		 map.put("点击事件", "进入内容详细页面");
		Intent intent = new Intent(ClassifyListActivity.this,
				ParticularActivity.class);
		// Both values are passed as strings, so an id of 12 becomes "12" and a null title becomes
		// "null".
		intent.putExtra("id", id+"");
		intent.putExtra("title", title+"");
		startActivity(intent);
	}
	
}
