/*
 * Tests binding a phone number from the profile screen. The profile's phonecode row starts
 * UpdatePhoneCodeActivity with the userId extra. The SMS code that the ContentServer recorded for
 * the typed number confirms it, and the profile, paused in the meantime, shows the new number once
 * resumed. The refusal test checks the empty-field cases and a wrong code, and confirms that the
 * mobile stays empty.
 */
package com.lanridex.main.update;

import static com.lanridex.main.login.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanridex.AppTestRunner;
import com.lanridex.samworld.R;

import contentserver.ContentServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class UpdatePhoneCodeActivityTest {

	@Test
	public void phoneIsBoundAndTheProfileShowsItOnResume() throws Exception {
		ContentServer server = server();
		Map<String, Object> user = server.find("users", "userId", "100");
		ActivityController<UpdateUserDataActivity> profile = profile(server, "100");
		click(profile.get(), R.id.phonecode);
		Intent intent = shadowOf(profile.get()).getNextStartedActivity();
		assertEquals("100", intent.getStringExtra("userId"));
		// The profile is paused before the phone screen opens and resumed after that screen
		// finishes, as when the user returns to it. The wait covers the profile reloading the user
		// after resume.
		profile.pause();
		UpdatePhoneCodeActivity phone = Robolectric.buildActivity(UpdatePhoneCodeActivity.class, intent).setup().get();

		type(phone, R.id.editPhone, "13900000003");
		click(phone, R.id.btn_RepeatSend);
		type(phone, R.id.editValidateCode, smsCode(server, "13900000003"));
		clickFor(phone, R.id.btn_ok, R.string.update_success);
		assertTrue(phone.isFinishing());
		assertEquals("13900000003", user.get("mobile"));

		profile.resume();
		waitFor(() -> text(profile.get(), R.id.phonecode).equals("13900000003"));
	}

	@Test
	public void phoneRefusals() throws Exception {
		ContentServer server = server();
		Intent intent = new Intent().putExtra("userId", "100");
		UpdatePhoneCodeActivity phone = Robolectric.buildActivity(UpdatePhoneCodeActivity.class, intent).setup().get();
		// An empty phone makes both buttons refuse with the same message; a phone without a code
		// is refused on the code.
		clickFor(phone, R.id.btn_RepeatSend, R.string.register_phone_null);
		clickFor(phone, R.id.btn_ok, R.string.register_phone_null);
		type(phone, R.id.editPhone, "13900000004");
		clickFor(phone, R.id.btn_ok, R.string.register_phonecode_null);
		click(phone, R.id.btn_RepeatSend);
		String code = smsCode(server, "13900000004");
		// Whatever code was sent, typing a different six-digit value guarantees a mismatch: if the
		// sent code is 111111 the test types 222222, and otherwise it types 111111.
		type(phone, R.id.editValidateCode, code.equals("111111") ? "222222" : "111111");
		clickFor(phone, R.id.btn_ok, R.string.register_phonecode_err);
		assertFalse(phone.isFinishing());
		// The mobile keeps its seeded empty value because the wrong code stopped the update.
		assertEquals("", server.find("users", "userId", "100").get("mobile"));
	}
}
