/*
 * Builds a bottom share panel as a grid of five platforms and shares the prepared content to the
 * tapped one, reporting results to the caller's PlatformActionListener. Call initShareParams and
 * showShareWindow first to set the content and build the panel, then showAtLocation to display it.
 * The listener and parameters are read only when a cell is tapped, so setting them after the panel
 * is built still takes effect. One PopupWindow is created per instance and reused by every
 * showShareWindow call.
 */
package com.example.sharesdk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.lanridex.samworld.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 底部弹出的分享窗口：列出分享平台，点击后把内容分享到该平台，结果交给调用者的监听。
 * 窗口是内部的PopupWindow，只开放showAtLocation(View, ...)，调用者传入的findViewById结果才不会有歧义。
 */
public class SharePopupWindow {

	/**
	 * PLATFORMS, NAMES and ICONS are parallel: index i of each describes the same grid cell, and
	 * share uses the grid position directly as that index. The three arrays must keep the same
	 * order and length.
	 */
	private static final String[] PLATFORMS = { "Wechat", "WechatMoments",
			"SinaWeibo", "QQ", "QZone" };
	private static final int[] NAMES = { R.string.ssdk_wechat,
			R.string.ssdk_wechatmoments, R.string.ssdk_sinaweibo,
			R.string.ssdk_qq, R.string.ssdk_qzone };
	private static final int[] ICONS = { R.drawable.logo_wechat,
			R.drawable.logo_wechatmoments, R.drawable.logo_sinaweibo,
			R.drawable.logo_qq, R.drawable.logo_qzone };

	private Context context;
	private PopupWindow window;
	private PlatformActionListener platformActionListener;
	private ShareParams shareParams;

	public SharePopupWindow(Context cx) {
		this.context = cx;
		this.window = new PopupWindow(cx);
	}

	public void setPlatformActionListener(
			PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	/** 初始化分享参数 */
	public void initShareParams(ShareModel model) {
		// A null model is ignored, leaving any earlier parameters in place.
		if (model != null) {
			ShareParams sp = new ShareParams();
			sp.setTitle(model.getTitle());
			sp.setTitleUrl(model.getUrl());
			sp.setText(model.getText());
			sp.setImageUrl(model.getImageUrl());
			sp.setUrl(model.getUrl());
			// The site name is the app's own name, while both link fields reuse the model's url.
			sp.setSite(context.getString(R.string.app_name));
			sp.setSiteUrl(model.getUrl());
			shareParams = sp;
		}
	}

	/** 生成分享窗口 */
	public void showShareWindow() {
		View view = LayoutInflater.from(context).inflate(R.layout.share_layout,
				null);
		GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// Builds one map per platform, in PLATFORMS order, so grid position i matches
		// PLATFORMS[i].
		for (int i = 0; i < PLATFORMS.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("image", ICONS[i]);
			item.put("text", context.getString(NAMES[i]));
			items.add(item);
		}
		// The "image" and "text" keys are bound to share_icon and share_title in each share_item
		// cell.
		gridView.setAdapter(new SimpleAdapter(context, items,
				R.layout.share_item, new String[] { "image", "text" },
				new int[] { R.id.share_icon, R.id.share_title }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				share(position);
			}
		});

		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		window.setContentView(view);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// A background drawable, here fully transparent, set together with focusable lets the
		// popup be closed by touching outside it or pressing back.
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}

	/** 分享到第position个平台 */
	private void share(int position) {
		// shareParams stays null unless initShareParams has been given a model.
		Platform plat = ShareSDK.getPlatform(context, PLATFORMS[position]);
		plat.setPlatformActionListener(platformActionListener);
		plat.share(shareParams);
	}
}
