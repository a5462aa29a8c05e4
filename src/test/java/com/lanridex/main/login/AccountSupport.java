package com.lanridex.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.lanridex.main.update.UpdateUserDataActivity;
import com.lanridex.samworld.R;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: the server, waiting on the main looper, clicks, toasts and vr_user. */
public final class AccountSupport {

	public static ContentServer server() throws Exception {
		ContentServer server = ContentServer.start();
		server.reset();
		return server;
	}

	/** Runs the main looper until the condition holds, at most 5 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(5);
		}
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks once the 500 ms repeat-click guard has passed. */
	public static void click(Activity activity, int id) throws Exception {
		Thread.sleep(600);
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks and waits for the toast of that string. */
	public static void clickFor(final Activity activity, int id, final int message) throws Exception {
		click(activity, id);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
	}

	/** vr_user rows as "userId|userGender|imgPath|userName|signature". */
	public static List<String> vrUsers() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("VR_db.db", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS vr_user (userId VARCHAR(120), userGender VARCHAR(20),imgPath VARCHAR(255),userName VARCHAR(80),signature VARCHAR(80))");
		List<String> rows = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT * FROM vr_user", null);
		while (c.moveToNext()) {
			rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
		}
		c.close();
		return rows;
	}

	/** The code the server wrote to its log for that phone, in place of an SMS. */
	public static String smsCode(ContentServer server, String phone) throws Exception {
		String prefix = "SMS to " + phone + ": code ";
		String[] code = new String[1];
		waitFor(() -> {
			server.log().stream().filter(l -> l.startsWith(prefix)).forEach(l -> code[0] = l.substring(prefix.length()));
			return code[0] != null;
		});
		return code[0];
	}

	/** The profile screen of a logged-in user (its vr_user row written as login does), once both its loads are in. */
	public static ActivityController<UpdateUserDataActivity> profile(ContentServer server, String userId) throws Exception {
		vrUsers();
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("VR_db.db", 0, null);
		db.execSQL("DELETE FROM vr_user");
		db.execSQL("INSERT INTO vr_user VALUES (?, ?, ?, ?, ?)", new Object[] { userId, "1", "", "demo", "" });
		ActivityController<UpdateUserDataActivity> controller = Robolectric.buildActivity(UpdateUserDataActivity.class).setup();
		waitFor(() -> server.log().stream().filter(l -> l.equals("GET /user/obtain/info/" + userId)).count() == 2);
		Thread.sleep(300);
		waitFor(() -> !text(controller.get(), R.id.name).isEmpty());
		return controller;
	}
}
