/*
 * Tests MediaActivity's player controls with a fake video store. VideoStore is registered as the
 * MediaStore provider, so the activity's video query gets one fixed row and the URI it asked for
 * is recorded. start() launches the activity with "path" and "source" extras and runs the looper.
 * One test walks play, pause, scrubbing, panel toggling, view mode and field of view, the sensor
 * listener, and stop. Another checks that back stops the asset and that destroying cancels the
 * scrubber Timer. The last checks getSecondsToMinute.
 */
package com.lanridex.main.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrabex.android.lib.PFAsset;
import com.garrabex.android.lib.PFAssetStatus;
import com.garrabex.android.lib.PFView;
import com.lanridex.AppTestRunner;
import com.lanridex.samworld.R;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class MediaActivityTest {

	/** The device's media store as the host gives it: its videos' id, file and title. */
	public static class VideoStore extends ContentProvider {
		/**
		 * Static so the test can read the URI after the activity's query; setUp resets it because
		 * a static outlives each test.
		 */
		static Uri asked;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			asked = uri;
			// The cursor takes the caller's projection, so the three values in the row line up
			// with the columns only if the caller asks for id, file and title in that order.
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] { 1, "/sdcard/lanridex/media/海底世界.mp4", "海底世界" });
			return rows;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		// Registering under MediaStore.AUTHORITY sends the activity's media queries to VideoStore
		// instead of a real store.
		Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
		VideoStore.asked = null;
	}

	/**
	 * Ten rounds of idling with 20 ms sleeps, 200 ms in all. Work that arrives during a sleep is
	 * run by the next idle, which a single idle would miss.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Reads the resource id a view's background was created from, so backgrounds can be compared
	 * with R.drawable ids.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Kept in a field so backStopsTheAssetAndCloses can drive pause, stop and destroy itself.
	 */
	private ActivityController<MediaActivity> controller;

	private MediaActivity start() throws InterruptedException {
		Intent intent = new Intent().putExtra("path", "http://vr.contenthub.example/files/media1.mp4").putExtra("source", "external");
		controller = Robolectric.buildActivity(MediaActivity.class, intent).setup();
		MediaActivity activity = controller.get();
		idle();
		return activity;
	}

	@Test
	public void playerPlaysPausesSeeksSwitchesModeAndStops() throws Exception {
		MediaActivity activity = start();
		// The activity must query the external video content URI.
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoStore.asked);
		assertEquals(PFAssetStatus.PLAYING, activity._pfasset.getStatus());
		SeekBar scrubber = (SeekBar) activity.findViewById(R.id.scrubber);
		int duration = (int) activity._pfasset.getDuration();
		// The scrubber's range must equal the asset duration in whole units, and the total-time
		// label must be that duration formatted by getSecondsToMinute.
		assertEquals(duration, scrubber.getMax());
		assertEquals(activity.getSecondsToMinute(duration), ((TextView) activity.findViewById(R.id.totalTime)).getText().toString());
		View play = activity.findViewById(R.id.playbutton);
		// play_stop is shown while playing and play while paused, as checked after the first
		// toggle.
		assertEquals(R.drawable.play_stop, background(play));
		View panel = activity.findViewById(R.id.controlPanelLayout);
		assertEquals(View.GONE, panel.getVisibility());

		View picture = activity.findViewById(R.id.AbsoluteLayout1);
		// Each tap on the picture toggles the control panel between VISIBLE and GONE.
		picture.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		picture.performClick();
		assertEquals(View.GONE, panel.getVisibility());

		play.performClick();
		idle();
		assertEquals(PFAssetStatus.PAUSED, activity._pfasset.getStatus());
		assertEquals(R.drawable.play, background(play));
		play.performClick();
		idle();
		assertEquals(PFAssetStatus.PLAYING, activity._pfasset.getStatus());

		// The tracking callbacks are called by hand around setProgress to act like a drag:
		// progress 75 must become a playback time of 75.
		activity.onStartTrackingTouch(scrubber);
		scrubber.setProgress(75);
		activity.onStopTrackingTouch(scrubber);
		assertEquals(75f, activity._pfasset.getPlaybackTime(), 0.01f);
		idle();
		// 75 s is shown as "1:15 / " in the elapsed-time label.
		assertEquals("1:15 / ", ((TextView) activity.findViewById(R.id.pastTime)).getText().toString());

		View touch = activity.findViewById(R.id.touchbutton);
		PFView view = activity._pfview;
		// The first tap sets mode 2 with a 75° field of view and the pre background. The second
		// tap returns to mode 0 with 110° and the plain background.
		touch.performClick();
		assertEquals(2, view.getMode());
		assertEquals(75f, view.getFieldOfView(), 0);
		assertEquals(R.drawable.play_screen_pre, background(touch));
		touch.performClick();
		assertEquals(0, view.getMode());
		assertEquals(110f, view.getFieldOfView(), 0);
		assertEquals(R.drawable.play_screen, background(touch));

		// in MOTION navigation the view runs the head tracker while it is shown
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		assertEquals(1, shadowOf(sensors).getListeners().size());

		// Captured before the stop click so the status is read from the same asset object
		// afterwards.
		PFAsset asset = activity._pfasset;
		activity.findViewById(R.id.stopbutton).performClick();
		idle();
		assertEquals(PFAssetStatus.STOPPED, asset.getStatus());
		assertTrue(activity.isFinishing());
		// Stopping must also detach the view and remove the sensor listener.
		assertFalse(view.isAttachedToWindow());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void backStopsTheAssetAndCloses() throws Exception {
		MediaActivity activity = start();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertEquals(PFAssetStatus.STOPPED, activity._pfasset.getStatus());
		assertTrue(activity.isFinishing());
		// A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching fail
		// means destroy left the timer running.
		Timer monitor = activity._scrubberMonitorTimer;
		controller.pause().stop().destroy();
		try {
			monitor.schedule(new TimerTask() { public void run() {} }, 0);
			fail("the scrubber timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void secondsReadAsMinutes() {
		// Built without any lifecycle, since getSecondsToMinute needs no setup.
		MediaActivity activity = new MediaActivity();
		assertEquals("1:15", activity.getSecondsToMinute(75));
		// Seconds are padded to two digits (5 becomes "0:05", 65 becomes "1:05"), and 120 becomes
		// "2:00".
		assertEquals("0:05", activity.getSecondsToMinute(5));
		assertEquals("1:05", activity.getSecondsToMinute(65));
		assertEquals("2:00", activity.getSecondsToMinute(120));
	}
}
