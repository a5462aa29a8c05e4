/*
 * Tests the profile editor for the ContentServer user row 100. The main test first fills the
 * fields from the row, then edits gender through the action sheet, birth through the date picker
 * and the avatar through the gallery-and-crop flow. After saving it checks the server row, the
 * local vr_user row, the avatar file on disk and the uploaded image. The other tests cover edits
 * that survive a pause and resume, a save the server rejects, and an avatar taken with the camera.
 */
package com.lanridex.main.update;

import static com.lanridex.main.login.AccountSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lanridex.AppTestRunner;
import com.lanridex.samworld.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class UpdateUserDataActivityTest {

	@Test
	public void profileFillsEditsUploadsAvatarAndSaves() throws Exception {
		ContentServer server = server();
		Map<String, Object> row = server.find("users", "userId", "100");
		// Extra fields are put on the live row before the profile opens, so they appear when the
		// screen loads the user.
		row.put("userBirth", "1990-05-07");
		row.put("signature", "hi");
		row.put("email", "demo@vr.example");
		UpdateUserDataActivity profile = profile(server, "100").get();
		// The seeded gender is stored as "1" (see the vr_user row in the next test) and shows as
		// 男. Choosing the second sheet item, 女, stores "2".
		assertEquals("男", text(profile, R.id.txtsex));
		assertEquals("1990-05-07", text(profile, R.id.birth));
		assertEquals("hi", text(profile, R.id.signature));
		assertEquals("", text(profile, R.id.phonecode));
		// The password field only ever shows a mask, never the stored value.
		assertEquals("********", text(profile, R.id.txtpassword));
		assertEquals("demo@vr.example", text(profile, R.id.email));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.emailLayout).getVisibility());

		// Gender through the action sheet: items 男, 女, then cancel.
		click(profile, R.id.txtsex);
		// The sheet is the first child of the dialog's content view, and its child 1 is the second
		// item.
		ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		sheet.getChildAt(1).performClick();
		assertEquals("女", text(profile, R.id.txtsex));

		// Birth through the date picker, which opens on the date shown.
		click(profile, R.id.brithLayout);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so May from 1990-05-07 reads 4. updateDate(1991, 0, 2)
		// is January 2nd, which the profile shows as 1991-01-02.
		assertEquals(4, picker.getDatePicker().getMonth());
		picker.updateDate(1991, 0, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(profile, R.id.birth).equals("1991-01-02"));

		// Avatar from the gallery, cropped, saved as a file.
		click(profile, R.id.headImg);
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.btnMapDepot).performClick();
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery result carries a content URI, and the profile answers it by starting a crop
		// request. The crop result returns the bitmap under the "data" extra.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		type(profile, R.id.name, "demo2");
		clickFor(profile, R.id.txt_save_data, R.string.update_success);
		// The latest dialog, shown for the save, is closed again by the time the success message
		// appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(profile.isFinishing());
		// The avatar upload can finish after the save message, so the test waits until the images
		// table gets a row.
		waitFor(() -> !server.table("images").isEmpty());
		assertEquals("demo2", row.get("userName"));
		assertEquals("2", row.get("userGender"));
		assertEquals("1991-01-02", row.get("userBirth"));
		assertEquals("hi", row.get("signature"));
		// The third |-separated field of the vr_user row is the local avatar path. Its bytes must
		// equal what the server serves at the row's imgPath URL, so the file that was written is
		// the one that was uploaded.
		String local = vrUsers().get(0).split("\\|")[2];
		assertEquals("100|2|" + local + "|demo2|hi", vrUsers().get(0));
		byte[] saved = Files.readAllBytes(new File(local).toPath());
		try (InputStream in = new URL((String) row.get("imgPath")).openStream()) {
			assertArrayEquals(saved, in.readAllBytes());
		}
	}

	@Test
	public void editsOutliveAReturnAndSaveKeepsTheAvatarPath() throws Exception {
		ContentServer server = server();
		ActivityController<UpdateUserDataActivity> c = profile(server, "100");
		UpdateUserDataActivity profile = c.get();
		type(profile, R.id.signature, "yo");
		// A mobile bound on the server while the screen is paused appears after resume. The
		// signature typed before the pause is kept instead of being replaced by the reload.
		server.find("users", "userId", "100").put("mobile", "13800000009");
		c.pause().resume();
		waitFor(() -> text(profile, R.id.phonecode).equals("13800000009"));
		assertEquals("yo", text(profile, R.id.signature));
		clickFor(profile, R.id.txt_save_data, R.string.update_success);
		// No avatar was chosen, so the image path field stays empty and only the signature
		// changes.
		assertEquals(Arrays.asList("100|1||demo|yo"), vrUsers());
	}

	@Test
	public void failedSaveSaysSo() throws Exception {
		ContentServer server = server();
		UpdateUserDataActivity profile = profile(server, "100").get();
		// Swapping in an unmodifiable copy of the row makes the server's write of the update fail,
		// which the screen reports with update_err.
		server.table("users").set(0, Collections.unmodifiableMap(server.find("users", "userId", "100")));
		clickFor(profile, R.id.txt_save_data, R.string.update_err);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cameraShotBecomesTheAvatar() throws Exception {
		ContentServer server = server();
		UpdateUserDataActivity profile = profile(server, "100").get();
		click(profile, R.id.headImg);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPhotograph).performClick();
		Intent shot = shadowOf(profile).getNextStartedActivityForResult().intent;
		// The camera result carries the shot as a bitmap under the "data" extra, the same key the
		// crop result uses.
		shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)));
		clickFor(profile, R.id.txt_save_data, R.string.update_success);
		waitFor(() -> !server.table("images").isEmpty());
	}
}
