/*
 * Hosts the game list page in a WebView and bridges two page actions back to native code as
 * window.particular: opening a game's detail screen and starting a download after a count request.
 * A hidden TextView serves as the page selector: whenever its text changes, the list URL is
 * rebuilt from that number and reloaded. Link handling is delegated to Utils.loadSameHost with the
 * list base as the host.
 */
package com.lanridex.sliding;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanridex.bean.IpConnection;
import com.lanridex.samworld.R;
import com.lanridex.util.BaseFragment;
import com.lanridex.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class GameFragment extends BaseFragment{
	
	/**
	 * Click label under one fixed key; goGame overwrites it on each call.
	 */
	Map<String,String> map = new HashMap<String, String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The first list page uses the suffix "0".
		String url = IpConnection.getGame_list_external()+"0";
		
		View view = setInflater(R.layout.game_main, inflater);
		final WebView webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes goGame and goLoad to page script as window.particular.
		webView.addJavascriptInterface(this, "particular");
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.requestFocus();
		webView.loadUrl(url);
		
		
		// Its text must parse as an int, or afterTextChanged throws NumberFormatException.
		TextView hideSpinner = (TextView) view.findViewById(R.id.spinner_static1);
		hideSpinner.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(final Editable cs) {
				// A value n loads base + (n + 8), e.g. 3 gives base + "11"; 0 is special-cased
				// below to base + "0" instead of base + "8".
				String url = IpConnection.getGame_list_external()+(Integer.parseInt(cs.toString())+8);
				if(Integer.parseInt(cs.toString()) == 0){
					url = IpConnection.getGame_list_external()+"0";
				}
				webView.loadUrl(url);
				
			}
		});
		
		
		return view;
	}
	
	WebViewClient webViewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Delegates the stay-or-leave decision for each link to Utils with the list base as
			// the host to compare.
			return Utils.loadSameHost(view, url, IpConnection.getGame_list_external());
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart("精选页面");
	}

	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("精选页面");
	}
	
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void goGame(String id,String title){
		map.put("点击事件", "进入内容详细页面");
		if(!Utils.isFastClick()){
			Intent intent = new Intent(getActivity(),GameActivity.class);
			intent.putExtra("id", id+"");
			intent.putExtra("title", title+"");
			startActivity(intent);
		}
	}
	@SuppressLint("JavascriptInterface")
	@JavascriptInterface
	public void goLoad(final String url,final String gameKey){
		if(!Utils.isFastClick()){
			try {
				RequestParams params = new RequestParams();
				params.add("gameKey",gameKey);
				params.add("userId",IpConnection.getUserID());
				params.add("deviceKey",IpConnection.getDEVICE_ID());
				
				AsyncHttpClient client=new AsyncHttpClient();
				client.post(IpConnection.getGame_count_external(), params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,	String content) {
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(it);  
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				});
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}
	
}
