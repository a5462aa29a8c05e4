/*
 * Shows the featured list page in a WebView, and the page opens a content detail screen or a game
 * screen through goChosen on the particular bridge. Link taps go through Utils.loadSameHost with
 * the featured base address, and analytics page timing starts in onResume and ends in onPause.
 */
package com.lanridex.sliding;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanridex.bean.IpConnection;
import com.lanridex.samworld.R;
import com.lanridex.util.BaseFragment;
import com.lanridex.util.L;
import com.lanridex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 精选页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class FragmentLoad extends BaseFragment {
	Map<String, String> map=new HashMap<String, String>();
	
    @SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
    	String url=IpConnection.getChoiceness_external();
		View view = setInflater(R.layout.jingxuan, inflater);
		WebView webView;
		webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "particular");
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.requestFocus();
		webView.loadUrl(url);
		return view;
    }   
    
   
    WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return Utils.loadSameHost(view, url, IpConnection.getChoiceness_external());
		}
	};
	
	// 类别1 进入内容详情页，类别2 进入游戏页
	@JavascriptInterface
	public  void goChosen(String id,String title, String typeString) {
		map.put("点击事件", "进入内容详细页面");
		 // Parsed outside the try, so a non-numeric type string throws NumberFormatException out
		 // of this method instead of being logged.
		 int type= Integer.parseInt(typeString);
		try{
			if (!(Utils.isFastClick())) {
				Intent intent = null;
				// Type 1 opens ParticularActivity and type 2 GameActivity; any other number leaves
				// intent null, so putExtra throws and the catch below only logs that entering the
				// item failed.
				if (type ==1) {
					 intent = new Intent(getActivity(), ParticularActivity.class);
				} else if (type ==2) {
					intent = new Intent(getActivity(), GameActivity.class);
				}
				intent.putExtra("id", id + "");
				intent.putExtra("title",title + "");
				startActivity(intent);
			}
		}catch (Exception e) {
			L.i("热门", "进入"+id+"失败");
		}
	}
	
    @Override  
    public void onResume() {  
        super.onResume();  
        MobclickAgent.onPageStart("精选页面");  
    }
    
    @Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("精选页面");
	} 
}
