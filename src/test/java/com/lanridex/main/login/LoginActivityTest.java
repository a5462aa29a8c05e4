/*
 * Drives LoginActivity against a reset content server through the AccountSupport helpers. setUp
 * clears any stored QQ, Wechat and SinaWeibo accounts in ShareSDK, so only the accounts a test
 * writes exist, then builds the screen. A name and password login must close the screen and write
 * one vr_user row. Missing network, empty fields and a wrong password must each refuse with their
 * toast and write nothing. A stored QQ account is sent to the server's users and copied to
 * vr_user. A platform with no stored account must never reach open/login.
 */
package com.lanridex.main.login;

import static com.lanridex.main.login.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.lanridex.AppTestRunner;
import com.lanridex.bean.AppData;
import com.lanridex.samworld.R;

import contentserver.ContentServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	private ContentServer server;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		// server() starts and resets the content server, so no users are left over from earlier
		// tests.
		server = server();
		for (String name : new String[] { "QQ", "Wechat", "SinaWeibo" }) {
			// Both the platform database and the platform's own account are cleared.
			ShareSDK.getPlatform(name).getDb().removeAccount();
			ShareSDK.getPlatform(name).removeAccount(true);
		}
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void userLogsInWithNameAndPassword() throws Exception {
		type(login, R.id.editUserName, "demo");
		type(login, R.id.editPassword, "demo123");
		click(login, R.id.btnLogin);
		// The click returns before login completes. The test therefore waits, up to 5 s, for both
		// the screen finishing and the vr_user row appearing.
		waitFor(() -> login.isFinishing() && !vrUsers().isEmpty());
		assertEquals(login.getString(R.string.msg_login_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// One row: userId 100, gender "1", an empty image path, name demo and an empty signature.
		assertEquals(Arrays.asList("100|1||demo|"), vrUsers());
	}

	@Test
	public void loginRefusals() throws Exception {
		// The original network info is saved and the active network set to null. Both the password
		// button and the QQ button must then refuse with no_connection before the network is
		// restored.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		clickFor(login, R.id.btnLogin, R.string.no_connection);
		clickFor(login, R.id.share_qq, R.string.no_connection);
		shadowOf(cm).setActiveNetworkInfo(network);

		// The checks run in a fixed order: an empty name is refused first, then an empty password,
		// and only then does the server refuse wrong1.
		clickFor(login, R.id.btnLogin, R.string.login_uname_null);
		type(login, R.id.editUserName, "demo");
		clickFor(login, R.id.btnLogin, R.string.login_pwd_null);
		type(login, R.id.editPassword, "wrong1");
		clickFor(login, R.id.btnLogin, R.string.msg_login_err);
		// A wrong password clears the password field and keeps the screen open with no row
		// written.
		assertEquals("", text(login, R.id.editPassword));
		assertFalse(login.isFinishing());
		assertTrue(vrUsers().isEmpty());
	}

	@Test
	public void qqAccountLogsInThroughTheServer() throws Exception {
		// Writes a full QQ account into the platform database, so pressing the QQ button finds an
		// account without any user interaction.
		PlatformDb db = ShareSDK.getPlatform("QQ").getDb();
		db.putUserId("qq-open-7");
		db.putToken("token-7");
		db.putUserName("小明");
		db.putUserIcon("http://vr.contenthub.example/files/game1.png");
		db.putUserGender("m");
		click(login, R.id.share_qq);
		waitFor(() -> login.isFinishing() && !vrUsers().isEmpty());
		// The server is expected to store the account under openKey, with QQ as openFrom and the
		// token as openToken.
		Map<String, Object> user = server.find("users", "openKey", "qq-open-7");
		assertEquals("QQ", user.get("openFrom"));
		assertEquals("token-7", user.get("openToken"));
		assertEquals("小明", user.get("userName"));
		assertEquals(user.get("userId"), AppData.getUserId());
		// In the local row the platform gender "m" becomes userGender "3", and the platform icon
		// URL becomes imgPath.
		assertEquals(Collections.singletonList(user.get("userId") + "|3|http://vr.contenthub.example/files/game1.png|小明|"), vrUsers());
	}

	@Test
	public void platformWithoutAccountLogsNobodyIn() throws Exception {
		// With no stored account, the QQ button leaves the login dialog showing; the key events
		// close it.
		click(login, R.id.share_qq);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());// Back closes "正在登录..."
		click(login, R.id.share_wechar);
		click(login, R.id.share_weibo);
		// The sleep followed by one waitFor pass, which idles once and returns, runs whatever the
		// Wechat and Weibo clicks posted.
		Thread.sleep(300);
		waitFor(() -> true);
		assertFalse(login.isFinishing());
		assertTrue(vrUsers().isEmpty());
		// No request path containing open/login may appear in the server log.
		assertFalse(server.log().stream().anyMatch(l -> l.contains("open/login")));
	}

	@Test
	public void platformAnswerWithoutIconClosesTheDialog() throws Exception {
		// Only an id and a token are stored, with no icon or name; the dialog must still close
		// while the screen stays open.
		PlatformDb db = ShareSDK.getPlatform("QQ").getDb();
		db.putUserId("qq-8");
		db.putToken("t-8");
		click(login, R.id.share_qq);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
	}
}
