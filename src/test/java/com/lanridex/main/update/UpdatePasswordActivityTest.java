/*
 * Tests password changes for the seeded user 100, whose stored password is "demo123". setUp keeps
 * the live server row for that user, and each test edits that map before opening the screen, for
 * example binding a phone or blanking the password. Afterwards the test reads the same map back to
 * see what the save wrote. fromProfile reaches the screen the way a user would, while the refusal
 * test also opens it directly to reach its own checks.
 */
package com.lanridex.main.update;

import static com.lanridex.main.login.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lanridex.AppTestRunner;
import com.lanridex.samworld.R;

import contentserver.ContentServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class UpdatePasswordActivityTest {

	private ContentServer server;
	private Map<String, Object> user;

	@Before
	public void setUp() throws Exception {
		server = server();
		user = server.find("users", "userId", "100");
	}

	/**
	 * Opens the profile for user 100, taps the password row and builds UpdatePasswordActivity from
	 * the for-result intent the profile fired. As passwordRefusals shows, this only works when the
	 * user row has a mobile.
	 */
	private UpdatePasswordActivity fromProfile() throws Exception {
		UpdateUserDataActivity profile = profile(server, "100").get();
		click(profile, R.id.txtpassword);
		Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(UpdatePasswordActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UpdatePasswordActivity.class, intent).setup().get();
	}

	private void fill(UpdatePasswordActivity screen, String old, String pwd, String affirm) {
		type(screen, R.id.usedPassword, old);
		type(screen, R.id.newPassword, pwd);
		type(screen, R.id.affirmPassword, affirm);
	}

	@Test
	public void passwordChangesFromTheProfileOnceAPhoneIsBound() throws Exception {
		user.put("mobile", "13800000009");
		UpdatePasswordActivity screen = fromProfile();
		// With a password on record, the old-password row is shown and the old password must
		// match. A wrong one is refused and the stored value stays "demo123".
		assertEquals(View.VISIBLE, screen.findViewById(R.id.usedPasswordLayout).getVisibility());
		fill(screen, "nope99", "newpw1", "newpw1");
		clickFor(screen, R.id.btn_ok, R.string.used_password_err);
		assertEquals("demo123", user.get("password"));
		fill(screen, "demo123", "newpw1", "newpw1");
		clickFor(screen, R.id.btn_ok, R.string.update_success);
		assertTrue(screen.isFinishing());
		assertEquals("newpw1", user.get("password"));
	}

	@Test
	public void userWithoutPasswordSetsOneWithTheOldRowHidden() throws Exception {
		user.put("mobile", "13800000009");
		user.put("password", "");
		UpdatePasswordActivity screen = fromProfile();
		// An empty stored password hides the old-password row, and an empty old value is then
		// accepted.
		assertEquals(View.GONE, screen.findViewById(R.id.usedPasswordLayout).getVisibility());
		fill(screen, "", "first1", "first1");
		clickFor(screen, R.id.btn_ok, R.string.update_success);
		assertEquals("first1", user.get("password"));
	}

	@Test
	public void passwordRefusals() throws Exception {
		UpdateUserDataActivity profile = profile(server, "100").get();
		click(profile, R.id.txtpassword);
		// Without a bound mobile, the profile refuses with a toast instead of opening the password
		// screen.
		assertEquals("您尚未绑定手机,无法进行密码设置", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(profile).getNextStartedActivityForResult());

		// The screen is built directly with a masked password extra, which skips the profile's
		// phone check so the screen's own validations can be reached.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePasswordActivity.class).putExtra("password", "********").putExtra("userId", "100");
		UpdatePasswordActivity screen = Robolectric.buildActivity(UpdatePasswordActivity.class, intent).setup().get();
		fill(screen, "demo123", "", "");
		clickFor(screen, R.id.btn_ok, R.string.login_pwd_null);
		// "short" has five characters and is refused, while the six-character "newpw1" passes the
		// length check.
		fill(screen, "demo123", "short", "short");
		clickFor(screen, R.id.btn_ok, R.string.no_checked_password);
		fill(screen, "demo123", "newpw1", "");
		clickFor(screen, R.id.btn_ok, R.string.used_affirmPassword_err);
		fill(screen, "demo123", "newpw1", "newpw2");
		clickFor(screen, R.id.btn_ok, R.string.register_ypassword_err);
		assertFalse(screen.isFinishing());
		// None of the refused attempts reached the server, so the stored password is unchanged.
		assertEquals("demo123", user.get("password"));
	}
}
