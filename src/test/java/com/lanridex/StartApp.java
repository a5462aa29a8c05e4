/*
 * Drives the whole app the way a launcher start would, against ContentServer, under native
 * graphics so that screens can be drawn to bitmaps. It launches the splash screen, lets its
 * delayed work run, follows each activity the app starts, goes through the guide pager if one is
 * shown, then opens each drawer entry of the home screen in turn. Every screen passes through
 * show, which prints its visible texts and saves a numbered PNG; follow and settle keep the main
 * looper running, so replies from the server reach the UI before anything is read. follow throws
 * if a step starts no activity, so every menu entry has to open one.
 */
package com.lanridex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanridex.downLoad.service.DownloadService;
import com.lanridex.main.SplashActivity;
import com.lanridex.samworld.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not run by the test command): starts the app as the launcher would, with
 * the content server stand-in up, follows each screen the app opens, prints what each shows and saves a
 * picture of each under target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Numbers the screens; the value is used both in the printed header and as the two-digit
	 * prefix of each picture's file name.
	 */
	private int screens;

	@Test
	public void start() throws Exception {
		ContentServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// The phone-state permission and a device id are set so that reads of the device identity
		// succeed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// A real DownloadService is built and its binder registered, so a bindService call from
		// the app for this component receives this instance.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(new Intent(app, DownloadService.class)));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		show(splash);
		// Advances the main looper's clock by 2 s, so anything the splash screen posts with a
		// delay of up to two seconds runs before the next screen is followed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		Activity screen = follow(splash);
		show(screen);
		// The guide is optional: without a viewpager, the screen after the splash is taken to be
		// the home screen.
		if (screen.findViewById(R.id.viewpager) != null) {
			// the guide: swipe to its last page and press its start button
			ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
			// Jumps straight to the last page, count - 1, with false meaning no smooth scroll, so
			// no animation has to finish.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			settle();
			show(screen);
			screen.findViewById(R.id.iv_start_lanridex).performClick();
			screen = follow(screen);
			show(screen);
		}
		Activity home = screen;
		ListView menu = (ListView) home.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Opens the drawer before each entry, because finishing the previous entry's activity
			// returns to home.
			home.findViewById(R.id.imageButton1).performClick();
			settle();
			if (i == 0) {
				show(home);
			}
			// Clicks the entry with a freshly built row view, the way a ListView reports a tap on
			// item i.
			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
			Activity entry = follow(home);
			show(entry);
			// Finished so the next loop pass starts from home again; the home activity itself is
			// never rebuilt.
			entry.finish();
		}
	}

	/** Starts the activity that the given one asked for, as the system would. */
	private Activity follow(Activity from) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so each started activity is
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getName() + " started nothing");
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, next).setup().get();
		settle();
		return activity;
	}

	/** Lets the app's requests to the server come back (about a second). */
	private static void settle() throws InterruptedException {
		// About 50 × 20 ms of real time, with the looper idled on each pass, so server replies
		// arriving on other threads get their posted callbacks run.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("== screen " + (++screens) + ": " + activity.getClass().getName() + texts);

		File dir = new File("target/screens");
		dir.mkdirs();
		// Before layout the decor view can measure 0, and createBitmap refuses a zero width or
		// height, so the size is at least 1×1.
		int width = Math.max(root.getWidth(), 1);
		int height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Screen 3 of activity class X, for example, is saved as 03-X.png.
		File file = new File(dir, String.format("%02d-%s.png", screens, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   picture: " + file.getPath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Hidden and gone views are skipped together with all their children, so only visible text
		// is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
