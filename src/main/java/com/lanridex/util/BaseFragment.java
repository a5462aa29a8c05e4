/*
 * Fragment base whose setInflater inflates a layout without a parent, so the root's XML layout
 * parameters are not applied.
 */
package com.lanridex.util;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 页面碎片基类
 */
public class BaseFragment extends Fragment {

	/** 加载页面布局 */
	public View setInflater(int layout, LayoutInflater inflater) {
		return inflater.inflate(layout, null);
	}
}
