/*
 * Tests how the list screens open details, games and links. setUp resets the server, sets the user
 * and device ids in IpConnection and builds TabActivity with all four tab fragments created. Each
 * test calls the navigation methods of fragments and activities directly, as their pages would,
 * and opened() polls for the resulting intent and checks its target, id and title. Other tests
 * cover download counting, links that leave the app, the form filled after a page loads, the
 * collect tabs and the More menu.
 */
package com.lanridex.sliding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanridex.AppTestRunner;
import com.lanridex.bean.IpConnection;
import com.lanridex.main.tag.TabActivity;
import com.lanridex.samworld.R;
import com.loopj.android.http.AsyncHttpClient;

import contentserver.ContentServer;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ListsTest {

	private ContentServer server;
	private TabActivity tab;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start();
		server.reset();
		IpConnection.setUserID("100");
		IpConnection.setDEVICE_ID("860000000000099");
		tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		// Clicking from tab 3 back to tab 0 creates every fragment, so fragment(i) finds each one
		// by tag, and the screen ends on tab 0.
		for (int i = 3; i >= 0; i--) {
			((ViewGroup) tab.findViewById(R.id.mBottomTabView)).getChildAt(i).performClick();
		}
		Thread.sleep(600); // past Utils.isFastClick's 500 ms
	}

	/**
	 * Returns the fragment tagged with index, or null if that tab was never shown.
	 */
	private Fragment fragment(int index) {
		return tab.getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
	}

	/** Waits for the activity's next start (a screen by type, or ACTION_VIEW of a link when type is null). */
	private static Intent opened(Activity from, Class<?> type, String id, String title) throws Exception {
		// Polls up to 250 times, idling the main looper and sleeping 20 ms between tries, about
		// five seconds in all. After a hit it sleeps 600 ms so that the next tap falls outside the
		// fast-click window.
		Intent next = null;
		for (int i = 0; i < 250 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(from).getNextStartedActivity();
			Thread.sleep(next == null ? 20 : 600);
		}
		// With type null the intent must be ACTION_VIEW with id as its data URI; otherwise it must
		// target type and carry id as a string extra. A null title checks that no title extra was
		// set.
		assertEquals(type == null ? Intent.ACTION_VIEW : type.getName(), type == null ? next.getAction() : next.getComponent().getClassName());
		assertEquals(id, type == null ? next.getDataString() : next.getStringExtra("id"));
		assertEquals(title, next.getStringExtra("title"));
		return next;
	}

	private static String loaded(Activity activity, int webView) {
		return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void listsOpenMediaAndGames() throws Exception {
		((FragmentLoad) fragment(0)).goChosen("1", "海底世界", "1");
		// goChosen's third argument picks the screen: "1" opens ParticularActivity and "2" opens
		// GameActivity.
		opened(tab, ParticularActivity.class, "1", "海底世界");
		((FragmentLoad) fragment(0)).goChosen("2", "极速赛车", "2");
		opened(tab, GameActivity.class, "2", "极速赛车");
		((FragmentLoad2) fragment(1)).go(2, "雪山滑翔");
		// go takes an int id, but the id extra still arrives as the string "2".
		opened(tab, ParticularActivity.class, "2", "雪山滑翔");
		((GameFragment) fragment(2)).goGame("1", "太空漫步");
		((GameFragment) fragment(2)).goGame("2", "极速赛车");
		// The second goGame came within the fast-click window, so only the first call opened a
		// screen and nothing else is queued.
		opened(tab, GameActivity.class, "1", "太空漫步");
		assertNull(shadowOf(tab).getNextStartedActivity());

		fragment(3).getView().findViewById(R.id.btn_class4).performClick();
		// Classify button 4 carries no id extra, so id is passed as null; the category goes in
		// "categroyId" instead.
		Intent toList = opened(tab, ClassifyListActivity.class, null, "环游世界");
		assertEquals("4", toList.getStringExtra("categroyId"));
		ClassifyListActivity list = Robolectric.buildActivity(ClassifyListActivity.class, toList).setup().get();
		assertEquals("环游世界", ((TextView) list.findViewById(R.id.txtHeadTitle)).getText().toString());
		// The list screen loads the classify URL with its category appended, "4" here.
		assertEquals(IpConnection.getClassifyList_external() + "4", loaded(list, R.id.classify_list_view));
		list.go(3, "城市夜景");
		opened(list, ParticularActivity.class, "3", "城市夜景");

		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertEquals(IpConnection.getHistory_external(), loaded(history, R.id.historyView));
		history.go(1, "海底世界");
		opened(history, ParticularActivity.class, "1", "海底世界");

		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		collect.go(3, "城市夜景");
		opened(collect, ParticularActivity.class, "3", "城市夜景");
		collect.goGame("2", "极速赛车");
		opened(collect, GameActivity.class, "2", "极速赛车");
	}

	@Test
	public void gameDownloadsAreCountedThenOpened() throws Exception {
		GameFragment games = (GameFragment) fragment(2);
		new AsyncHttpClient(); // its first creation is slow; the two taps must come within 500 ms
		games.goLoad("http://vr.contenthub.example/files/race.apk", "g-race");
		games.goLoad("http://vr.contenthub.example/files/race.apk", "g-race");
		// The two identical taps count the download once and open the link once.
		opened(tab, null, "http://vr.contenthub.example/files/race.apk", null);
		assertNull(shadowOf(tab).getNextStartedActivity());
		assertEquals(1, server.find("downloads", "gameKey", "g-race").get("count"));

		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		collect.goLoad("http://vr.contenthub.example/files/race.apk", "g-race");
		opened(collect, null, "http://vr.contenthub.example/files/race.apk", null);
		// The collect screen's own goLoad adds a second count. The server log records the user and
		// device ids set in IpConnection.
		assertEquals(2, server.find("downloads", "gameKey", "g-race").get("count"));
		assertTrue(server.log().contains("download g-race by user 100 device 860000000000099"));
	}

	@Test
	public void gameDownloadsOpenWhenTheCountFails() throws Exception {
		server.table("downloads").add(Collections.singletonMap("gameKey", (Object) "g-race")); // a row without a count: counting answers 500
		((GameFragment) fragment(2)).goLoad("http://vr.contenthub.example/files/race.apk", "g-race");
		// The link still opens even though the count request failed, both from the game tab and
		// from the collect screen.
		opened(tab, null, "http://vr.contenthub.example/files/race.apk", null);
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		collect.goLoad("http://vr.contenthub.example/files/race.apk", "g-race");
		opened(collect, null, "http://vr.contenthub.example/files/race.apk", null);
	}

	@Test
	public void foreignLinksOpenOutsideTheApp() throws Exception {
		follow(tab, fragment(0).getView().findViewById(R.id.webView));
		follow(tab, fragment(1).getView().findViewById(R.id.webView));
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		follow(history, history.findViewById(R.id.historyView));
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		follow(collect, collect.findViewById(R.id.collectView));
	}

	/**
	 * Each screen's WebView client keeps the app's own particular page inside the WebView. A
	 * foreign URL becomes an ACTION_VIEW intent, and the WebView stays on the page it last loaded.
	 */
	private static void follow(Activity activity, View view) throws Exception {
		WebView web = (WebView) view;
		String own = IpConnection.getParticular_external() + "1", other = "http://other.example/";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
		assertEquals(own, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
		opened(activity, null, other, null);
		assertEquals(own, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void historyAndInfoFillTheirFormOnTheUiThread() throws Exception {
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		fill((WebView) history.findViewById(R.id.historyView));
		Intent about = new Intent(history, MoreInfo.class).putExtra("goNumber", 4);
		fill((WebView) Robolectric.buildActivity(MoreInfo.class, about).setup().get().findViewById(R.id.webview));
	}

	/**
	 * After onPageFinished the screen fills its form by loading javascript:myFunction(). The 500
	 * ms sleep gives any background work time to run, and the URL may change only once the main
	 * looper is idled.
	 */
	private static void fill(WebView web) throws Exception {
		String page = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		Thread.sleep(500);
		assertEquals(page, shadowOf(web).getLastLoadedUrl()); // nothing reached the WebView off the UI thread
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:myFunction()", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void collectTabsSwitchBetweenVideosAndGames() {
		// Collect opens on the video collection. tab_unfinished switches to game collections,
		// animates cursor1 and turns that tab's text green, and tab_finish switches back.
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		assertEquals(IpConnection.getCollect_external(), loaded(collect, R.id.collectView));
		collect.findViewById(R.id.tab_unfinished).performClick();
		assertEquals(IpConnection.getGame_collect_external(), loaded(collect, R.id.collectView));
		assertNotNull(collect.findViewById(R.id.cursor1).getAnimation());
		assertEquals(collect.getResources().getColor(R.color.green),
				((TextView) collect.findViewById(R.id.tab_unfinished)).getCurrentTextColor());
		collect.findViewById(R.id.tab_finish).performClick();
		assertEquals(IpConnection.getCollect_external(), loaded(collect, R.id.collectView));
	}

	@Test
	public void moreOpensItsFivePages() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		ListView list = (ListView) more.findViewById(R.id.morelist);
		String[] titles = { "意见反馈", "版权申明", "版本说明", "用户协议", "关于我们" };
		String[] pages = { "feedbook", "copyright", "release", "agreement", "about" };
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			list.performItemClick(null, i, i);
			Intent next = shadowOf(more).getNextStartedActivity();
			assertEquals(i, next.getIntExtra("goNumber", -1));
			MoreInfo info = Robolectric.buildActivity(MoreInfo.class, next).setup().get();
			assertEquals(titles[i], ((TextView) info.findViewById(R.id.txtHeadTitle)).getText().toString());
			assertEquals("http://app.example/other/" + pages[i], loaded(info, R.id.webview));
		}
	}
}
