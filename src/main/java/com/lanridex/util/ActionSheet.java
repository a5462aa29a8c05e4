/*
 * Bottom sheet of option buttons plus a cancel button, shown in a Dialog. Callers set the cancel
 * title, items, listener and outside-touch flag, then call showMenu. showMenu reads the theme's
 * actionSheetStyle attributes and builds a vertical panel with one styled Button per item and a
 * cancel button last. It shows the panel in a title-less dialog pinned to the bottom of the
 * window. Each showMenu builds a new Dialog, so settings changed later apply only to the next
 * call.
 */
package com.lanridex.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanridex.samworld.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单:若干选项加一个取消按钮,样式取自主题中的ActionSheet属性
 */
public class ActionSheet {

	/** 选项点击回调,itemPosition从0开始 */
	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	private Context context;
	private Dialog dialog;
	/**
	 * Stays empty until set, so the cancel button shows no text by default.
	 */
	private String cancelTitle = "";
	/**
	 * Order of addition gives the position passed to the listener, starting at 0.
	 */
	private List<String> items = new ArrayList<String>();
	private MenuItemClickListener itemClickListener;
	private boolean cancelableOnTouchOutside;

	public ActionSheet(Context context) {
		this.context = context;
	}

	public void setCancelButtonTitle(String title) {
		cancelTitle = title;
	}

	public void addItems(String... titles) {
		for (String title : titles) {
			items.add(title);
		}
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		cancelableOnTouchOutside = cancelable;
	}

	public void showMenu() {
		// Attributes come from the theme's actionSheetStyle with no fallback style resource; unset
		// ones use the defaults given below.
		TypedArray a = context.obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);
		// The default is 16 scaled pixels, for example 32 px at scaledDensity 2.0; newButton
		// applies it in px, so it is already converted.
		float textSize = a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, 16 * context.getResources().getDisplayMetrics().scaledDensity);
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, 0);
		int spacing = a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, 0);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(padding, padding, padding, padding);
		setBackground(panel, a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));

		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			// A single item gets the single background; with three items they get top, middle and
			// bottom in order.
			int background = items.size() == 1 ? R.styleable.ActionSheet_otherButtonSingleBackground
					: (i == 0 ? R.styleable.ActionSheet_otherButtonTopBackground
							: (i == items.size() - 1 ? R.styleable.ActionSheet_otherButtonBottomBackground
									: R.styleable.ActionSheet_otherButtonMiddleBackground));
			Button item = newButton(items.get(i), a.getDrawable(background), a.getColor(R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK), textSize);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet closes before the listener receives the position.
					dialog.dismiss();
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position);
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The first item has no top margin, and each later item is spaced by
			// otherButtonSpacing.
			lp.topMargin = i == 0 ? 0 : spacing;
			panel.addView(item, lp);
		}

		Button cancel = newButton(cancelTitle, a.getDrawable(R.styleable.ActionSheet_cancelButtonBackground), a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK), textSize);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels rather than dismisses, and reports no position.
				dialog.cancel();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, 0);
		panel.addView(cancel, lp);
		// Recycled only after the last attribute read; the TypedArray must not be used afterwards.
		a.recycle();

		dialog = new Dialog(context);
		// Android requires window features to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(panel);
		Window window = dialog.getWindow();
		// A transparent window background lets only the panel's drawables show.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		dialog.show();
	}

	private Button newButton(String title, Drawable background, int textColor, float textSize) {
		Button button = new Button(context);
		button.setText(title);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setBackground(button, background);
		return button;
	}

	@SuppressWarnings("deprecation")
	private static void setBackground(View view, Drawable background) {
		// A null drawable leaves the view's existing background in place.
		if (background != null) {
			view.setBackgroundDrawable(background);
		}
	}
}
