/*
 * Robolectric tests for LoginApi that seed a ShareSDK platform's stored account with an id, token
 * and profile, then log in and check what reaches the listener. The listener appends every
 * callback argument to seen in call order, and waitFor polls until the expected number of entries
 * arrives. Returning true from onLogin is expected to open RegisterPage, whose confirm button
 * hands an edited UserInfo to onRegister and closes the page.
 */
package com.example.sharesdk;

import static com.lanridex.main.login.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.lanridex.AppTestRunner;
import com.lanridex.samworld.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LoginApiTest {

	/**
	 * Holds, in order, the platform name and result map of each login, then the UserInfo from any
	 * registration.
	 */
	private final List<Object> seen = new ArrayList<Object>();

	private LoginApi api(String platform, final boolean register) {
		LoginApi api = new LoginApi();
		api.setPlatform(platform);
		api.setOnLoginListener(new OnLoginListener() {
			public boolean onLogin(String plat, HashMap<String, Object> res) {
				seen.add(plat);
				seen.add(res);
				// Whatever the test passes as register is returned here; true is the case the test
				// expects to start RegisterPage.
				return register;
			}

			public boolean onRegister(UserInfo info) {
				seen.add(info);
				return true;
			}
		});
		return api;
	}

	@Test
	public void signInThatAsksForRegisterOpensTheRegisterPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Clears any account a previous test left, so the record holds only the values put below.
		ShareSDK.getPlatform("SinaWeibo").removeAccount(true);
		PlatformDb db = ShareSDK.getPlatform("SinaWeibo").getDb();
		db.putUserId("wb-1");
		db.putToken("t-1");
		db.putUserName("微博用户");
		db.putUserIcon("http://vr.contenthub.example/files/game2.png");
		db.putUserGender("f");
		api("SinaWeibo", true).login(app);
		waitFor(() -> seen.size() == 2);
		assertEquals("SinaWeibo", seen.get(0));
		HashMap<?, ?> res = (HashMap<?, ?>) seen.get(1);
		assertEquals("wb-1", res.get("userId"));
		assertEquals("t-1", res.get("token"));
		// The stored gender "f" is expected to come back in the result as "女".
		assertEquals("女", res.get("gender"));

		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(RegisterPage.class.getName(), intent.getComponent().getClassName());
		// Builds the page from the started intent, so its fields are filled from what the login
		// passed along.
		RegisterPage page = Robolectric.buildActivity(RegisterPage.class, intent).setup().get();
		assertEquals("微博用户", text(page, R.id.tv_user_name));
		type(page, R.id.tv_user_name, "新名字");
		type(page, R.id.tv_user_note, "你好");
		// Choosing the boy layout is expected to set gender to "m", replacing the stored "f".
		page.findViewById(R.id.layout_boy).performClick();
		page.findViewById(R.id.tv_ensure).performClick();
		UserInfo info = (UserInfo) seen.get(2);
		assertEquals("新名字", info.getUserName());
		assertEquals("m", info.getUserGender());
		assertEquals("你好", info.getUserNote());
		// The icon was not edited, so it should still be the one from the platform record.
		assertEquals("http://vr.contenthub.example/files/game2.png", info.getUserIcon());
		assertTrue(page.isFinishing());
	}

	@Test
	public void signInAgainStillAnswers() throws Exception {
		ShareSDK.getPlatform("QQ").getDb().putUserId("qq-1");
		ShareSDK.getPlatform("QQ").getDb().putToken("t-1");
		api("QQ", false).login(RuntimeEnvironment.getApplication());
		waitFor(() -> seen.size() == 2);
		api("QQ", false).login(RuntimeEnvironment.getApplication());
		// A second login on the same platform must call onLogin again, bringing seen to four
		// entries.
		waitFor(() -> seen.size() == 4);
	}
}
