/* Stand-in for the analytics service's settings (its servers can't be had here): accepted and unused. */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

	public static void setAppkey(Context context, String appKey) {
	}

	public static void setChannel(String channel) {
	}
}
