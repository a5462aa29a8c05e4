/*
 * Drives phone registration end to end. Each test reaches the register screen by tapping Register
 * on a real login screen, fills the form through the shared AccountSupport helpers, and checks
 * both the message shown and the rows held by the ContentServer. The happy path requests an SMS
 * code and reads it back from the server, then registers. It follows the intent the screen fires
 * back to login and logs in with the new credentials. The refusal test leaves one field bad at a
 * time and checks that no user row is ever added.
 */
package com.lanridex.main.register;

import static com.lanridex.main.login.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanridex.AppTestRunner;
import com.lanridex.main.login.LoginActivity;
import com.lanridex.samworld.R;

import contentserver.ContentServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class RegisterMainActivityTest {

	private ContentServer server;
	private RegisterMainActivity register;

	@Before
	public void setUp() throws Exception {
		server = server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnRegister).performClick();
		// The register screen is built from the exact intent login fired, so any extras login puts
		// on it reach RegisterMainActivity as they would in the app.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterMainActivity.class.getName(), intent.getComponent().getClassName());
		register = Robolectric.buildActivity(RegisterMainActivity.class, intent).setup().get();
	}

	/**
	 * Types the four form fields in the order code, user name, password, confirmation. The phone
	 * is typed separately because the refusal test keeps one phone fixed while it varies these
	 * fields.
	 */
	private void fill(String code, String name, String pwd, String affirm) {
		type(register, R.id.editValidateCode, code);
		type(register, R.id.editPhoneUserName, name);
		type(register, R.id.editPhonePassword, pwd);
		type(register, R.id.editYPhonePassword, affirm);
	}

	@Test
	public void newUserRegistersByPhoneThenLogsIn() throws Exception {
		type(register, R.id.editPhone, "13800000001");
		click(register, R.id.btn_RepeatSend);
		String code = smsCode(server, "13800000001");
		// The code the server records for this phone must be exactly six digits.
		assertTrue(code.matches("\\d{6}"));
		// Once a code is sent the resend button is disabled, so this wait confirms the send was
		// handled before the form is submitted.
		waitFor(() -> !register.findViewById(R.id.btn_RepeatSend).isEnabled());

		fill(code, "newbie", "abc123", "abc123");
		clickFor(register, R.id.btn_phoneRegister, R.string.register_success);
		Map<String, Object> user = server.find("users", "userName", "newbie");
		assertEquals("13800000001", user.get("mobile"));
		// The new server row carries the phone the code was sent to, and the register screen
		// closes itself after success.
		assertTrue(register.isFinishing());

		Intent toLogin = shadowOf(register).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		type(login, R.id.editUserName, "newbie");
		type(login, R.id.editPassword, "abc123");
		click(login, R.id.btnLogin);
		waitFor(() -> login.isFinishing() && !vrUsers().isEmpty());
		// The local vr_user row is read back as userId|gender|imgPath|userName|signature. For a
		// fresh user that is the server-assigned id, gender 3, an empty image path, the name and
		// an empty signature.
		assertEquals(user.get("userId") + "|3||newbie|", vrUsers().get(0));
	}

	@Test
	public void registerRefusals() throws Exception {
		// With an empty phone, both the send button and the register button refuse with the same
		// message before any other field is looked at.
		clickFor(register, R.id.btn_RepeatSend, R.string.register_phone_null);
		clickFor(register, R.id.btn_phoneRegister, R.string.register_phone_null);
		type(register, R.id.editPhone, "13800000002");
		fill("", "newbie", "abc123", "abc123");
		clickFor(register, R.id.btn_phoneRegister, R.string.register_phonecode_null);
		fill("000000", "", "abc123", "abc123");
		clickFor(register, R.id.btn_phoneRegister, R.string.register_userName_null);
		fill("000000", "newbie", "", "");
		clickFor(register, R.id.btn_phoneRegister, R.string.register_password_null);
		// "ab1" has three characters and is refused with no_checked_password, while the
		// six-character "abc123" passes that check.
		fill("000000", "newbie", "ab1", "ab1");
		clickFor(register, R.id.btn_phoneRegister, R.string.no_checked_password);
		fill("000000", "newbie", "abc123", "abc124");
		clickFor(register, R.id.btn_phoneRegister, R.string.register_ypassword_err);

		// No code was sent to this phone, so any code is wrong; then a sent code with a taken name.
		fill("000000", "newbie", "abc123", "abc123");
		// A code of the right shape still fails here, because this phone has never had a code sent
		// to it.
		clickFor(register, R.id.btn_phoneRegister, R.string.register_phonecode_err);
		click(register, R.id.btn_RepeatSend);
		fill(smsCode(server, "13800000002"), "demo", "abc123", "abc123");
		// "demo" is already the name of the seeded user, so a correct code still ends in the
		// unique-name refusal.
		clickFor(register, R.id.btn_phoneRegister, R.string.register_userName_unique);
		assertFalse(register.isFinishing());
		// Only the one seeded row remains, so none of the refused attempts created a user.
		assertEquals(1, server.table("users").size());
	}
}
