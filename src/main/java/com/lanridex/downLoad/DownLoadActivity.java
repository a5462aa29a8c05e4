/*
 * Shows downloads in two tabs, finished and unfinished, each with its own list view, an
 * empty-state placeholder and a sliding cursor under the tab labels. Data arrives once the bound
 * DownloadService connects: its shared static list is cut down to unfinished entries for
 * DownLoadAdapter, while the finished tab shows Dao records held in overList through SlideAdapter.
 * The service callback then updates progress rows in place, reloads after deletions and rebuilds
 * both adapters when a download ends. Deleting a finished item goes through a confirm dialog that
 * removes the entry, the media file and the Dao record, then posts a toast through the handler.
 */
package com.lanridex.downLoad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanridex.bean.FileStatus;
import com.lanridex.downLoad.adapter.DownLoadAdapter;
import com.lanridex.downLoad.db.factory.Dao;
import com.lanridex.downLoad.service.DownloadService;
import com.lanridex.main.media.MediaActivity;
import com.lanridex.samworld.R;
import com.lanridex.util.Downloader;
import com.lanridex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理类
 * 
 */

public class DownLoadActivity extends Activity implements ServiceConnection,View.OnClickListener {
	private TextView txtHeadTitle;
	TextView tab_unfinished, tab_finish;
	private SilderListView listView;
	private SilderListView overListView;

	private RelativeLayout notOverList;
	private RelativeLayout notDownLoadList;

	/**
	 * Counts of finished and unfinished entries from the split in onServiceConnected; they are
	 * added to and never reset.
	 */
	int downCount, overCount;

	/**
	 * Backs SlideAdapter, which reads this field on every call, so giving it a new list takes
	 * effect on the next notifyDataSetChanged without a new adapter.
	 */
	private List<FileStatus> overList = new ArrayList<FileStatus>();

	private DownLoadAdapter adapter;
	private SlideAdapter adapter1;

	private DownloadService service;
	private ImageView cursor;
	private Dao dao;
	/**
	 * Current tab: 0 is the finished list, 1 the unfinished list; it picks which empty-state check
	 * runs after a change.
	 */
	private int tabhost_number = 0;
	/**
	 * bmpW and offset give the cursor bitmap width and its left margin inside one tab's half of
	 * the screen.
	 */
	private int bmpW;
	private int offset = 0;
	/**
	 * Gets what 1 and 2 from DownLoadAdapter, which is handed this handler; what 3 is posted by
	 * the delete dialog in this class with the item name as obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Button button = (Button) msg.obj;
				button.setClickable(true);
				button.setBackgroundResource(R.drawable.stop);
			} else if (msg.what == 2) {
				Button button = (Button) msg.obj;
				button.setClickable(true);
				Toast.makeText(DownLoadActivity.this, "下载文件信息出错,请重新下载", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {

				String name = (String) msg.obj;
				Toast.makeText(DownLoadActivity.this, "[" + name + "] 删除成功！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Centres the cursor under the first tab: with a 1080 px screen and a 200 px bitmap, offset =
	 * (540 - 200) / 2 = 170.
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor1);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.roller)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}
	View.OnClickListener gobreak = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		listView = (SilderListView) findViewById(R.id.list);
		txtHeadTitle = (TextView) findViewById(R.id.txtHeadTitle);
		tab_unfinished = (TextView) findViewById(R.id.tab_unfinished);
		tab_finish = (TextView) findViewById(R.id.tab_finish);
		tab_finish.setOnClickListener(new MyOnClickListener(0));
		tab_unfinished.setOnClickListener(new MyOnClickListener(1));
		overListView = (SilderListView) findViewById(R.id.overlist);
		notOverList = (RelativeLayout) findViewById(R.id.overDload);
		notDownLoadList = (RelativeLayout) findViewById(R.id.Dload);
		dao = Dao.getInstance(this);
		
		// Starts on the finished tab, matching tabhost_number and currIndex of 0.
		overListView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		InitImageView();
		Intent intent = new Intent(this, DownloadService.class);
		// Both adapters stay null until onServiceConnected runs after this bind.
		bindService(intent, this, BIND_AUTO_CREATE);
		txtHeadTitle.setText("缓存");
		Dao.getInstance(this);
		txtHeadTitle.setOnClickListener(new View.OnClickListener() {
			// 刷新一下列表
			@Override
			public void onClick(View v) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			}
		});
		findViewById(R.id.gobreak1).setOnClickListener(gobreak);
		findViewById(R.id.gobreak).setOnClickListener(gobreak);
		// Shows either the finished list or its placeholder, based on the Dao record count.
		notOverLoad();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// adapter and adapter1 are always created together once the service connects, so checking
		// adapter also covers adapter1; before that both are null and nothing is refreshed.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter1.notifyDataSetChanged();
		}

	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = ((DownloadService.MyBinder) binder).getService();
		final List<FileStatus> overlist = new ArrayList<FileStatus>();
		final List<FileStatus> list1 = new ArrayList<FileStatus>();
		// Entries with status 1 count as finished; every other status stays in the unfinished
		// list.
		for (int i = 0; i < DownloadService.list.size(); i++) {
			FileStatus fs = DownloadService.list.get(i);
			if (fs.getStatus() == 1) {
				overlist.add(fs);
				overCount++;
			} else {
				list1.add(fs);
				downCount++;
			}
		}
		// Replaces the service's shared static list so it holds only unfinished entries, and
		// DownLoadAdapter is given that list.
		DownloadService.list = list1;

		if (service != null) {

			adapter = new DownLoadAdapter(DownLoadActivity.this, DownloadService.list, service,
					handler);
			listView.setAdapter(adapter);
			// The finished tab shows Dao records, not the entries split off above.
			overList = dao.getOverList();

			adapter1 = new SlideAdapter();
			overListView.setAdapter(adapter1);

			service.setLoadCallback(new DownloadService.DownLoadCallback() {
				public void refreshUI(FileStatus fileStatus) {
					// A finished download rebinds the whole list; any other progress update only
					// patches the matching visible row.
					if (fileStatus.getCompleteSize() == fileStatus.getFileSize()) {
						// 如果下载完成了，则更新整个列表数据
						adapter.notifyDataSetChanged();
					} else {
						// Only rows on screen are checked; each row's tag is its FileStatus,
						// matched by URL, and off-screen rows pick up progress when they are bound
						// again.
						for (int i = 0; i < listView.getChildCount(); i++) {
							View view = listView.getChildAt(i);
							FileStatus fs = (FileStatus) view.getTag();
							if (fs != null
									&& fs.getUrl()
											.equals(fileStatus.getUrl())) {
								Button button = (Button) view
										.findViewById(R.id.button);
								ProgressBar seekBar = (ProgressBar) view
										.findViewById(R.id.seek);
								TextView textView = (TextView) view
										.findViewById(R.id.scale);
								TextView manageOrdElem = (TextView) view
										.findViewById(R.id.schedule);
								// The total is read from the progress bar max before setMax below,
								// so it shows the max from the previous update.
								manageOrdElem.setText(Utils
										.FormetFileSize(fileStatus
												.getCompleteSize())
										+ "/"
										+ Utils.FormetFileSize(seekBar.getMax()));
								// Keeps one decimal place: 3456 of 10000 bytes gives 0.3456 * 1000
								// = 345.6, rounded to 346, then 34.6%.
								float scaleText = Math
										.round((float) fileStatus
												.getCompleteSize()
										/ fileStatus.getFileSize() * 100 * 10) / 10.0F;
								textView.setText(scaleText + "%");
								seekBar.setMax(fileStatus.getFileSize());
								seekBar.setProgress(fileStatus
										.getCompleteSize());
								if (fileStatus.getCompleteSize() == fileStatus
										.getFileSize()) {
									Toast.makeText(
											DownLoadActivity.this,
											fileStatus.getName() + "",
											Toast.LENGTH_SHORT).show();
								} else {
									// Shows the stop icon while a downloader for this URL is
									// running, otherwise the play icon.
									Downloader downloader = DownloadService.downloaders
											.get(fileStatus.getUrl());
									if (downloader != null
											&& downloader.isDownloading()) {
										button.setBackgroundResource(R.drawable.stop);
									} else {
										button.setBackgroundResource(R.drawable.play_03);
									}
									seekBar.setVisibility(View.VISIBLE);
									textView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}

				@Override
				public void deleteFile(String path) {
					// Reloads finished records from Dao before refreshing, since a deletion may
					// have changed them.
					overList = dao.getOverList();
					adapter1.notifyDataSetChanged();
					// The service has dropped the item from the list the unfinished adapter reads.
					adapter.notifyDataSetChanged();
					// Rechecks only the empty state of the tab now on screen.
					if (tabhost_number == 0) {
						notOverLoad();
					} else {
						notDownLoad();
					}
				}

				@Override
				public void downLoadOver(FileStatus fileStatus) {
					overList = dao.getOverList();
					
					// Both adapters are built again, the unfinished one over whatever
					// DownloadService.list now holds.
					adapter1 = new SlideAdapter();
					overListView.setAdapter(adapter1);

					adapter = new DownLoadAdapter(DownLoadActivity.this, DownloadService.list,
							service, handler);
					listView.setAdapter(adapter);

					adapter.notifyDataSetChanged();

					if (tabhost_number == 0) {
						notOverLoad();
					} else {
						notDownLoad();
					}

				}

			});
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with bindService in onCreate.
		unbindService(this);
	}

	@Override
	public void onClick(View item) {
		 // Only the delete area of a finished row reaches here; getView sets this activity as its
		 // listener in place of the empty one set in ViewHolder.
		 if (item.getId() == R.id.holder) {
             // Start delete status dialog box
			 TextView slideNo = (TextView) item.findViewById(R.id.slideNo);
			 TextView slideTitle = (TextView) item
	                 .findViewById(R.id.slideTitle);
			 TextView slideURL = (TextView) item
	                 .findViewById(R.id.slideURL);
			 // The position is parsed when the click happens, before the dialog opens, and is used
			 // as an index into overList when the user confirms.
			 final int slideno = Integer.parseInt(slideNo.getText().toString());
			 final String slideTitle1=slideTitle.getText().toString();
			 final String slideUrl = slideURL.getText().toString();
                new AlertDialog.Builder(DownLoadActivity.this)
                        .setTitle("删除提示")
                        .setMessage("确定要删除 [" + slideTitle1 + "] 吗？")
                        .setPositiveButton(
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                    	System.out.println("slideTitle:"+slideTitle1);
                                        // Takes the entry out of the in-memory list, and setting
                                        // the adapter again redraws the list from it.
                                        overList.remove(overList.get(slideno));
                                        overListView.setAdapter(adapter1);
                                        // Same path the play button opens: external storage, then
                                        // lanridex/media, then the item name.
                                        File file = new File(Environment.getExternalStorageDirectory().toString()+"/lanridex/media/"+slideTitle1);
                            			file.delete();
                                        // The Dao record is keyed by URL, so notOverLoad below,
                                        // which counts Dao records, sees the deletion.
                                        dao.deleteOver(slideUrl);
                                        handler.sendMessage(handler.obtainMessage(3, slideTitle1));
                                        if (tabhost_number == 0) {
                            				notOverLoad();
                            			} else {
                            				notDownLoad();
                            			}
                                    }
                                }).setNegativeButton("取消", null).show();
		   }

	}

	/**
	 * Counts Dao records rather than overList; with none it hides the finished list and shows its
	 * placeholder, and the unfinished placeholder is always hidden.
	 */
	public void notOverLoad() {
		int overSize = dao.getOverList().size();
		if (overSize == 0) {
			notDownLoadList.setVisibility(View.GONE);
			overListView.setVisibility(View.GONE);
			notOverList.setVisibility(View.VISIBLE);
		} else {
			notDownLoadList.setVisibility(View.GONE);
			overListView.setVisibility(View.VISIBLE);
			notOverList.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts Dao file-status records; with none it hides the unfinished list and shows its
	 * placeholder.
	 */
	public void notDownLoad() {
		int downLoadSize = dao.getFileStatus().size();
		
		if (downLoadSize == 0) {
			notOverList.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			
			notDownLoadList.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			notDownLoadList.setVisibility(View.GONE);
			notOverList.setVisibility(View.GONE);
		}
	}

	/**
	 * index 0 selects the finished tab and 1 the unfinished tab; it is fixed per label in
	 * onCreate.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			Animation animation = null;
			bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.roller).getWidth();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;
			offset = (screenW / 2 - bmpW) / 2;
			// one is the width of one tab, about half the screen: with a 1080 px screen and a 200
			// px bitmap, offset is 170 and one is 170 * 2 + 200 = 540, so two is 1080.
			int one = offset * 2 + bmpW;// 两个相邻页面的偏移量
			int two = one * 2;
			switch (index) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (index == tabhost_number) {
					return;
				}
				tab_finish.setTextColor(getResources().getColor(R.color.green));
				tab_unfinished.setTextColor(getResources().getColor(R.color.gray_white));
				overListView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				notOverLoad();
				tabhost_number = 0;
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (index == tabhost_number) {
					return;
				}
				tab_unfinished.setTextColor(getResources().getColor(R.color.green));
				tab_finish.setTextColor(getResources().getColor(R.color.gray_white));
				overListView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				notDownLoad();
				tabhost_number = 1;
				break;

			}
			// Fill-after keeps the cursor at its end position once the 300 ms move finishes.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			// Remembers where the cursor now is, so the next tap picks its start point from it.
			currIndex = index;
		}
	}

	/**
	 * Shared by every MyOnClickListener; it starts at 0 to match the finished tab shown first.
	 */
	private int currIndex = 0;

	private class SlideAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		SlideAdapter() {
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return overList.size();
		}

		@Override
		public Object getItem(int position) {
			return overList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertview, ViewGroup arg2) {
			// Recycled rows are SliderView instances that keep their ViewHolder as their tag.
			SliderView slideView = (SliderView) convertview;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.over_item, null);
				slideView = new SliderView(DownLoadActivity.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			FileStatus info = overList.get(position);

			// shrink is called on every bind, new and recycled rows alike, before the row is
			// filled.
			slideView.shrink();
			holder.title.setText(info.getName());
			holder.msg.setText(info.getMes());

			// The thumbnail is loaded from a fixed img folder by item name plus .jpg.
			holder.trem
					.setBackgroundDrawable(new BitmapDrawable(
							Utils.getDiskBitmap("/mnt/sdcard/lanridex/img/" + info.getName() + ".jpg")));
			holder.path.setText(info.getUrl());
			// This replaces the empty listener set in the ViewHolder constructor, since a view
			// holds one click listener.
			holder.deleteHolder.setOnClickListener(DownLoadActivity.this);
			
			holder.slideTitle.setText(info.getName());
			// Stores the row position as text so onClick can find the entry in overList.
			holder.slideNo.setText(position + "");
			holder.slideUrl.setText(info.getUrl());
			return slideView;
		}

	}

	private class ViewHolder {
		public TextView title;
		public TextView msg;
		public ViewGroup deleteHolder;
		public LinearLayout trem;
		public TextView path;
		public LinearLayout play;
		public TextView slideNo;
		public TextView slideTitle;
		public TextView slideUrl;
	

		/**
		 * Looks up each row view once per inflated item so getView can rebind without searching
		 * again.
		 */
		ViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.title);
			msg = (TextView) view.findViewById(R.id.msg);

			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
			trem = (LinearLayout) view.findViewById(R.id.term);
			
			path = (TextView) view.findViewById(R.id.path);
			play = (LinearLayout) view.findViewById(R.id.play);
			 slideNo = (TextView) view.findViewById(R.id.slideNo);
			 slideTitle = (TextView) view.findViewById(R.id.slideTitle);
			 slideUrl = (TextView) view.findViewById(R.id.slideURL);
			
			play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the player only when Utils.isFastClick returns false.
					if (!Utils.isFastClick()) {
						Intent intent = new Intent();
						intent.setClass(DownLoadActivity.this,MediaActivity.class);
						// Builds the same media path the delete dialog removes, from the row's
						// displayed title.
						String Path = Environment.getExternalStorageDirectory().toString() + "/lanridex/media/" + title.getText();
						intent.putExtra("path", Path);
						startActivity(intent);
					}
				}
			});
			// This empty listener is overwritten each time getView binds the row.
			deleteHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			});

		}

	}
}
