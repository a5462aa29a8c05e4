/*
 * Base activity for screens with a header bar. init, called after setContentView, finds the title
 * TextView and makes either back view finish the activity. alabSetBarTitleText works only after
 * init.
 */
package com.lanridex.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanridex.samworld.R;

/**
 * 带标题栏的页面基类
 */
public class BaseActivity extends Activity {

	private TextView barTitle;

	/** 绑定标题栏:标题和返回 */
	public void init() {
		barTitle = (TextView) findViewById(R.id.txtHeadTitle);
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		for (int id : new int[] { R.id.gobreak, R.id.gobreak1 }) {
			View view = findViewById(id);
			// A layout may lack one or both back views; missing ones are skipped.
			if (view != null) {
				view.setOnClickListener(back);
			}
		}
	}

	public void alabSetBarTitleText(String title) {
		// Does nothing before init or when the layout has no txtHeadTitle.
		if (barTitle != null) {
			barTitle.setText(title);
		}
	}

	/** 子类弹出自己的对话框 */
	public void showDialog() {
	}
}
