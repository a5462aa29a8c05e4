/*
 * Follows a first run from the splash screen through the guide to home. While isFirstIn has never
 * been written, splash starts GuideActivity, whose ViewPager must hold four pages, with the first
 * WebView loading IpConnection's guide URL. Reaching the last page must not write the flag. Only
 * the start button stores isFirstIn=false, starts TabActivity and finishes the guide. A second
 * splash then goes home after its delay, which shows the flag was kept.
 */
package com.lanridex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.lanridex.AppTestRunner;
import com.lanridex.bean.IpConnection;
import com.lanridex.main.tag.TabActivity;
import com.lanridex.samworld.R;

import contentserver.ContentServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class GuideActivityTest {

	@Test
	public void guideStartButtonGoesHomeAndIsNotShownAgain() throws Exception {
		ContentServer.start().reset();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000077");

		// No looper time is needed here: on a first run the guide intent is already started during
		// setup.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent toGuide = shadowOf(splash).getNextStartedActivity();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();

		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// No page has been scrolled yet, so child 0 of the pager is the first page.
		WebView first = (WebView) pager.getChildAt(0).findViewById(R.id.webview);
		assertEquals(IpConnection.getGuide_main_external(), shadowOf(first).getLastLoadedUrl());
		// Passing false jumps without animation, and idling runs whatever the page change posted.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		// contains is used rather than getBoolean so the check fails even if the flag were written
		// as true.
		assertFalse(app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).contains("isFirstIn"));

		guide.findViewById(R.id.iv_start_lanridex).performClick();
		// The default of true means this assert passes only if false was actually stored.
		assertFalse(app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
		assertEquals(TabActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2100 ms is past the splash delay that SplashActivityTest brackets between 1.9 s and 2.1
		// s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(TabActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
