/*
 * Shows six category buttons that share one click listener. The listener maps the clicked button
 * to a category id from "1" to "6", logs a matching analytics event, and starts
 * ClassifyListActivity with that id and the button label, minus its first character, as the title.
 */
package com.lanridex.sliding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanridex.samworld.R;
import com.lanridex.util.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 分类
 *
 */
public class ClassifyActivity extends BaseFragment{
	/** 统计 */
	Map<String, String> map = new HashMap<String, String>();
	/** 按钮1 */
	private Button ib1 = null;
	/** 按钮2 */
	private Button ib2 = null;
	/** 按钮3 */
	private Button ib3 = null;
	/** 按钮4 */
	private Button ib4 = null;
	/** 按钮5 */
	private Button ib5 = null;
	/** 按钮6 */
	private Button ib6 = null;
	/*** 分类动态 */
	View view = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters are not taken from the
		// container; init must run before returning because it looks up buttons in this view.
		view = inflater.inflate(R.layout.classify, null);
		init();
		return view;
	}

	/**
	 * 方法描述：初始化*/
	public void init() {
		view.getWidth();
		// All six buttons share one listener, which tells them apart by comparing the clicked view
		// with these fields.
		ib1 = (Button) view.findViewById(R.id.btn_class1);
		ib1.setOnClickListener(listener);
		ib3 = (Button) view.findViewById(R.id.btn_class3);
		ib3.setOnClickListener(listener);
		ib5 = (Button) view.findViewById(R.id.btn_class5);
		ib5.setOnClickListener(listener);
		ib2 = (Button) view.findViewById(R.id.btn_class2);
		ib2.setOnClickListener(listener);
		ib4 = (Button) view.findViewById(R.id.btn_class4);
		ib4.setOnClickListener(listener);
		ib6 = (Button) view.findViewById(R.id.btn_class6);
		ib6.setOnClickListener(listener);
	}

	/** 
	 * click事件 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button ibt = (Button) v;
			// getActivity() is null when the fragment is not attached to an activity, and the
			// click is then dropped.
			if(getActivity() != null){
			Intent intent = new Intent(getActivity(),
					ClassifyListActivity.class);
			Bundle bundle = new Bundle();
			String title = ibt.getText().toString();
			if (ibt == ib1) {
				// The key "categroyId" is spelled exactly as ClassifyListActivity reads it with
				// getStringExtra; a String stored with putSerializable can be read back that way.
				bundle.putSerializable("categroyId", "1");
				map.put("点击事件", "进入 [ 沉浸指南 ] 列表");
				MobclickAgent.onEvent(getActivity(), "ImmersionGuide");
			} else if (ibt == ib2) {
				bundle.putSerializable("categroyId", "2");
				map.put("点击事件", "进入[ 奇幻旋律 ] 列表");
				MobclickAgent.onEvent(getActivity(), "FantasyMelody");
			} else if (ibt == ib3) {
				bundle.putSerializable("categroyId", "3");
				map.put("点击事件", "进入[ 佳人有约 ] 列表");
				MobclickAgent.onEvent(getActivity(), "PerfectMatch");
			} else if (ibt == ib4) {
				bundle.putSerializable("categroyId", "4");
				map.put("点击事件", "进入[ 环游世界 ] 列表");
				MobclickAgent.onEvent(getActivity(), "AroundWorld");
			} else if (ibt == ib5) {
				bundle.putSerializable("categroyId", "5");
				map.put("点击事件", "进入[ 速度激情 ] 列表");
				MobclickAgent.onEvent(getActivity(), "SpeedPassion");
			} else if (ibt == ib6) {
				bundle.putSerializable("categroyId", "6");
				map.put("点击事件", "进入[ 动漫调频 ] 列表");
				MobclickAgent.onEvent(getActivity(), "AnimationFM");
			}
			// Drops the first character of the label: a label of five characters yields its last
			// four as the title, so the label must not be empty.
			bundle.putSerializable("title",
					title.substring(1, title.length()));
			intent.putExtras(bundle);
			ClassifyActivity.this.startActivity(intent);
		  }
		}
	};
}
