/*
 * A ProgressDialog whose message is set once, at construction. Showing and dismissing it are left
 * to callers.
 */
package com.example.sportsdialogdemo.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class SpotsDialog extends ProgressDialog {

	public SpotsDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
