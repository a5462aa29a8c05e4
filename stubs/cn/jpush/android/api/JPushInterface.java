/*
 * Stand-in for the push service's client (its servers can't be had here): the key under which a tapped
 * notification hands its JSON to the activity it opens, and the lifecycle calls the app makes.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
