/*
 * Checks how the JSON in a push extra decides where the app goes next. Each test builds
 * TestActivity with that JSON and follows the intents it starts through Robolectric's shadows. A
 * type 2 push is expected to pass through SplashActivity and TabActivity before reaching
 * ParticularActivity with the media id and title. Type 0 goes to SplashActivity with no id, and
 * type 1 opens WebViewActivity on the pushed url. A null, absent or truncated extra must start
 * nothing and leave the screen open.
 */
package com.lanridex.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lanridex.AppTestRunner;
import com.lanridex.main.SplashActivity;
import com.lanridex.main.tag.TabActivity;
import com.lanridex.samworld.R;
import com.lanridex.sliding.ParticularActivity;

import contentserver.ContentServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PushTest {

	/**
	 * Puts the JSON under JPushInterface.EXTRA_EXTRA and runs the activity through setup, so any
	 * forwarding done while starting up can be read afterwards from its shadow.
	 */
	private TestActivity push(String json) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra(JPushInterface.EXTRA_EXTRA, json);
		return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
	}

	@Test
	public void mediaPushReachesTheDetailThroughSplashAndHome() throws Exception {
		// The media route reaches the splash and home screens, so the content server is started
		// and reset first.
		ContentServer.start().reset();
		Context app = RuntimeEnvironment.getApplication();
		// Grants the permission and fixes a device id so the splash screen can read a device id on
		// this path.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000088");
		// With isFirstIn false the splash screen goes home. Without it, SplashActivityTest shows
		// the guide would open instead.
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();

		TestActivity test = push("{\"type\":2,\"mediaId\":\"3\",\"title\":\"城市夜景\"}");
		// The push screen is expected to finish itself once it has forwarded.
		assertTrue(test.isFinishing());
		Intent toSplash = shadowOf(test).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
		// 2100 ms passes the splash delay; SplashActivityTest shows that nothing has started at
		// 1900 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent toHome = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), toHome.getComponent().getClassName());
		// Setup alone must make the home screen start the detail screen. The media id "3" and the
		// title from the JSON reach it as the extras "id" and "title".
		TabActivity home = Robolectric.buildActivity(TabActivity.class, toHome).setup().get();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ParticularActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("id"));
		assertEquals("城市夜景", detail.getStringExtra("title"));
	}

	@Test
	public void homeAndWebPushesAndBadJson() {
		// Type 0 leads to the splash screen and carries no "id" extra.
		TestActivity test = push("{\"type\":0}");
		Intent home = shadowOf(test).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
		assertNull(home.getStringExtra("id"));

		// Type 1 opens the web page, which must show the pushed title in its header and load
		// exactly the pushed url.
		test = push("{\"type\":1,\"url\":\"http://vr.contenthub.example/other/about\",\"title\":\"活动\"}");
		Intent web = shadowOf(test).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("活动", ((TextView) page.findViewById(R.id.txtHeadTitle)).getText().toString());
		assertEquals("http://vr.contenthub.example/other/about", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		// The gobreak view acts as the page's back control and finishes it.
		page.findViewById(R.id.gobreak).performClick();
		assertTrue(page.isFinishing());

		// A null extra and an intent with no extra at all must both leave the push screen running.
		assertFalse(push(null).isFinishing());
		assertFalse(Robolectric.buildActivity(TestActivity.class).setup().get().isFinishing());
		// Truncated JSON must be absorbed: nothing is started and the screen does not finish.
		test = push("{type:");
		assertNull(shadowOf(test).getNextStartedActivity());
		assertFalse(test.isFinishing());
	}
}
