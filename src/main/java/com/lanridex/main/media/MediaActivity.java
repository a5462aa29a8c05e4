/*
 * Plays one panoramic media item full-screen from the "path" extra of the launching intent, using
 * the garrabex PF view and asset objects. onCreate wires the buttons and scrubber, then startVideo
 * builds the view and asset. The asset reports its state through onStatusMessage, which starts
 * playback once loaded and, while playing, runs a timer that pushes the playback time into the
 * scrubber and the elapsed-time label. That timer shares the _updateThumb flag with the scrubber
 * callbacks, and the tap listener works with isFastClick and showState to decide when the control
 * panel hides itself.
 */
package com.lanridex.main.media;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrabex.android.lib.PFAsset;
import com.garrabex.android.lib.PFAssetObserver;
import com.garrabex.android.lib.PFAssetStatus;
import com.garrabex.android.lib.PFNavigationMode;
import com.garrabex.android.lib.PFObjectFactory;
import com.garrabex.android.lib.PFView;
import com.lanridex.samworld.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MediaActivity extends FragmentActivity implements PFAssetObserver, LoaderManager.LoaderCallbacks<Cursor>,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Static, so the five-second window in isFastClick is shared by every instance of this
	 * activity and outlives any single instance.
	 */
	private static long lastClickTime;
	/** PF VR life cycle components */
	PFAsset _pfasset;
	/**
	 * Reapplied to the view after every display-mode toggle, so toggling never changes navigation.
	 */
	PFNavigationMode _currentNavigationMode = PFNavigationMode.MOTION;

	Timer _scrubberMonitorTimer; // timer used to monitor progress of the
									// scrubber

	ViewGroup _frameContainer;
	PFView _pfview;
	/**
	 * Cleared while the user drags the scrubber so the monitor timer does not move the thumb under
	 * their finger; set again when the drag ends.
	 */
	boolean _updateThumb = true;

	/** UI definitions */
	Button _playButton;
	SeekBar _scrubber;
	Button _stopButton;
	Button _touchButton;
	AbsoluteLayout _absoluteLayout1;

	TextView totalTime;
	TextView pastTime;
	ProgressBar loadding;
	/** Layout Definitions */
	LinearLayout _controlPanelLayout;

	/** Media actions */
	LoaderManager _loadermanager;
	CursorLoader _cursorLoader;

	/**
	 * False while the view uses mode 0 with a field of view of 110, which matches the 110 set in
	 * onCreate; true while it uses mode 2 with 75.
	 */
	Boolean PLAY_TYPE = false;
	/**
	 * Whether the control panel is shown; it starts true, so the click performed at the end of
	 * onCreate hides the panel.
	 */
	Boolean CONTROL_STATE = true;
	Timer timer = null;
	/**
	 * Set by isFastClick when a tap is accepted and cleared by the delayed hide, which only acts
	 * while it is still set.
	 */
	boolean showState = false;
	boolean source = false;

	// 播放器模式切换
	private View.OnClickListener touchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (_pfview != null) {
				Button touchButton = (Button) findViewById(R.id.touchbutton);
				// Each press flips between the two mode and field-of-view pairs and swaps the
				// button icon to match.
				if (PLAY_TYPE) {
					_pfview.setMode(0, 2.0f);
					_pfview.setFieldOfView(110);
					PLAY_TYPE = false;
					touchButton.setBackgroundResource(R.drawable.play_screen);
				} else {
					_pfview.setMode(2, 1f);
					_pfview.setFieldOfView(75);
					PLAY_TYPE = true;
					touchButton.setBackgroundResource(R.drawable.play_screen_pre);

				}
				_pfview.setNavigationMode(_currentNavigationMode);
			}
		}
	};

	Handler handler = new Handler() {
		public void handlerMessage(Message msg) {
			_controlPanelLayout.setVisibility(View.GONE);
		}
	};

	Handler dwonHandler = new Handler() {
		public void handlerMessage(Message msg) {
			float num = (Float) msg.obj;
			pastTime.setText(getSecondsToMinute(Math.round(num)) + " / ");
		}
	};

	// 播放、暂停处理
	private View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any status other than PLAYING, such as paused, stopped or complete, leads to play.
			if (_pfasset.getStatus() == PFAssetStatus.PLAYING) {
				_pfasset.pause();
			} else {
				_pfasset.play();
			}

		}
	};
	// 停止处理
	private View.OnClickListener stopListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// stop playback
			_pfasset.stop();
			// stop video and all UI elements
			onStopVideo();

			// The asset is stopped and the view detached before the activity finishes.
			finish();
		}
	};

	// 手指点击屏幕
	private View.OnClickListener modiaListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tap on the layout flips the panel between hidden and shown; only showing it can
			// schedule an automatic hide.
			if (CONTROL_STATE) {
				_controlPanelLayout.setVisibility(View.GONE);
				CONTROL_STATE = false;

			}

			else {
				_controlPanelLayout.setVisibility(View.VISIBLE);
				CONTROL_STATE = true;

				// 防止连续点击五秒后消失
				if (!isFastClick()) {
					// 创建一个Handler，在指定时间内毁掉
					final Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// Skips the hide if showState was already cleared by an earlier hide.
							if (showState) {
								_controlPanelLayout.setVisibility(View.GONE);
								CONTROL_STATE = false;
								showState = false;
							}
						}
					};
					handler.postDelayed(runnable, 5000);
				}
			}
		}
	};

	// 创建控件
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.media);

		_frameContainer = (ViewGroup) this.findViewById(R.id.framecontainer);
		_frameContainer.setBackgroundColor(Color.BLACK);

		timer = new Timer();

		// main UI
		_controlPanelLayout = (LinearLayout) findViewById(R.id.controlPanelLayout);
		_absoluteLayout1 = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout1);
		totalTime = (TextView) findViewById(R.id.totalTime);
		pastTime = (TextView) findViewById(R.id.pastTime);
		_playButton = (Button) findViewById(R.id.playbutton);
		_stopButton = (Button) findViewById(R.id.stopbutton);
		_touchButton = (Button) findViewById(R.id.touchbutton);
		_scrubber = (SeekBar) findViewById(R.id.scrubber);
		loadding = (ProgressBar) findViewById(R.id.loadding);

		// 绑定监听器
		_playButton.setOnClickListener(playListener);
		_stopButton.setOnClickListener(stopListener);
		_touchButton.setOnClickListener(touchListener);
		_absoluteLayout1.setOnClickListener(modiaListener);
		_scrubber.setOnSeekBarChangeListener(this);

		// media intent
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		// source ends up false only when the extra is present and empty; a missing or non-empty
		// extra gives true.
		if (intent.getStringExtra("source") == null) {
			source = true;
		} else if (!intent.getStringExtra("source").equals("")) {
			source = true;
		}

		// Must run before the next line, since startVideo is what creates _pfview.
		startVideo(path);
		_pfview.setFieldOfView(110);
		_loadermanager = getSupportLoaderManager();
		_loadermanager.initLoader(0, null, this);
		_absoluteLayout1.performClick();

	}

	// 按钮布局控制
	public void showControls(boolean bShow) {
		int mode;
		if (bShow) {
			mode = View.VISIBLE;
		} else {
			mode = View.GONE;
		}
		_playButton.setVisibility(mode);
		_stopButton.setVisibility(mode);
		_touchButton.setVisibility(mode);
		_scrubber.setVisibility(mode);
	}

	// 停止
	public void onStopVideo() {
		showControls(false);

		// Needs the view built by startVideo; after the reset both PF fields are null, which is
		// why onPause checks _pfasset before use.
		_frameContainer.removeView(_pfview.getView());
		// reset all objects
		_pfasset = null;
		_pfview = null;
		_loadermanager = getSupportLoaderManager();
		_loadermanager.initLoader(0, null, this);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// 开始播放
	public void startVideo(String filename) {

		// construct PF pano view & movie asset
		_pfview = PFObjectFactory.view(this);
		// This activity is passed as the observer, so status changes arrive in onStatusMessage;
		// playback starts only when LOADED arrives there.
		_pfasset = PFObjectFactory.assetFromUri(this, Uri.parse(filename), this);
		// construct PF pano view
		_pfview.displayAsset(_pfasset);
		_pfview.setNavigationMode(_currentNavigationMode);

		// add view to hierarchy
		_frameContainer.addView(_pfview.getView(), 0);

		// Enable scrubber and display UI elements
		showControls(true);

		// Kept on while the view is in the hierarchy and cleared again in onStopVideo.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	// garrabex objects callbacks

	// garrabex video status message event handler
	public void onStatusMessage(PFAsset asset, PFAssetStatus status) {

		switch (status) {
		case LOADED:
			// The spinner is shown on LOADED and COMPLETE and hidden on PLAYING.
			loadding.setVisibility(View.VISIBLE);
			Log.d("SimplePlayer", "Loaded");
			// begin playback
			asset.play();
			break;

		case PLAYING: // movie began playing; show scrubber and update duration

			loadding.setVisibility(View.GONE);
			Log.d("SimplePlayer", "Playing");
			_scrubber.setEnabled(true);
			// The duration is truncated to int and uses the same units as playback time, which
			// sets the progress and which onStopTrackingTouch writes back.
			_scrubber.setMax((int) asset.getDuration());
			totalTime.setText(getSecondsToMinute((int) asset.getDuration()));
			_playButton.setBackgroundResource(R.drawable.play_stop);

			// only one monitor timer at a time
			if (_scrubberMonitorTimer != null) {
				_scrubberMonitorTimer.cancel();
			}
			_scrubberMonitorTimer = new Timer();
			// The task runs on the timer thread at once and then every 1000 / 30 = 33 ms in
			// integer math, about 30 times a second.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Skipped while a drag is in progress so the user's thumb position wins.
					if (_updateThumb) {
						_scrubber.setProgress((int) asset.getPlaybackTime());
					}

					runOnUiThread(new Runnable() { // runOnUiThread as it
												   // updates the UI

								public void run() {
									pastTime.setText(getSecondsToMinute(Math.round(asset.getPlaybackTime())) + " / ");
								}
							});
				}
			};

			// 1000 (milliseconds) / 30 frames per second; 33.333 for actual 30
			// fps :P
			_scrubberMonitorTimer.schedule(task, 0, 1000 / 30);
			break;

		case PAUSED:
			Log.d("SimplePlayer", "Paused");
			_playButton.setBackgroundResource(R.drawable.play);
			break;

		case STOPPED:
			Log.d("SimplePlayer", "Stopped");
			_playButton.setBackgroundResource(R.drawable.play);
			break;

		case COMPLETE:
			loadding.setVisibility(View.VISIBLE);
			Log.d("SimplePlayer", "Complete");
			_playButton.setBackgroundResource(R.drawable.play);
			break;

		case DOWNLOADING: // downloading for all purpose assets, i.e. photo and
							// video
			Log.d("SimplePlayer", "Downloading 360?movie: " + _pfasset.getDownloadProgress() + " percent complete");
			break;

		case DOWNLOADED:
			Log.d("SimplePlayer", "Downloaded to " + asset.getUrl());
			break;

		case DOWNLOADCANCELLED:
			Log.d("SimplePlayer", "Download cancelled");
			break;

		case ERROR:
			Log.d("SimplePlayer", "Error");
			break;

		}
	}

	// Run Back终止程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of zero reacts only to the first press, not to repeats while the key is
		// held.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) { // back

			_pfasset.stop();
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// APP转入后台
	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();

		// suspend asset on user pause
		if (_pfasset != null) {
			// Only a playing asset is paused; other states are left as they are.
			if (_pfasset.getStatus() == PFAssetStatus.PLAYING) {
				_pfasset.pause();
			}
		}
	}

	// APP回到前台
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// timer always exists after onCreate, while the scrubber timer exists only if PLAYING was
		// ever reported.
		timer.cancel();
		if (_scrubberMonitorTimer != null) {
			_scrubberMonitorTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Asks the external video store for the id, file path and title of every video, with no
		// filter and default order.
		String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
				MediaStore.Video.VideoColumns.TITLE, };
		return new CursorLoader(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

	}

	// 获取媒体文件列表
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Vector<String> listItems = new Vector<String>();
		// On an empty cursor isAfterLast is already true after moveToFirst, so the loop body does
		// not run.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE);
			listItems.add(cursor.getString(column_index));
			cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

			cursor.moveToNext();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	// 滑动条
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

	}

	/**
	 * Called as a drag begins, pausing thumb updates from the monitor timer.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		// user dragged thumb on scrubber
		_updateThumb = false;
	}

	// 滑动结束后触发
	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// Seeks to the point where the thumb was released, then lets the timer drive the thumb
		// again.
		_pfasset.setPLaybackTime(seekbar.getProgress());
		_updateThumb = true;
	}

	// 避免连续点击
	public synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		// A fast click does not update lastClickTime, so the five seconds are measured from the
		// last accepted tap, not from the latest one.
		if (time - lastClickTime < 5000) {
			return true;
		} else {
			showState = true;
			lastClickTime = time;
			return false;
		}
	}

	// 秒转分
	public String getSecondsToMinute(int Seconds) {
		// Integer division floors, so 125 seconds gives 2 and 59 gives 0.
		int Minute = Math.round(Seconds / 60);
		// Values below ten are padded, so 7 gives "0:07".
		if (Seconds < 10) {
			return "0:0" + Seconds;
		} else if (Seconds % 60 > 0 && Seconds % 60 < 10) {
			return Minute + ":0" + Math.round(Seconds % 60);
		} else if (Seconds % 60 > 0) {
			return Minute + ":" + Math.round(Seconds % 60);
		} else {
			// Whole minutes end in ":00", so 60 gives "1:00".
			return Minute + ":00";
		}
	}

}// Class end.
