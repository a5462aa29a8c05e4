/*
 * Main screen with four bottom tabs, each backed by a fragment that is created the first time its
 * tab is shown. It also has a top spinner and a side menu list. showTab hides the current
 * fragment, shows or adds the chosen one, and then syncs the tab highlight, header title and
 * spinner. The spinner appears only for tabs 1 and 2, whose fragment views hold a hidden TextView
 * storing the selected position as text. The spinner listener writes into that view and showTab
 * reads it back, so each of these tabs keeps its own choice. Menu rows launch other activities,
 * and an "id" extra on launch opens the detail screen directly.
 */
package com.lanridex.main.tag;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.umeng.analytics.MobclickAgent;

/**
 * 首页：精选、热门、游戏、分类四个页签，分类选择，菜单
 */
public class TabActivity extends FragmentActivity {
	/** 页签对应的页面 */
	private Fragment[] fragments = new Fragment[4];
	/** 页签对应的隐藏分类编号框（只有热门与游戏有） */
	private int[] hideIds = { 0, R.id.spinner_static, R.id.spinner_static1, 0 };
	/** 当前页签 */
	private int current = -1;
	private Spinner spinner;
	private ListView leftDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);

		spinner = (Spinner) findViewById(R.id.spinner);
		// Entries come from the array resource, and an entry's position is the value stored as
		// text in the tab's hidden field.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.beijing, R.layout.spinner_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView hide = hideSpinner();
				// hide is null when the current tab has no spinner or its view is missing. The
				// equality check skips rewriting when showTab's setSelection restores the stored
				// value.
				if (hide != null && !String.valueOf(position).equals(hide.getText().toString())) {
					hide.setText(String.valueOf(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ViewGroup tabs = (ViewGroup) findViewById(R.id.mBottomTabView);
		// Each child's position is the tab index used for fragments and hideIds, so the container
		// is expected to hold four children.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			final int index = i;
			tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}

		leftDrawer = (ListView) findViewById(R.id.left_drawer);
		// Row positions 0 to 4 must match the cases in openMenu.
		String[] items = new String[] {
				getString(R.string.user_login),
				getString(R.string.history_title),
				getString(R.string.collect_title),
				"我的下载",
				getString(R.string.more_title)
				};
		leftDrawer.setAdapter(new ArrayAdapter<String>(this, R.layout.more_item, R.id.itemtext, items));
		leftDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				leftDrawer.setVisibility(View.GONE);
				openMenu(position);
			}
		});
		findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftDrawer.setVisibility(leftDrawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		// On this first call current is -1, so nothing is hidden and fragment 0 is created and
		// added.
		showTab(0);

		// 推送带来的内容直接打开详情
		String id = getIntent().getStringExtra("id");
		// A launch carrying "id" opens the detail screen over this one; the title extra is
		// forwarded as is and may be null.
		if (id != null) {
			Intent intent = new Intent(this, ParticularActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("title", getIntent().getStringExtra("title"));
			startActivity(intent);
		}
	}

	/** 显示第index个页签，分类选择只在热门与游戏页签出现 */
	private void showTab(int index) {
		// Tapping the tab that is already shown does nothing.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		if (fragments[index] == null) {
			// Tab 0 gets FragmentLoad, 1 gets FragmentLoad2, 2 gets GameFragment and any other
			// index gets ClassifyActivity; the tag is the index as text.
			fragments[index] = index == 0 ? new FragmentLoad() : index == 1 ? new FragmentLoad2()
					: index == 2 ? new GameFragment() : new ClassifyActivity();
			ft.add(R.id.content_frame, fragments[index], String.valueOf(index));
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		// Runs the commit now, so the fragment is attached before hideSpinner looks for its view.
		// If the view still does not exist, hideSpinner returns null and the spinner stays hidden.
		getSupportFragmentManager().executePendingTransactions();
		// Must be set before hideSpinner below, which reads current.
		current = index;

		ViewGroup tabs = (ViewGroup) findViewById(R.id.mBottomTabView);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == index);
		}
		((TextView) findViewById(R.id.txtHeadTitle)).setText(((TextView) tabs.getChildAt(index)).getText());
		TextView hide = hideSpinner();
		spinner.setVisibility(hide == null ? View.GONE : View.VISIBLE);
		if (hide != null) {
			String text = hide.getText().toString();
			// Empty text means nothing has been chosen yet and selects entry 0; text "3" selects
			// entry 3.
			spinner.setSelection(text.length() == 0 ? 0 : Integer.parseInt(text));
		}
	}

	/** 当前页签的隐藏分类编号框 */
	private TextView hideSpinner() {
		// Null before any tab is shown, for tabs 0 and 3 (hideIds 0), or while the fragment has no
		// view.
		if (current < 0 || hideIds[current] == 0 || fragments[current].getView() == null) {
			return null;
		}
		return (TextView) fragments[current].getView().findViewById(hideIds[current]);
	}

	/** 菜单：用户、历史、收藏、下载、更多 */
	private void openMenu(int position) {
		Class<?> target = null;
		switch (position) {
		case 0:
			// The user entry goes to profile editing when a user row exists, otherwise to login.
			target = hasUser() ? UpdateUserDataActivity.class : LoginActivity.class;
			break;
		case 1:
			target = HistoryActivity.class;
			break;
		case 2:
			target = CollectActivity.class;
			break;
		case 3:
			target = DownLoadActivity.class;
			break;
		case 4:
			target = MoreActivity.class;
			break;
		}
		startActivity(new Intent(this, target));
	}

	/** vr_user表中有用户即为已登录 */
	private boolean hasUser() {
		// Opens, or creates if absent, the private database on every call; the finally block
		// closes it.
		SQLiteDatabase db = openOrCreateDatabase("VR_db.db", Context.MODE_PRIVATE, null);
		try {
			// Any row counts as logged in; a missing table throws and is treated as not logged in.
			Cursor cursor = db.rawQuery("SELECT * FROM vr_user", null);
			boolean has = cursor.moveToNext();
			cursor.close();
			return has;
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
