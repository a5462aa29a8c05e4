/* Stand-in for the analytics service's client (its servers can't be had here): the calls the app makes, recording nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void onProfileSignIn(String userId) {
	}

	public static void onProfileSignIn(String provider, String userId) {
	}
}
