/*
 * Binds a list of FileStatus entries to rows of a download list, each row a SliderView wrapping a
 * freshly inflated download_item layout. getView fills a row's name, message, progress bar,
 * percentage and byte counts. It sets the row background from a JPEG cached on disk, or fetches
 * the image with ImageDownloader and caches it. The row button either pauses the Downloader
 * running for that URL in DownloadService.downloaders or asks the service to resume it. The delete
 * area asks for confirmation, then removes the entry from the service, this list and storage. The
 * list passed in is kept by reference, so clear and addList change the caller's list in place.
 */
package com.lanridex.downLoad.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanridex.bean.FileStatus;
import com.lanridex.downLoad.SliderView;
import com.lanridex.downLoad.service.DownloadService;
import com.lanridex.samworld.R;
import com.lanridex.util.Downloader;
import com.lanridex.util.ImageDownloader;
import com.lanridex.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DownLoadAdapter extends BaseAdapter {
	
	private Context context;
	private List<FileStatus> list;
	private LayoutInflater layoutInflater;
	private DownloadService service;
	private Handler handler;
	private final ImageDownloader imageDownloader = new ImageDownloader();
	private String bgPath ;
	private Bitmap decodeStream;
	
	public DownLoadAdapter(Context context,List<FileStatus> list,DownloadService service,Handler handler){
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		this.service = service;
		this.handler = handler;
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	};
	
	/**
	 * Only empties the list; the view refreshes after notifyDataSetChanged is called.
	 */
	public void clear(){
		list.clear();
	}
	
	public void addList(List<FileStatus> list) {
		this.list.addAll(list);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry their FileStatus as the view tag instead, so this always yields null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private View mInflater;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileStatus fileStatus = list.get(position);
		SliderView view = (SliderView) convertView ;
		// Each call inflates and wraps a new row, so every row starts with fresh listeners and
		// backgrounds.
		mInflater = layoutInflater.inflate(R.layout.download_item, null);
		SliderView mView  = new SliderView(context);
		mView.setContentView(mInflater);
		mView.shrink();
		final ViewGroup deleteHolder = (ViewGroup) mView.findViewById(R.id.holder);
		TextView name = (TextView) mView.findViewById(R.id.name);
		final Button button = (Button) mView.findViewById(R.id.button);
		final ProgressBar seek = (ProgressBar) mView.findViewById(R.id.seek);
		final TextView scale = (TextView) mView.findViewById(R.id.scale);
		final LinearLayout layout = (LinearLayout) mView.findViewById(R.id.layout);
		TextView msg = (TextView) mView.findViewById(R.id.msg);
		TextView schedule = (TextView) mView.findViewById(R.id.schedule);
		msg.setText(fileStatus.getMes());
		deleteHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("确定要删除 ["+fileStatus.getName()+"] 吗").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The service pauses the download at once and clears its own records a
						// second later; the row goes from this list immediately.
						service.delete(fileStatus.getUrl());
						Message mes = new Message();
						mes.what = 3;
						mes.obj = fileStatus.getName();
						// position is the index captured when this row was bound.
						list.remove(position);
						notifyDataSetChanged();
						new File(Environment.getExternalStorageDirectory().toString()+"/lanridex/media/"+fileStatus.getName()).delete();
						// what=3 with the entry name in obj tells the owner of the handler that a
						// file was deleted.
						handler.sendMessage(mes);
					}
				}).setNegativeButton("取消", null).create().show();
			}
		});
		bgPath = fileStatus.getBgPath();
		// Backgrounds are cached as /mnt/sdcard/lanridex/img/<name>.jpg. They are fetched and
		// saved only when that file is absent, and read from disk otherwise.
		if(!Utils.fileIsExists("/mnt/sdcard/lanridex/img/"+fileStatus.getName() + ".jpg")){
			imageDownloader.loadBitmap(layout, bgPath, new ImageDownloader.ImageCallBack() {
				
				@Override
				public void imageLoad(LinearLayout imageView,Bitmap bitmap) {
					imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					saveBitmap(imageView, bitmap,fileStatus.getName()+".jpg");
				}
			});
		}else{
			layout.setBackgroundDrawable(new BitmapDrawable(Utils.getDiskBitmap("/mnt/sdcard/lanridex/img/"+fileStatus.getName() + ".jpg")));
		}
		name.setText(fileStatus.getName());
		final Downloader downloader ;
		// Finished entries, marked by status 1 or by a complete size equal to the total, are
		// removed from the service. Only unfinished ones make the progress bar and percentage
		// visible.
		if(fileStatus.getStatus() == 1 || fileStatus.getCompleteSize() == fileStatus.getFileSize()){
			service.delete(fileStatus.getUrl());
			notifyDataSetChanged();
		}else{
			// The button icon follows the live Downloader rather than the stored status, so a
			// download running in the service shows the stop icon.
			downloader = DownloadService.downloaders.get(fileStatus.getUrl());
			if(downloader!=null && downloader.isDownloading()){
				button.setBackgroundResource(R.drawable.stop);
			}else{
				button.setBackgroundResource(R.drawable.play_03);
			}
			seek.setVisibility(View.VISIBLE);
			scale.setVisibility(View.VISIBLE);
		}
		seek.setMax(fileStatus.getFileSize());
		seek.setProgress(fileStatus.getCompleteSize());
		// Percent with one decimal. With 1234 of 5000 bytes: 0.2468 * 1000 = 246.8, which rounds
		// to 247 and gives "24.7%". With a size of 0 and nothing complete, 0/0 is NaN, Math.round
		// gives 0 and the text is "0.0%".
		float tempVal = (float)fileStatus.getCompleteSize() / (float)fileStatus.getFileSize() * 100 * 10;
		float t = Math.round(tempVal) / 10.0F; // 四舍五入
		scale.setText(t + "%");
		schedule.setText(Utils.FormetFileSize(fileStatus.getCompleteSize())+ "/" +Utils.FormetFileSize(seek.getMax()));
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks on finished entries do nothing.
				if (fileStatus.getStatus() == 1 || fileStatus.getCompleteSize() == fileStatus.getFileSize()) {
				}else{
					// The button stays unclickable while a resume is pending. It is re-enabled
					// here only on pause; on resume it is handed to the service, which returns it
					// in the obj of its what=1 or what=2 message to the handler.
					v.setClickable(false);
					Downloader downloader = DownloadService.downloaders.get(fileStatus.getUrl());
					if(downloader!=null && downloader.isDownloading()){
						button.setBackgroundResource(R.drawable.play_03);
						service.Pause(downloader);
						v.setClickable(true);
					}else{
						service.reDownload(button,fileStatus.getUrl(),fileStatus.getName(),handler);
					}
				}
			}
		});
		mView.setTag(fileStatus);
		return mView;
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 90 to /mnt/sdcard/lanridex/img/picName, creating the
	 * directory and replacing any earlier file. It then sets the background from the file it just
	 * wrote. On an I/O error the trace is printed and the background set by the caller stays.
	 */
	public void saveBitmap(LinearLayout imageView,Bitmap bitmap,String picName) {
		File f = new File("/mnt/sdcard/lanridex/img/", picName);
		f.getParentFile().mkdirs();
		if (f.exists()) {
			f.delete();
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			imageView.setBackgroundDrawable(new BitmapDrawable(Utils.getDiskBitmap("/mnt/sdcard/lanridex/img/" + picName)));
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
