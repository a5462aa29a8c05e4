/*
 * Bound service that starts, pauses, resumes and deletes multi-threaded downloads and tracks their
 * progress. It shares static state with the UI: the FileStatus list loaded from Dao, the URLs
 * known to it, and a Downloader per URL. download and reDownload run on a new thread. They create
 * or reuse the Downloader, read its LoadInfo, seed the per-URL complete and total sizes and start
 * it, then report what=1 on success or what=2 on failure to the caller's handler. Every Downloader
 * reports progress to the private handler, which adds each byte count to the running total. That
 * handler rewrites the list entry and, when the total reaches the file size, stores the entry as
 * finished. Listeners hear about progress, completion and deletion through DownLoadCallback.
 */
package com.lanridex.downLoad.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Button;

import com.lanridex.bean.FileStatus;
import com.lanridex.bean.LoadInfo;
import com.lanridex.downLoad.db.factory.Dao;
import com.lanridex.util.Downloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class DownloadService extends Service{
	
	/**
	 * Incremented once per second by the Timer started in onCreate, until onDestroy cancels it.
	 */
	public static int number = 0;
	
	public IBinder binder = new MyBinder();
	private Dao dao ;
	/**
	 * Replaced in onCreate by the entries stored in Dao; download and the progress handler change
	 * it while holding its lock.
	 */
	public static List<FileStatus> list = new ArrayList<FileStatus>();
	/**
	 * Known URLs, each mapped to itself, for the entries loaded or started here.
	 */
	public static  Map<String, String> localDownList = new HashMap<String, String>();
	public final String savePath ="/mnt/sdcard/lanridex/media";
	/**
	 * One Downloader per URL, shared with the adapter, which reads it to tell whether a URL is
	 * downloading.
	 */
	public static Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	/**
	 * Running byte totals per URL, seeded from LoadInfo and increased by each progress message.
	 */
	private Map<String , Integer> completeSizes = new HashMap<String, Integer>();// 已完成的数据量
	private Map<String , Integer> fileSizes = new HashMap<String, Integer>();// 文件总大小
	/**
	 * Thread count given to every Downloader created here.
	 */
	private int threadCount = 7 ;
	/**
	 * Last entry rewritten by the progress handler; read by the delayed refreshUI call.
	 */
	private FileStatus mFileStatus = null ;
	private DownLoadCallback loadCallback;
	private Timer timer;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * Clients that bind get the service instance through getService.
	 */
	public class MyBinder extends Binder{
		public DownloadService getService(){
			return DownloadService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dao = Dao.getInstance(this);
		list = dao.getFileStatus();
		// Every stored entry's URL is registered as known.
		for(FileStatus mFileStatus : list){
			localDownList.put(mFileStatus.getUrl(), mFileStatus.getUrl());
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				number++;
			}
		}, 0, 1000);
	}
	
	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	public void download(String url,String name,String bgPath,String mes,Handler mhandler){
		// A URL already stored in Dao is not started again, and no message is sent.
		if(!dao.isExist(url)){
			// The extension comes from the last '.' in the URL's last path segment, e.g. "clip" with
			// ".../a.mp4" gives "clip.mp4". A last segment with no '.' gives no extension.
			final String fileName = name+(url.lastIndexOf(".") > url.lastIndexOf("/") ? url.substring(url.lastIndexOf(".")) : "");
			// Final copies so the anonymous Runnable can capture them.
			final String url2 = url;
			final String mes2 = mes;
			final Handler mHandler = mhandler;
			final String bgPath2 = bgPath;
			new Thread(new Runnable() {
				public void run() {
					Downloader downloader =  downloaders.get(url2);
					if(downloader == null){
						// The Downloader reports to this service's private handler, not to
						// mhandler.
						downloader = new Downloader(url2,savePath,fileName,threadCount,DownloadService.this,handler);
						downloaders.put(url2, downloader);
					}
					// An already running download is left alone and sends no message.
					if (!downloader.isDownloading()) {
						LoadInfo loadInfo = downloader.getDownloaderInfors();
						if(loadInfo!=null){
							// New entries start with status 0 and the completed size LoadInfo
							// reports, so a partly downloaded file resumes from that count.
							FileStatus fileStatus = new FileStatus(fileName, url2,0, loadInfo.getComplete(), loadInfo.getFileSize(),bgPath2,mes2);
							dao.insertFileStatus(fileStatus);
							completeSizes.put(url2, loadInfo.getComplete());
							fileSizes.put(url2, fileStatus.getFileSize());
							synchronized (list) {
								list.add(fileStatus);
							}
							localDownList.put(url2, url2);
							downloader.download();
							Message mes = new Message();
							mes.what = 1;
							mHandler.sendMessage(mes);
						}else{
							// No LoadInfo means the download could not start; what=2 reports that.
							Message mes = new Message();
							mes.what = 2;
							mHandler.sendMessage(mes);
						}
					}
				}
			}).start();			
		}
	}
	
	public void Pause(Downloader downloader){
		downloader.pause();
	}
	
	public void reDownload(final Button button,final String url,final String name,final Handler mHandler){
		new Thread(new Runnable() {
			public void run() {
				// The name comes from Dao, and an empty name counts as a failure (what=2).
				final String fileName = dao.getFileName(url);
				Downloader downloader =  downloaders.get(url);
				if(downloader == null){
					downloader = new Downloader(url, savePath, fileName,threadCount, DownloadService.this, handler);
					downloaders.put(url, downloader);
				}
				if (!downloader.isDownloading()) {
					LoadInfo loadInfo = downloader.getDownloaderInfors();
					if(loadInfo!=null&&!fileName.equals("")){
						// Existing totals are kept, so resuming does not reset progress that the
						// handler has already added up.
						if(!completeSizes.containsKey(url)){
							completeSizes.put(url, loadInfo.getComplete());
						}
						if(!fileSizes.containsKey(url)){
							fileSizes.put(url, loadInfo.getFileSize());
						}
						downloader.download();
						Message mes = new Message();
						mes.what = 1;
						mes.obj = button;
						mHandler.sendMessage(mes);
					}else{
						Message mes = new Message();
						mes.what = 2;
						mes.obj = button;
						mHandler.sendMessage(mes);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Pauses at once, then after 1000 ms on the handler removes the URL from Dao, the list and
	 * every map, and notifies deleteFile.
	 */
	public void delete(final String url){
		Downloader down = downloaders.get(url);
		if(down!=null){
			down.pause();
		}
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dao.deleteFile(url);
				for(int i=0;i<list.size();i++){
					FileStatus fileStatus = list.get(i);
					if(fileStatus.getUrl().equals(url)){
						list.remove(i);
					}
				}
				localDownList.remove(url);
				downloaders.remove(url);
				completeSizes.remove(url);
				fileSizes.remove(url);
				if(loadCallback!=null){
					loadCallback.deleteFile(url);
				}
			}
		}, 1000);
	}
	
	/**
	 * Created on the thread that constructs the service, so progress handling and delayed cleanup
	 * run there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String url = (String) msg.obj;
				int size = msg.arg1;
				// The URL must already be in completeSizes; download and reDownload put it there
				// before starting the Downloader.
				int comlete = completeSizes.get(url);// 获取现在的进度
				comlete += size;// 将现在的进度和返回的整合一下
				completeSizes.put(url, comlete);// 再把这个总进度放到map集合里面去
				synchronized (list) {
					for(int i = 0; i<list.size(); i++){
						FileStatus fileStatus = list.get(i);
						if(fileStatus.getUrl().equals(url)){
							// Completion needs an exact match. For example, 4000 bytes plus a
							// 1000-byte message against a 5000-byte file gives 5000: status 1, Dao
							// updated and the path savePath/name recorded.
							if (comlete == fileStatus.getFileSize()) {
								System.out.println("-----------下载完成:"+fileStatus.getName() + ":" + comlete+"-----"+fileStatus.getFileSize());
								list.set(i,new FileStatus(fileStatus.getName(), fileStatus.getUrl(), 1,comlete, fileStatus.getFileSize(),fileStatus.getBgPath(),fileStatus.getMes()));
								dao.updateFileDownStatus(comlete, 1, url);
								dao.insertOverDownload(fileStatus, savePath+"/"+fileStatus.getName());
								if(loadCallback!=null){
									loadCallback.downLoadOver(list.get(i));
								}
							}else{
								
								list.set(i,new FileStatus(fileStatus.getName(), fileStatus.getUrl(), 0,comlete, fileStatus.getFileSize(),fileStatus.getBgPath(),fileStatus.getMes()));
							}
							mFileStatus = list.get(i);
						}
					}	
					// Each progress message schedules one refreshUI a second later, using whatever
					// entry mFileStatus holds when it runs.
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(loadCallback !=null&& mFileStatus!=null){
								loadCallback.refreshUI(mFileStatus);
							}
						}
					}, 1000);
				}
			}
		};
	};
	
	/**
	 * Only one listener is kept; a new one replaces the old.
	 */
	public void setLoadCallback(DownLoadCallback loadCallback){
		this.loadCallback = loadCallback;
	}
	
	public interface DownLoadCallback{
		 void refreshUI(FileStatus mFileStatus);
		 void downLoadOver(FileStatus mFileStatus);
		 void deleteFile(String url);
	}

}
