/*
 * Handles a launch carrying a push extra by parsing that extra as JSON and forwarding on its
 * integer "type". Type 0 opens SplashActivity plainly. Type 2 opens SplashActivity with the media
 * id and title, and type 1 opens WebViewActivity with the url and title. Each of these branches
 * then finishes this activity. Any other type, a missing extra or unparsable JSON leaves this
 * activity open, showing only an empty TextView.
 */
package com.lanridex.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lanridex.main.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView tv = new TextView(this);
		Intent intent = getIntent();
		// The extra is tested on the intent, then read again through getExtras(); both reads come
		// from the same launching intent.
		if(intent != null && intent.getStringExtra(JPushInterface.EXTRA_EXTRA) != null){
    		Bundle bundle  = getIntent().getExtras();
    		String content = bundle.getString(JPushInterface.EXTRA_EXTRA);
    		JSONObject jObject;
			// getInt and getString throw JSONException when a key is missing or has the wrong
			// type, which skips the redirect entirely.
			try {
				jObject = new JSONObject(content);
	    		int typeId = jObject.getInt("type");
	    		
	    		// 0: 首页, 1: 网页, 2: 媒体
	    		switch(typeId) {
		    		case 0:
		    			Intent goIndex = new Intent();
			    		goIndex.setClass(this, SplashActivity.class);
			    		startActivity(goIndex);
			    		finish();
		    			break;
		    		case 2:
		    			String ID = jObject.getString("mediaId");
		    			String title = jObject.getString("title");
		    			Intent goIndex1 =new Intent();
		    			goIndex1.setClass(this, SplashActivity.class);
		    			goIndex1.putExtra("id",ID);
		    			goIndex1.putExtra("title",title);
		    			startActivity(goIndex1);
		    			finish();
		    			break;
		    		case 1:
		    			String URL = jObject.getString("url");
		    			String title1 = jObject.getString("title");
		    			Intent goWebView = new Intent();
			    		goWebView.setClass(this, WebViewActivity.class);
			    		goWebView.putExtra("url",URL);
			    		goWebView.putExtra("title",title1);
			    		startActivity(goWebView);
			    		finish();
		    			break;
	    		}
	    		
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	
		
		}
		
		// Runs on every path, even after finish() was called above, because finish() does not
		// return from onCreate.
		addContentView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
}
