/*
 * Resumable multi-thread download, persisted through Dao. getDownloaderInfors must run first: for
 * a new URL it fetches the size, preallocates the file and saves threadcount byte ranges, and for
 * a known URL it reloads the ranges and progress. download starts one MyThread per range; each
 * requests its remaining bytes with a Range header. Each block is written under the Downloader
 * lock, which also saves progress and notifies mHandler. pause changes state, and threads stop at
 * their next block; run numbers each download round so threads from an earlier round write nothing
 * more.
 */
package com.lanridex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanridex.bean.LoadInfo;
import com.lanridex.downLoad.db.factory.Dao;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程断点下载：每个线程用 Range 请求下载文件的一段，进度存在 Dao 里，
 * 每写入一块就给 handler 发 what=1, obj=地址, arg1=这次写入的字节数
 */
public class Downloader {

	private static final int INIT = 1;// 定义三种下载的状态：初始化状态，正在下载状态，暂停状态
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;

	private String urlstr;// 下载的地址
	private String localfile;// 保存路径
	private int threadcount;// 线程数
	private Handler mHandler;
	private Dao dao;
	private int fileSize;// 所要下载的文件的大小
	private List<DownloadInfo> infos;// 存放下载信息类的集合
	/**
	 * volatile so a pause from another thread is seen by the unlocked state check in
	 * isDownloading.
	 */
	private volatile int state = INIT;
	private int run;// 第几次开始下载，暂停前的线程不再写入
	private int running;// 还在运行的线程数

	public Downloader(String urlstr, String savePath, String fileName, int threadcount, Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = savePath + "/" + fileName;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		dao = Dao.getInstance(context);
	}

	public boolean isDownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * 第一次下载时向服务器取文件大小、建文件、分好各线程的区间并存起来；
	 * 否则从数据库取各线程的进度。服务器不给大小时返回 null
	 */
	public synchronized LoadInfo getDownloaderInfors() {
		if (!dao.isHasInfors(urlstr)) {
			if (!init()) {
				return null;
			}
			// Example: fileSize 10 and threadcount 3 give range 3 and ranges [0,2], [3,5], [6,9];
			// the last range takes the remainder.
			int range = fileSize / threadcount;
			infos = new ArrayList<DownloadInfo>();
			for (int i = 0; i < threadcount; i++) {
				int endPos = i == threadcount - 1 ? fileSize - 1 : (i + 1) * range - 1;
				infos.add(new DownloadInfo(i, i * range, endPos, 0, urlstr));
			}
			dao.saveInfos(infos);
			return new LoadInfo(fileSize, 0, urlstr);
		}
		infos = dao.getInfos(urlstr);
		int size = 0;
		int complete = 0;
		for (DownloadInfo info : infos) {
			complete += info.getCompleteSize();
			// Ranges are contiguous, so the sum of their lengths is the file size.
			size += info.getEndPos() - info.getStartPos() + 1;
		}
		fileSize = size;
		return new LoadInfo(size, complete, urlstr);
	}

	private boolean init() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urlstr).openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			// Any status other than 200 gives -1, and getContentLength is -1 when the length is
			// unknown; both make init fail.
			fileSize = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getContentLength() : -1;
			connection.disconnect();
			if (fileSize <= 0) {
				return false;
			}
			File file = new File(localfile);
			file.getParentFile().mkdirs();
			// Preallocating the full length lets each thread seek to and write at its own offset.
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			accessFile.setLength(fileSize);
			accessFile.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 各线程从自己停下的地方接着下载
	 */
	public synchronized void download() {
		// Does nothing until infos is loaded, and a second call while downloading is ignored.
		if (infos != null && state != DOWNLOADING) {
			state = DOWNLOADING;
			run++;
			// Counts this round's threads; finished decrements it.
			running = infos.size();
			for (DownloadInfo info : infos) {
				new MyThread(info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompleteSize(), run).start();
			}
		}
	}

	public void pause() {
		state = PAUSE;
	}

	private synchronized void finished(int myRun) {
		// Only the last thread of the current round resets state to INIT, and only while still
		// DOWNLOADING, so a paused download stays PAUSE. Threads that end by error also count.
		if (myRun == run && --running == 0 && state == DOWNLOADING) {
			state = INIT;
		}
	}

	private class MyThread extends Thread {
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private int myRun;

		MyThread(int threadId, int startPos, int endPos, int compeleteSize, int myRun) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.myRun = myRun;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try {
				// compeleteSize comes from the database; for example start 0, end 2 and complete 3
				// mean the range is done.
				if (startPos + compeleteSize > endPos) {
					return;// 这一段已经下载完了
				}
				connection = (HttpURLConnection) new URL(urlstr).openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Range", "bytes=" + (startPos + compeleteSize) + "-" + endPos);
				is = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int length;
				while ((length = is.read(buffer)) != -1) {
					// The lock makes the state and round check atomic with the write, and
					// download's run++ cannot fall between them.
					synchronized (Downloader.this) {
						if (state != DOWNLOADING || myRun != run) {
							return;// 已暂停
						}
						if (randomAccessFile == null) {
							randomAccessFile = new RandomAccessFile(localfile, "rwd");
							// The file is opened at the first block and positioned at the resume
							// offset.
							randomAccessFile.seek(startPos + compeleteSize);
						}
						randomAccessFile.write(buffer, 0, length);
						compeleteSize += length;
						// Progress is saved per block, so a later session resumes after the last
						// written byte.
						dao.updataInfos(threadId, compeleteSize, urlstr);
						Message message = Message.obtain();
						message.what = 1;
						message.obj = urlstr;
						// arg1 is this block's size, not a running total, so the receiver must add
						// the values up.
						message.arg1 = length;
						mHandler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on every exit, including the early return for a finished range and errors.
				finished(myRun);
			}
		}
	}

	/**
	 * 一个线程的下载区间和已完成的大小
	 */
	public static class DownloadInfo {
		private int threadId;
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private String url;

		public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.url = url;
		}

		public int getThreadId() {
			return threadId;
		}

		public int getStartPos() {
			return startPos;
		}

		public int getEndPos() {
			return endPos;
		}

		public int getCompleteSize() {
			return compeleteSize;
		}

		public String getUrl() {
			return url;
		}
	}
}
