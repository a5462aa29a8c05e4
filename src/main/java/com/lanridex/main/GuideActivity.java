/*
 * Shows a four-page swipeable guide, each page a WebView loading a remote guide URL. The start
 * button on the last page records that the guide was seen and opens TabActivity. All pages are
 * inflated and start loading up front in onCreate; the pager only attaches and detaches these same
 * views.
 */
package com.lanridex.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.lanridex.bean.IpConnection;
import com.lanridex.main.tag.TabActivity;
import com.lanridex.samworld.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面（第一次运行时显示）
 */
public class GuideActivity extends Activity {
	/**
	 * goHome writes the first-run flag, key isFirstIn, into the preference file with this name.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);

		LayoutInflater inflater = LayoutInflater.from(this);
		// layouts and urls are parallel: page i uses layouts[i] and urls[i], so both arrays must
		// stay the same length.
		int[] layouts = { R.layout.guide_main, R.layout.what_new_one, R.layout.what_new_two, R.layout.what_new_four };
		String[] urls = { IpConnection.getGuide_main_external(), IpConnection.getGuide_1_external(),
				IpConnection.getGuide_2_external(), IpConnection.getGuide_3_external() };
		for (int i = 0; i < layouts.length; i++) {
			View page = inflater.inflate(layouts[i], null);
			WebView webView = (WebView) page.findViewById(R.id.webview);
			// Together these scale a page laid out for a wide viewport down to fit the WebView's
			// width.
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.loadUrl(urls[i]);
			views.add(page);
		}

		// 最后一页的开始按钮
		views.get(views.size() - 1).findViewById(R.id.iv_start_lanridex).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Each page view is added when the pager asks for it and removed in destroyItem, so it
			// never has two parents. The view itself serves as the page key that isViewFromObject
			// compares.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/** 记下已看过引导，进入首页 */
	private void goHome() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", false);
		// commit writes the flag synchronously, before the next screen is started.
		editor.commit();

		startActivity(new Intent(GuideActivity.this, TabActivity.class));
		// Finishing the guide means back from TabActivity does not return to it.
		GuideActivity.this.finish();
	}
}
