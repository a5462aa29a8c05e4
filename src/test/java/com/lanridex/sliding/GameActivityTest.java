/*
 * Tests GameActivity, the game detail page. setUp resets the ContentServer, clears the user id in
 * IpConnection and seeds a single vr_user row for user 100. open() builds the activity in stages,
 * checks the WebView URL and reports the page as finished. Tests then call the page's JavaScript
 * bridge, post a review from the comment box, call sendReview directly and drive the share popup.
 */
package com.lanridex.sliding;

import static com.lanridex.sliding.ParticularActivityTest.field;
import static com.lanridex.main.login.AccountSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lanridex.AppTestRunner;
import com.lanridex.bean.IpConnection;
import com.lanridex.samworld.R;

import contentserver.ContentServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class GameActivityTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		server.reset();
		IpConnection.setUserID("");
		// CREATE IF NOT EXISTS followed by DELETE leaves the table holding exactly this one row,
		// whatever earlier tests left behind.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("VR_db.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS vr_user (userId VARCHAR(120), userGender VARCHAR(20),imgPath VARCHAR(255),userName VARCHAR(80),signature VARCHAR(80))");
		db.execSQL("DELETE FROM vr_user");
		db.execSQL("INSERT INTO vr_user (userId, userName, imgPath) VALUES ('100', 'demo', '')");
	}

	private GameActivity open() throws Exception {
		Intent intent = new Intent().putExtra("id", "g-space").putExtra("title", "太空漫步");
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).create();
		final GameActivity activity = controller.get();
		// Only create() runs at first. The test waits until the activity's "text" field, read
		// through ParticularActivityTest.field, is no longer empty, and only then starts and
		// resumes it, so the later steps see the loaded detail.
		waitFor(() -> !"".equals(field(activity, "text")));
		controller.start().resume().visible();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		assertEquals("http://vr.contenthub.example/game/toShow/g-space", shadowOf(web).getLastLoadedUrl());
		// The shadow WebView does not report load completion by itself, so the client's
		// onPageFinished is called by hand.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://vr.contenthub.example/game/toShow/g-space");
		return activity;
	}

	@Test
	public void detailFillsTheShareTextAndLoadCountsTheDownload() throws Exception {
		final GameActivity activity = open();
		assertEquals("#太空漫步# 在空间站外完成维修任务。", field(activity, "text"));

		// The object registered as the "particular" JavaScript interface is the activity itself,
		// so the test calls the page's methods on it directly.
		GameActivity page = (GameActivity) shadowOf((WebView) activity.findViewById(R.id.webview))
				.getJavascriptInterface("particular");
		page.gameLoad("http://vr.contenthub.example/files/space.apk");
		// The download count is checked only after the VIEW intent for the link has appeared, and
		// by then it must be 1.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://vr.contenthub.example/files/space.apk", open.getDataString());
		assertEquals(1, server.find("downloads", "gameKey", "g-space").get("count"));
	}

	@Test
	public void enterInTheCommentBoxPostsTheGameReview() throws Exception {
		GameActivity activity = open();
		final EditText comment = (EditText) activity.findViewById(R.id.comment);
		comment.setText("修空间站好刺激啊");
		comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> comment.getText().length() == 0);
		String call = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
		// After the review is posted, the comment box is cleared and the page is sent a
		// javascript: URL calling gameShow.succAdd with the review, including its text. The stored
		// review carries the game key and user 100 from the local row.
		assertTrue(call, call.startsWith("javascript:gameShow.succAdd({") && call.contains("修空间站好刺激啊"));
		Map<String, Object> review = server.table("reviews").get(0);
		assertEquals("g-space", review.get("gameKey"));
		assertEquals("100", review.get("userId"));

	}

	@Test
	public void reviewFromThePageBeforeTheUserIsLoadedDoesNotCrash() throws Exception {
		GameActivity activity = open();
		// Calling sendReview directly with commentContent set stands in for the page posting a
		// review while IpConnection's user id is still empty. The reply arrives off the main
		// thread, so the test sleeps and then idles before reading the login toast. The reviews
		// table must stay empty.
		activity.commentContent = "修空间站好刺激啊";
		activity.sendReview();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(server.table("reviews").isEmpty());
	}

	@Test
	public void shareSendsToThePlatformAndClosesOnItsAnswer() throws Exception {
		GameActivity activity = open();
		activity.gameShare("g-space");
		shadowOf(Looper.getMainLooper()).idle();
		final PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		((GridView) window.getContentView().findViewById(R.id.share_gridview)).performItemClick(null, 2, 2);
		// The grid item at position 2 is one share platform. The popup closes only when that share
		// answers, hence the wait.
		waitFor(() -> !window.isShowing());
	}
}
