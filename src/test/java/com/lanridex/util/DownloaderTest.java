package com.lanridex.util;

import static com.lanridex.downLoad.DownloadSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanridex.AppTestRunner;
import com.lanridex.bean.LoadInfo;
import com.lanridex.downLoad.db.factory.Dao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DownloaderTest {

	private static final String VIDEO = "http://vr.contenthub.example/files/media1.mp4";
	private static final String NONE = "http://vr.contenthub.example/files/none.txt";
	/**
	 * The byte length the tests expect for media1.mp4, 256 × 1024 = 262144.
	 */
	private static final int SIZE = 256 * 1024;

	private Context app;

	@Before
	public void setUp() throws Exception {
		fresh();
		app = RuntimeEnvironment.getApplication();
	}

	/** Paused part way, each thread's progress is in Dao, and resuming fetches only the rest. */
	@Test
	public void pausedDownloadResumesWhereItStopped() throws Exception {
		AtomicInteger reported = new AtomicInteger();
		Downloader[] downloader = new Downloader[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				// runs on a download thread as it reports a block: pause once 64 KiB are in
				if (reported.addAndGet(msg.arg1) >= 64 * 1024 && reported.get() - msg.arg1 < 64 * 1024) {
					downloader[0].pause();
				}
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
		};
		downloader[0] = new Downloader(VIDEO, SD + "media", "part.mp4", 3, app, handler);
		assertEquals(0, downloader[0].getDownloaderInfors().getComplete());
		downloader[0].download();
		waitFor(() -> !downloader[0].isDownloading());

		LoadInfo stopped = downloader[0].getDownloaderInfors();
		// Dao's stored progress equals the bytes reported, so no reported block went unrecorded.
		assertEquals(reported.get(), stopped.getComplete());
		assertTrue(stopped.getComplete() < SIZE);
		assertEquals(SIZE, stopped.getFileSize());
		downloader[0].download();
		waitFor(() -> !downloader[0].isDownloading());
		// The reported total runs across both calls, so reaching exactly SIZE shows the resumed
		// run fetched only the bytes still missing.
		assertEquals(SIZE, reported.get());
		assertTrue(sameFile(SD + "media/part.mp4", fetch(VIDEO)));
	}

	/** Where the server gives no size there is nothing to download and nothing is kept. */
	@Test
	public void noSizeGivesNoInfo() {
		assertNull(new Downloader(NONE, SD + "media", "none.txt", 3, app, new Handler(Looper.getMainLooper())).getDownloaderInfors());
		assertFalse(Dao.getInstance(app).isHasInfors(NONE));
	}

	/** Job 4: ParticularActivity.downloadRun's FileDownloader fetches its URL into its folder under its title. */
	@Test
	public void fileDownloaderFetchesIntoFolderUnderTitle() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory() + "/lanridex/media/");
		List<Integer> sizes = new ArrayList<>();
		// The listener must receive strictly increasing totals that end at SIZE.
		new FileDownloader(app, VIDEO, dir, 5, "三目世界.mp4").download(sizes::add);
		assertTrue(sameFile(dir + "/三目世界.mp4", fetch(VIDEO)));
		for (int i = 1; i < sizes.size(); i++) {
			assertTrue(sizes.get(i) > sizes.get(i - 1));
		}
		assertEquals(SIZE, (int) sizes.get(sizes.size() - 1));

		new FileDownloader(app, VIDEO, dir, 5, "no-listener.mp4").download(null);
		assertTrue(sameFile(dir + "/no-listener.mp4", fetch(VIDEO)));
		try {
			// A URL without a size must throw a RuntimeException and leave no file under the
			// title.
			new FileDownloader(app, NONE, dir, 5, "none.txt").download(null);
			fail();
		} catch (RuntimeException e) {
			assertFalse(new File(dir, "none.txt").exists());
		}
	}
}
