/*
 * Checks the splash screen's two routes. setUp gives every test a reset content server and a fixed
 * device id, readable through the granted READ_PHONE_STATE permission. On a first run (isFirstIn
 * unset) splash starts GuideActivity at once and finishes. On later runs it waits about two
 * seconds, opens TabActivity, fills IpConnection with the server's user for that device id, and
 * leaves the vr_user and vr_head_picture tables in VR_db.db.
 */
package com.lanridex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lanridex.AppTestRunner;
import com.lanridex.bean.IpConnection;
import com.lanridex.main.tag.TabActivity;

import contentserver.ContentServer;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

	/**
	 * Kept from setUp so the later-run test can look up the user record the server holds.
	 */
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		server.reset();
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000042");
	}

	@Test
	public void firstRunOpensTheGuide() {
		// Setup without any looper idling is enough to start the guide on a first run.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterRunGoesHomeAfterTwoSecondsWithTheDevicesUser() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();

		// Idling 1900 ms and then 200 ms more places the home start after 1.9 s but no later than
		// 2.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());

		// The user id is still empty when the home intent appears. The loop therefore polls every
		// 20 ms for at most 250 rounds, 5 s in all; if the id never arrives, the asserts below
		// fail.
		for (int i = 0; i < 250 && IpConnection.getUserID().isEmpty(); i++) {
			Thread.sleep(20);
		}
		// The server's user is found by deviceKey equal to the device id. String.valueOf lets the
		// stored userId match whatever type the server keeps it in.
		Map<String, Object> user = server.find("users", "deviceKey", "860000000000042");
		assertEquals(String.valueOf(user.get("userId")), IpConnection.getUserID());
		assertEquals("860000000000042", IpConnection.getDEVICE_ID());

		SQLiteDatabase db = context.openOrCreateDatabase("VR_db.db", Context.MODE_PRIVATE, null);
		// A count of 2 means both tables exist in VR_db.db.
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('vr_user','vr_head_picture')", null);
		assertEquals(2, tables.getCount());
		tables.close();
	}
}
