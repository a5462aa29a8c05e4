package com.lanridex.downLoad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanridex.downLoad.service.DownloadService;

import contentserver.ContentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the download tests share: a fresh device and server, the bound service, waiting, and a gate. */
public final class DownloadSupport {

	public static final String SD = "/mnt/sdcard/lanridex/";

	/** The server up and reset, /mnt/sdcard as the external storage (as on the devices), no download kept. */
	public static ContentServer fresh() throws Exception {
		ContentServer server = ContentServer.start();
		server.reset();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/mnt/sdcard"));
		for (String dir : new String[] { "media", "img" }) {
			File[] files = new File(SD + dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
		newStart();
		return server;
	}

	/** Forgets what DownloadService keeps in memory, as a new start of the app does. */
	public static void newStart() {
		DownloadService.list = new ArrayList<>();
		DownloadService.localDownList.clear();
		DownloadService.downloaders.clear();
	}

	/** A new DownloadService (as after a start of the app), handed to bindService. */
	public static DownloadService bindNewService() {
		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
		return service;
	}

	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper (100 ms of its clock a step) until the condition holds, at most 15 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Runs what is due on the main looper (a dialog's button, a binding) and 100 ms of its clock. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public static boolean sameFile(String path, byte[] expected) throws Exception {
		return new File(path).isFile() && Arrays.equals(Files.readAllBytes(Paths.get(path)), expected);
	}

	/** Drags a finger on the view from x1 to x2 at height y. */
	public static void drag(View view, int x1, int x2, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y, 0));
	}

	/**
	 * Stands in front of the server's files/NAME for one video: serves the same bytes, and while
	 * held keeps the ranged requests waiting (and the server with them), while cut answers only the first half of each range.
	 * Counts the ranged requests it answers and the bytes it serves them.
	 */
	public static final class Gate implements ContentServer.Route {
		final byte[] data;
		volatile boolean held;
		volatile boolean cut;
		volatile int served;
		volatile int ranges;

		Gate(ContentServer server, String name) throws Exception {
			data = fetch("http://vr.contenthub.example/files/" + name);
			server.route("files/" + name, this);
		}

		@Override
		public Object handle(ContentServer.Request req) throws Exception {
			if (req.headers.get("Range") == null) {
				return ContentServer.ranged(req, data, "video/mp4");
			}
			for (long end = System.currentTimeMillis() + 20000; held && System.currentTimeMillis() < end;) {
				Thread.sleep(10);// at most 20 s, so that a failed test does not hold the server
			}
			byte[] part = ContentServer.ranged(req, data, "video/mp4");
			if (cut) {
				part = Arrays.copyOf(part, part.length / 2);
			}
			served += part.length;
			ranges++;
			return part;
		}
	}
}
