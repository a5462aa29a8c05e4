/*
 * Robolectric tests of the download feature against ContentServer, covering the detail page's
 * cache action, DownloadService, the two lists in DownLoadActivity and the records kept by Dao.
 * setUp resets the server, the storage folders and the service's static lists through fresh, then
 * opens the Dao. Tests that need control over a transfer put a Gate in front of one file, which
 * can hold ranged requests or cut each to half, and read back how many ranges and bytes it served.
 * waitFor steps the main looper, so callbacks posted by download threads reach the UI, and each
 * finished file is compared byte for byte with what the server holds.
 */
package com.lanridex.downLoad;

import static com.lanridex.downLoad.DownloadSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.sportsdialogdemo.dialog.SpotsDialog;
import com.lanridex.AppTestRunner;
import com.lanridex.bean.FileStatus;
import com.lanridex.downLoad.db.factory.Dao;
import com.lanridex.downLoad.service.DownloadService;
import com.lanridex.main.media.MediaActivity;
import com.lanridex.samworld.R;
import com.lanridex.sliding.ParticularActivity;
import com.lanridex.util.Downloader;

import contentserver.ContentServer;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class DownloadTest {

	private static final String FILES = "http://vr.contenthub.example/files/";
	/**
	 * 256 KiB, the size each test video is expected to have; 262144 bytes formats as "256.00KB" in
	 * a row's schedule text.
	 */
	private static final int SIZE = 256 * 1024;

	private ContentServer server;
	private Application app;
	private Dao dao;

	@Before
	public void setUp() throws Exception {
		server = fresh();
		app = RuntimeEnvironment.getApplication();
		dao = Dao.getInstance(app);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int drawable(View view) {
		// The resource id the background was inflated from, which tells which icon the row's
		// button shows.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private long fileRequests(String name) {
		// Counts every GET of the file in the server log, with or without a Range header.
		return server.log().stream().filter(l -> l.equals("GET /files/" + name)).count();
	}

	/** Job 1: away from wifi, after 继续下载, the detail page caches its video into the service's folder. */
	@Test
	public void cachesVideoFromDetailPage() throws Exception {
		// A one-element array, so the anonymous callback can store the last finished FileStatus
		// where the test can read it.
		FileStatus[] over = new FileStatus[1];
		bindNewService().setLoadCallback(new DownloadService.DownLoadCallback() {
			public void refreshUI(FileStatus f) {}
			public void downLoadOver(FileStatus f) { over[0] = f; }
			public void deleteFile(String url) {}
		});
		// A mobile network makes the detail page ask before downloading instead of starting at
		// once.
		network(ConnectivityManager.TYPE_MOBILE);
		Intent intent = new Intent(app, ParticularActivity.class).putExtra("id", "1").putExtra("title", "海底世界");
		ParticularActivity page = Robolectric.buildActivity(ParticularActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
		// Waits for the page's first isCache report, made before anything is cached, so that
		// createCache is called on a fully loaded page.
		waitFor(() -> "javascript:samShow.isCache(1)".equals(web.getLastLoadedUrl()));

		page.createCache("1");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("继续下载", warning.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button, 继续下载, starts the download despite the mobile network.
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Status 1 on the service's list entry, together with a finished record in the Dao, marks
		// the download as complete.
		waitFor(() -> dao.isOverExist("海底世界.mp4") && DownloadService.list.get(0).getStatus() == 1);

		assertEquals(SIZE, DownloadService.list.get(0).getCompleteSize());
		assertEquals(1, over[0].getStatus());
		assertEquals(8, fileRequests("media1.mp4"));// its size, then one range for each of the 7 threads
		assertTrue(sameFile(SD + "media/海底世界.mp4", fetch(FILES + "media1.mp4")));
		// Once the download is done, no unfinished record is left.
		assertTrue(dao.getFileStatus().isEmpty());
		// The finished record carries the description text the page supplied for video 1.
		assertEquals("海洋 · 3分钟", dao.getOverList().get(0).getMes());
		assertEquals("javascript:samShow.isCache(3)", web.getLastLoadedUrl());

		// on wifi it goes at once, and the same video adds nothing
		network(ConnectivityManager.TYPE_WIFI);
		int toasts = ShadowToast.shownToastCount();
		page.createCache("1");
		// On wifi the second request shows two toasts and a spots dialog with no warning, and
		// makes one more GET without adding a second download.
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		AlertDialog spots = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(spots instanceof SpotsDialog);// no warning this time
		// A back key press, down then up, must close the spots dialog.
		spots.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		spots.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(spots.isShowing());
		assertEquals(1, dao.getOverList().size());
		assertEquals(1, DownloadService.list.size());
		assertEquals(9, fileRequests("media1.mp4"));

		ParticularActivity again = Robolectric.buildActivity(ParticularActivity.class, intent).setup().get();
		ShadowWebView web2 = shadowOf((WebView) again.findViewById(R.id.webview));
		// A new detail page for a video already cached reports isCache(2).
		waitFor(() -> "javascript:samShow.isCache(2)".equals(web2.getLastLoadedUrl()));

		// commenting on the first page still works
		SQLiteDatabase db = app.openOrCreateDatabase("VR_db.db", 0, null);
		// Creates the user table if missing and inserts one user row, so that posting a comment
		// finds a signed-in user.
		db.execSQL("CREATE TABLE IF NOT EXISTS vr_user (userId VARCHAR(120), userGender VARCHAR(20),imgPath VARCHAR(255),userName VARCHAR(80),signature VARCHAR(80))");
		db.execSQL("INSERT INTO vr_user (userId, userName, imgPath) VALUES ('100', 'demo', '')");
		EditText comment = (EditText) page.findViewById(R.id.comment);
		comment.setText("缓存之后还能评论吗");
		// Enter in the comment field submits it; the page then loads a succAdd call, and the
		// server's reviews table should hold the text.
		comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:samShow.succAdd("));
		assertEquals("缓存之后还能评论吗", server.table("reviews").get(0).get("reviewContent"));
	}

	/** Job 2: the manager shows, pauses, resumes, finishes, plays and deletes a download. */
	@Test
	public void managerPausesResumesPlaysAndDeletes() throws Exception {
		String url = FILES + "media2.mp4";
		Gate gate = new Gate(server, "media2.mp4");
		DownloadService service = bindNewService();
		// Held before the download starts, so every ranged request waits and the downloader stays
		// in the downloading state while the manager opens.
		gate.held = true;
		service.download(url, "雪山滑翔", FILES + "media2.png", "极限 · 2分钟", new Handler(Looper.getMainLooper()));
		waitFor(() -> DownloadService.downloaders.containsKey(url) && DownloadService.downloaders.get(url).isDownloading());

		DownLoadActivity manager = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		idle();
		// Before the unfinished tab is chosen, the empty-state view is still shown.
		assertEquals(View.VISIBLE, manager.findViewById(R.id.overDload).getVisibility());
		manager.findViewById(R.id.tab_unfinished).performClick();
		assertTrue(manager.findViewById(R.id.cursor1).getAnimation() instanceof TranslateAnimation);
		ListView list = (ListView) manager.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(View.GONE, manager.findViewById(R.id.overDload).getVisibility());
		assertEquals("雪山滑翔.mp4", text(list.getChildAt(0), R.id.name));
		// While the transfer is held, the row shows 0.0% and the stop icon.
		assertEquals("0.0%", text(list.getChildAt(0), R.id.scale));
		assertEquals(R.drawable.stop, drawable(list.getChildAt(0).findViewById(R.id.button)));

		list.getChildAt(0).findViewById(R.id.button).performClick();// pause
		assertEquals(R.drawable.play_03, drawable(list.getChildAt(0).findViewById(R.id.button)));
		gate.cut = true;
		// Releasing the gate with cut set lets the 7 waiting range requests complete; served is
		// reset afterwards so that only the resumed run is counted.
		gate.held = false;
		waitFor(() -> gate.ranges == 7);// the paused threads get their answers and write nothing
		gate.served = 0;
		list.getChildAt(0).findViewById(R.id.button).performClick();// resume: the server now sends half of each range
		Downloader downloader = DownloadService.downloaders.get(url);
		// With each range cut in half, the resumed transfer stops at 50.0%.
		waitFor(() -> !downloader.isDownloading() && "50.0%".equals(text(list.getChildAt(0), R.id.scale)));
		int half = gate.served;
		assertEquals(half, ((ProgressBar) list.getChildAt(0).findViewById(R.id.seek)).getProgress());
		// The progress bar holds the byte count served, and the schedule text reads as that size
		// in FormetFileSize form over "256.00KB".
		assertEquals(com.lanridex.util.Utils.FormetFileSize(half) + "/256.00KB", text(list.getChildAt(0), R.id.schedule));

		gate.cut = false;
		gate.served = 0;
		list.getChildAt(0).findViewById(R.id.button).performClick();
		waitFor(() -> dao.isOverExist("雪山滑翔.mp4") && manager.findViewById(R.id.Dload).getVisibility() == View.VISIBLE);
		// The final run must fetch exactly the missing SIZE - half bytes, so no byte already
		// written is fetched again.
		assertEquals(SIZE - half, gate.served);
		assertTrue(sameFile(SD + "media/雪山滑翔.mp4", gate.data));

		manager.findViewById(R.id.tab_finish).performClick();
		ListView over = (ListView) manager.findViewById(R.id.overlist);
		waitFor(() -> over.getChildCount() == 1);
		SliderView row = (SliderView) over.getChildAt(0);
		assertEquals("雪山滑翔.mp4", text(row, R.id.title));
		assertEquals("极限 · 2分钟", text(row, R.id.msg));
		// A thumbnail is stored under img/, named after the video file with ".jpg" appended.
		assertTrue(new File(SD + "img/雪山滑翔.mp4.jpg").isFile());
		assertNotNull(((LinearLayout) row.findViewById(R.id.term)).getBackground());

		row.findViewById(R.id.play).performClick();
		Intent play = shadowOf(manager).getNextStartedActivity();
		assertEquals(MediaActivity.class.getName(), play.getComponent().getClassName());
		// Play opens MediaActivity with the downloaded file's full path as the path extra.
		assertEquals(SD + "media/雪山滑翔.mp4", play.getStringExtra("path"));

		int y = row.getTop() + row.getHeight() / 2;
		// A 180 px drag to the left opens the row fully, so that its scroll equals the width of
		// the delete holder.
		drag(over, 200, 20, y);
		assertEquals(row.findViewById(R.id.holder).getWidth(), row.getScrollX());
		row.findViewById(R.id.holder).performClick();
		// Confirming the dialog deletes the file and its finished record and brings back the empty
		// view.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[雪山滑翔.mp4] 删除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(SD + "media/雪山滑翔.mp4").exists());
		assertTrue(dao.getOverList().isEmpty());
		assertEquals(View.VISIBLE, manager.findViewById(R.id.overDload).getVisibility());
	}

	/** Job 3: a download stopped half way shows as downloading after a restart and finishes from where it stopped. */
	@Test
	public void unfinishedDownloadResumesAfterRestart() throws Exception {
		String url = FILES + "media3.mp4";
		Gate gate = new Gate(server, "media3.mp4");
		// Cut from the start, so the first run ends at half of the file.
		gate.cut = true;
		bindNewService().download(url, "城市夜景", FILES + "media3.png", "城市 · 4分钟", new Handler(Looper.getMainLooper()));
		waitFor(() -> gate.served > 0 && !DownloadService.downloaders.get(url).isDownloading());
		int half = gate.served;

		// the app starts again
		newStart();
		// After the static lists are cleared, the new service rebuilds its list from the database,
		// with half of the file complete.
		bindNewService();
		assertEquals(half, DownloadService.list.get(0).getCompleteSize());
		Intent intent = new Intent(app, ParticularActivity.class).putExtra("id", "3").putExtra("title", "城市夜景");
		WebView web = (WebView) Robolectric.buildActivity(ParticularActivity.class, intent).setup().get().findViewById(R.id.webview);
		waitFor(() -> "javascript:samShow.isCache(3)".equals(shadowOf(web).getLastLoadedUrl()));
		DownLoadActivity manager = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		idle();
		manager.findViewById(R.id.tab_unfinished).performClick();
		ListView list = (ListView) manager.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("50.0%", text(list.getChildAt(0), R.id.scale));

		gate.cut = false;
		gate.served = 0;
		list.getChildAt(0).findViewById(R.id.button).performClick();
		waitFor(() -> dao.isOverExist("城市夜景.mp4"));
		// After a restart the download must still fetch only the missing SIZE - half bytes.
		assertEquals(SIZE - half, gate.served);
		assertTrue(sameFile(SD + "media/城市夜景.mp4", gate.data));
	}

	/** Unfinished records, finished ones and thread progress stay apart; quotes in values are kept as they are. */
	@Test
	public void daoKeepsRecordsApart() {
		String url = FILES + "it's.mp4";
		// Quotes in the name and text fields check that the records store them unchanged.
		FileStatus fs = new FileStatus("It's \"360\".mp4", url, 0, 0, 100, "bg'", "mes'");
		dao.insertFileStatus(fs);
		// Two thread records of 10 and 20 bytes give the unfinished record a completeSize of 30,
		// even though the FileStatus was inserted with 0.
		dao.saveInfos(Arrays.asList(new Downloader.DownloadInfo(0, 0, 49, 10, url), new Downloader.DownloadInfo(1, 50, 99, 20, url)));
		assertTrue(dao.isExist(url) && dao.isDownLoadExist(fs.getName()) && !dao.isOverExist(fs.getName()));
		assertEquals(30, dao.getFileStatus().get(0).getCompleteSize());
		assertEquals(fs.getName(), dao.getFileName(url));
		// An unknown URL gives an empty name, not null.
		assertEquals("", dao.getFileName(FILES + "other.mp4"));

		dao.updateFileDownStatus(100, 1, url);
		dao.insertOverDownload(fs, SD + "media/" + fs.getName());
		// Moving the download to the finished records removes its unfinished record and thread
		// records, while isExist stays true.
		assertTrue(dao.getFileStatus().isEmpty());
		assertFalse(dao.isDownLoadExist(fs.getName()) || dao.isHasInfors(url));
		assertTrue(dao.isOverExist(fs.getName()) && dao.isExist(url));// caching it again adds nothing
		assertEquals("mes'", dao.getOverList().get(0).getMes());

		dao.deleteOver(url);
		// deleteOver removes the finished record, so isExist becomes false.
		assertFalse(dao.isExist(url));
		assertTrue(dao.getOverList().isEmpty());
	}

	/** Two downloads started together both run; the one finishing under the open manager leaves the unfinished list. */
	@Test
	public void twoDownloadsStartedTogetherBothFinish() throws Exception {
		Gate one = new Gate(server, "media1.mp4"), two = new Gate(server, "media3.mp4");
		// The second file is cut so it stops half way while the first completes.
		two.cut = true;
		DownloadService service = bindNewService();
		DownLoadActivity manager = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		idle();
		manager.findViewById(R.id.tab_unfinished).performClick();
		service.download(FILES + "media1.mp4", "海底世界", "", "", new Handler(Looper.getMainLooper()));
		service.download(FILES + "media3.mp4", "城市夜景", "", "", new Handler(Looper.getMainLooper()));
		// Waits in real time, up to 500 × 20 ms = 10 s, without stepping the looper: until all of
		// file one is served, seven ranges of file two are answered and no downloader runs.
		for (int i = 0; i < 500 && (one.served < SIZE || two.ranges < 7 || DownloadService.downloaders.values().stream().anyMatch(Downloader::isDownloading)); i++) {
			Thread.sleep(20);
		}
		waitFor(() -> dao.isOverExist("海底世界.mp4"));
		ListView list = (ListView) manager.findViewById(R.id.list);
		// Only the half-finished download stays in the unfinished list.
		waitFor(() -> list.getChildCount() == 1);
		two.cut = false;
		list.getChildAt(0).findViewById(R.id.button).performClick();
		waitFor(() -> dao.isOverExist("城市夜景.mp4"));
		assertTrue(sameFile(SD + "media/海底世界.mp4", one.data) && sameFile(SD + "media/城市夜景.mp4", two.data));
	}

	/** A short slide springs back; deleting a running download stops it and removes its record, file and row. */
	@Test
	public void deletingRunningDownloadStopsAndRemovesIt() throws Exception {
		String url = FILES + "media3.mp4";
		Gate gate = new Gate(server, "media3.mp4");
		gate.held = true;
		bindNewService().download(url, "城市夜景", FILES + "media3.png", "", new Handler(Looper.getMainLooper()));
		waitFor(() -> DownloadService.downloaders.containsKey(url) && DownloadService.downloaders.get(url).isDownloading());
		Downloader downloader = DownloadService.downloaders.get(url);
		DownLoadActivity manager = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		idle();
		manager.findViewById(R.id.tab_unfinished).performClick();
		ListView list = (ListView) manager.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 1);
		SliderView row = (SliderView) list.getChildAt(0);
		int y = row.getTop() + row.getHeight() / 2;
		drag(list, 200, 180, y);
		// A 20 px drag is too short and the row springs back to 0.
		assertEquals(0, row.getScrollX());
		drag(list, 200, 20, y);
		assertEquals(row.findViewById(R.id.holder).getWidth(), row.getScrollX());

		row.findViewById(R.id.holder).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Deleting stops the downloader at once, even while its requests are still held.
		assertFalse(downloader.isDownloading());
		waitFor(() -> manager.findViewById(R.id.Dload).getVisibility() == View.VISIBLE);
		gate.held = false;
		// The gate is released after deletion, and 300 ms gives the held threads time to return
		// before the test checks that the record, map entry, list entry and file are all gone.
		Thread.sleep(300);
		assertEquals("[城市夜景.mp4] 删除成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(dao.isExist(url) || DownloadService.downloaders.containsKey(url));
		assertTrue(DownloadService.list.isEmpty());
		assertFalse(new File(SD + "media/城市夜景.mp4").exists());
	}
}
