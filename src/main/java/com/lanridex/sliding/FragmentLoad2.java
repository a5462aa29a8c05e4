/*
 * Shows the hot list page in a WebView and swaps in a category list whenever the text of the
 * spinner_static view changes. Page scripts call go through the particular bridge to open a
 * content detail screen. Link taps go through Utils.loadSameHost with the hot list base address.
 */
package com.lanridex.sliding;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanridex.bean.IpConnection;
import com.lanridex.samworld.R;
import com.lanridex.util.BaseFragment;
import com.lanridex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 热门页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class FragmentLoad2 extends BaseFragment {
	Map<String, String> map = new HashMap<String, String>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String url = IpConnection.getHot_external();
		View view = setInflater(R.layout.boutique, inflater);
		final WebView webView;
		webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// DOM storage lets page scripts use localStorage.
		webView.getSettings().setDomStorageEnabled(true);
		webView.addJavascriptInterface(this, "particular");
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.requestFocus();
		webView.loadUrl(url);
		webView.reload();
		// 分类编号变化时加载对应列表
		TextView noAround = (TextView) view.findViewById(R.id.spinner_static);

		// The text is read as a category number and appended to the category list address: "3" and
		// "03" both append 3, while 0 falls back to the hot list. Empty or non-numeric text makes
		// parseInt throw.
		noAround.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String url = IpConnection.getClassifyList_external()+Integer.parseInt(s.toString());
				if (Integer.parseInt(s.toString()) == 0) {
					url = IpConnection.getHot_external();
				}
				webView.loadUrl(url);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
		});
		return view;
		
		
	}

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return Utils.loadSameHost(view, url, IpConnection.getHot_external());
		}
	};

	@JavascriptInterface
	public void go(int id, String title) {
		map.put("点击事件", "进入内容详细页面");
		// Skipped when Utils.isFastClick() returns true; id and title travel as string extras, and
		// a null title becomes the text "null".
		if (!(Utils.isFastClick())) {
			Intent intent = new Intent(getActivity(),
					ParticularActivity.class);
			intent.putExtra("id", id + "");
			intent.putExtra("title", title + "");
			startActivity(intent);
		}
	}
	
	/**
	 * onPause ends the analytics page timing started here, so the two stay paired.
	 */
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("热门页面");  
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("热门页面");
		}
}
