package com.lanridex.sliding;

import static com.lanridex.main.login.AccountSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.lanridex.AppTestRunner;
import com.lanridex.bean.IpConnection;
import com.lanridex.downLoad.service.DownloadService;
import com.lanridex.main.media.MediaActivity;
import com.lanridex.samworld.R;

import contentserver.ContentServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ParticularActivityTest {

	private ContentServer server;
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		server.reset();
		IpConnection.setUserID("");
		// The table is created if absent and then emptied, so each test sees only the rows it
		// inserts; the refusal test depends on starting with no user row.
		db = RuntimeEnvironment.getApplication().openOrCreateDatabase("VR_db.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS vr_user (userId VARCHAR(120), userGender VARCHAR(20),imgPath VARCHAR(255),userName VARCHAR(80),signature VARCHAR(80))");
		db.execSQL("DELETE FROM vr_user");
		// the download service the page binds to
		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// The binder from the service's own onBind is registered under DownloadService's component
		// name, so a bindService call from the activity for that component receives this
		// instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(new Intent(app, DownloadService.class)));
	}

	/**
	 * Reads a private field by reflection. getDeclaredField looks only at fields declared on the
	 * owner's runtime class, so an inherited field throws NoSuchFieldException.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Opens the page of media 1 and lets it finish loading, as the WebView would report it. */
	private ParticularActivity open() throws Exception {
		Intent intent = new Intent().putExtra("id", "1").putExtra("title", "海底世界");
		// loopj holds its answer's handler weakly: await it before the busy rest of the start-up
		ActivityController<ParticularActivity> controller = Robolectric.buildActivity(ParticularActivity.class, intent).create();
		final ParticularActivity activity = controller.get();
		// The detail answer counts as handled once the private text field no longer equals the
		// empty string; only then is the rest of the lifecycle run.
		waitFor(() -> !"".equals(field(activity, "text")));
		controller.start().resume().visible();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		// By resume the WebView must have been asked for media 1's show page.
		assertEquals("http://vr.contenthub.example/media/show/1", shadowOf(web).getLastLoadedUrl());
		// onPageFinished is called by hand because the shadow WebView loads nothing, so whatever
		// the activity does when the page finishes would otherwise never run.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://vr.contenthub.example/media/show/1");
		return activity;
	}

	@Test
	public void detailFillsTheShareTextAndPlayRecordsHistory() throws Exception {
		db.execSQL("INSERT INTO vr_user (userId, userName, imgPath) VALUES ('100', 'demo', '')");
		ParticularActivity activity = open();
		// The share text is the intent's title wrapped in # marks, followed by the description the
		// server gave for media 1.
		assertEquals("#海底世界# 在珊瑚礁间环游的360度全景视频。", field(activity, "text"));
		assertEquals("http://vr.contenthub.example/files/media1.png", field(activity, "imageurl"));

		// The activity registers itself as the JavaScript interface named "particular", so goPlay
		// is called here just as the page's script would call it.
		ParticularActivity page = (ParticularActivity) shadowOf((WebView) activity.findViewById(R.id.webview))
				.getJavascriptInterface("particular");
		page.goPlay();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://vr.contenthub.example/files/media1.mp4", play.getStringExtra("path"));
		// The play record reaches the server asynchronously, so the test waits until the history
		// table holds exactly one row.
		final List<Map<String, Object>> history = server.table("history");
		waitFor(() -> history.size() == 1);
		assertEquals("100", history.get(0).get("userId"));
		assertEquals("1", history.get(0).get("mediaId"));
		assertEquals("01:00", history.get(0).get("viewTime"));
	}

	@Test
	public void enterInTheCommentBoxPostsTheReviewAndThePageShowsIt() throws Exception {
		db.execSQL("INSERT INTO vr_user (userId, userName, imgPath) VALUES ('100', 'demo', 'head.png')");
		ParticularActivity activity = open();
		final EditText comment = (EditText) activity.findViewById(R.id.comment);
		final WebView web = (WebView) activity.findViewById(R.id.webview);
		comment.setText("珊瑚礁真的很好看");
		// An ENTER key-down in the comment box is what sends the review; there is no button press.
		comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		// An emptied comment box is the signal that the post succeeded.
		waitFor(() -> comment.getText().length() == 0);
		String call = shadowOf(web).getLastLoadedUrl();
		// The page is told about the new review by loading a javascript: URL that calls
		// samShow.succAdd with the review's JSON, which carries the local user's name.
		assertTrue(call, call.startsWith("javascript:samShow.succAdd({") && call.contains("\"userName\":\"demo\"")
				&& call.contains("\"reviewContent\":\"珊瑚礁真的很好看\""));
		Map<String, Object> review = server.table("reviews").get(0);
		assertEquals("1", review.get("mediaId"));
		assertEquals("100", review.get("userId"));
	}

	@Test
	public void commentIsRefusedWhenShortWithoutUserOrOffline() throws Exception {
		// No vr_user row exists yet, so the first attempt has no user.
		ParticularActivity activity = open();
		EditText comment = (EditText) activity.findViewById(R.id.comment);
		KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);

		comment.setText("够长的一条评论");
		comment.dispatchKeyEvent(enter);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		// Once a user row exists, a three-character comment gets the length error instead.
		db.execSQL("INSERT INTO vr_user (userId, userName, imgPath) VALUES ('100', 'demo', '')");
		comment.setText("太短了");
		comment.dispatchKeyEvent(enter);
		assertEquals(activity.getString(R.string.send_langth_err), ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so a comment that passes the other
		// checks gets net_err.
		shadowOf(cm).setActiveNetworkInfo(null);
		comment.setText("够长的一条评论");
		comment.dispatchKeyEvent(enter);
		assertEquals(activity.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());

		// After a pause long enough for a stray post to arrive, the server must hold no review and
		// the box must still hold the text.
		Thread.sleep(200);
		assertTrue(server.table("reviews").isEmpty());
		assertEquals("够长的一条评论", comment.getText().toString());
	}

	@Test
	public void playBeforeTheMediaLoadsDoesNothingAndLoginIsExposed() throws Exception {
		Intent intent = new Intent().putExtra("id", "9").putExtra("title", "无");
		// setup() runs the whole lifecycle without waiting, so goPlay comes before any media has
		// loaded.
		ParticularActivity page = Robolectric.buildActivity(ParticularActivity.class, intent).setup().get();
		Thread.sleep(500);// past Utils.isFastClick's window
		page.goPlay();
		assertNull(shadowOf(page).getNextStartedActivity());
		// A WebView exposes only methods annotated @JavascriptInterface to page script, so
		// gosamLogin must carry it to be callable from the page.
		assertTrue(ParticularActivity.class.getMethod("gosamLogin").isAnnotationPresent(JavascriptInterface.class));
	}

	@Test
	public void shareOpensThePlatformsAndTheAnswerClosesThem() throws Exception {
		ParticularActivity activity = open();
		activity.getParticular("1");
		// Idling the main looper runs the work getParticular posted, which shows the share popup.
		shadowOf(Looper.getMainLooper()).idle();
		final PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		GridView platforms = (GridView) window.getContentView().findViewById(R.id.share_gridview);
		assertEquals(5, platforms.getAdapter().getCount());

		platforms.performItemClick(null, 0, 0);
		// The Platform stub answers on a background thread, so the test waits for the popup to
		// close; a successful share shows no toast.
		waitFor(() -> !window.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());

		activity.getParticular("1");
		shadowOf(Looper.getMainLooper()).idle();
		final PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(again.isShowing());
		// onError is called directly, as a platform would report a failure; the popup closes and
		// the failure toast is shown.
		activity.onError(ShareSDK.getPlatform("QQ"), Platform.ACTION_SHARE, new IllegalStateException("refused"));
		waitFor(() -> !again.isShowing());
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}
}
