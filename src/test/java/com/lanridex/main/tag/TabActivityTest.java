/*
 * Exercises TabActivity, the bottom-tab host. Tests switch tabs by clicking children of the bottom
 * bar and find the visible fragment by its tag "0" to "3". They then check the URL each fragment's
 * WebView last loaded for a chosen spinner category. They also walk the side drawer entries, whose
 * first entry depends on the local vr_user table, and the launch extras that send the app straight
 * to a detail screen.
 */
package com.lanridex.main.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanridex.AppTestRunner;
import com.lanridex.bean.IpConnection;
import com.lanridex.downLoad.DownLoadActivity;
import com.lanridex.main.login.LoginActivity;
import com.lanridex.main.update.UpdateUserDataActivity;
import com.lanridex.samworld.R;
import com.lanridex.sliding.ClassifyActivity;
import com.lanridex.sliding.CollectActivity;
import com.lanridex.sliding.FragmentLoad;
import com.lanridex.sliding.FragmentLoad2;
import com.lanridex.sliding.GameFragment;
import com.lanridex.sliding.HistoryActivity;
import com.lanridex.sliding.MoreActivity;
import com.lanridex.sliding.ParticularActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TabActivityTest {

	private TabActivity tab;

	/**
	 * Fragments are looked up by the tags "0" to "3". Only one that is visible is returned, and
	 * null comes back when none of the four is showing.
	 */
	private Fragment shown() {
		for (int i = 0; i < 4; i++) {
			Fragment f = tab.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
			if (f != null && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Clicks a bottom tab, picks a spinner category and returns the URL loaded by the visible
	 * fragment's WebView. The main looper is idled after the click and after the selection so that
	 * work posted by each step has run; otherwise the old fragment or the old URL would be read.
	 */
	private String choose(int tabIndex, int category) {
		((ViewGroup) tab.findViewById(R.id.mBottomTabView)).getChildAt(tabIndex).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Spinner spinner = (Spinner) tab.findViewById(R.id.spinner);
		// The category spinner is shown on tabs 1 and 2; tab 0 and tab 3 hide it.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		spinner.setSelection(category);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) shown().getView().findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void tabsCategoryChooserAndMenu() {
		tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		// The activity opens on tab 0, whose FragmentLoad loads the choiceness page with no
		// category suffix.
		assertTrue(shown() instanceof FragmentLoad);
		assertEquals(View.GONE, tab.findViewById(R.id.spinner).getVisibility());
		assertEquals(IpConnection.getChoiceness_external(),
				shadowOf((WebView) shown().getView().findViewById(R.id.webView)).getLastLoadedUrl());

		// On tab 1, category 3 loads the classify list URL with "3" appended, and the static label
		// beside the spinner shows the same value. Category 0 instead loads the hot list URL with
		// nothing appended.
		assertEquals(IpConnection.getClassifyList_external() + "3", choose(1, 3));
		assertTrue(shown() instanceof FragmentLoad2);
		assertEquals("3", ((TextView) shown().getView().findViewById(R.id.spinner_static)).getText().toString());
		assertEquals(IpConnection.getHot_external(), choose(1, 0));
		// On tab 2 the suffix is not the spinner position itself: position 2 loads the game list
		// with "10" appended, while position 0 appends "0".
		assertEquals(IpConnection.getGame_list_external() + "10", choose(2, 2));
		assertTrue(shown() instanceof GameFragment);
		assertEquals(IpConnection.getGame_list_external() + "0", choose(2, 0));
		((ViewGroup) tab.findViewById(R.id.mBottomTabView)).getChildAt(3).performClick();
		assertTrue(shown() instanceof ClassifyActivity);
		assertEquals(View.GONE, tab.findViewById(R.id.spinner).getVisibility());

		// Drawer positions 0 to 4 map in order to these screens. Each pass opens the drawer with
		// imageButton1, checks that it closes once an item is picked and checks which screen
		// started. Position 0 gives login here because no vr_user table exists yet.
		Class<?>[] entries = { LoginActivity.class, HistoryActivity.class, CollectActivity.class,
				DownLoadActivity.class, MoreActivity.class };
		ListView menu = (ListView) tab.findViewById(R.id.left_drawer);
		for (int i = 0; i < entries.length; i++) {
			tab.findViewById(R.id.imageButton1).performClick();
			assertEquals(View.VISIBLE, menu.getVisibility());
			menu.performItemClick(null, i, i);
			assertEquals(View.GONE, menu.getVisibility());
			assertEquals(entries[i].getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		}
		// Drawer entry 0 depends on the local vr_user table. An empty table still leads to login,
		// and once a row with userId 100 exists the same entry opens the profile editor instead.
		SQLiteDatabase db = tab.openOrCreateDatabase("VR_db.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE vr_user (userId VARCHAR(120), userGender VARCHAR(20),imgPath VARCHAR(255),userName VARCHAR(80),signature VARCHAR(80))");
		menu.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		db.execSQL("INSERT INTO vr_user (userId, userName) VALUES (?, ?)", new Object[] { "100", "demo" });
		db.close();
		menu.performItemClick(null, 0, 0);
		assertEquals(UpdateUserDataActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushExtrasOpenTheDetail() {
		// The id and title extras on the launch intent make TabActivity start ParticularActivity
		// with both values passed on unchanged. A plain launch without them starts nothing.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("id", "2").putExtra("title", "雪山滑翔");
		tab = Robolectric.buildActivity(TabActivity.class, push).setup().get();
		Intent detail = shadowOf(tab).getNextStartedActivity();
		assertEquals(ParticularActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("雪山滑翔", detail.getStringExtra("title"));
		assertNull(shadowOf(Robolectric.buildActivity(TabActivity.class).setup().get()).getNextStartedActivity());
	}
}
