/*
 * Blocking multi-thread download of one file. download fetches the size, preallocates the file and
 * splits it into threadNum ranges of ceiling size, each fetched by its own thread with a Range
 * request. Threads report bytes through the synchronized append, which keeps the total and passes
 * it to the listener. download joins every thread, rethrows a recorded error, and returns the byte
 * total.
 */
package com.lanridex.util;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一个地址的文件用几个线程(Range 请求)下载到目录下，文件名为给定的名字，
 * 有监听时每写入一块就告诉它已下载的总字节数
 */
public class FileDownloader {

	public interface DownloadProgressListener {
		void onDownloadSize(int size);
	}

	private Context context;
	private String downloadUrl;
	private File fileSaveDir;
	private int threadNum;
	private String fileName;
	private int downloadSize = 0;

	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum, String fileName) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.fileSaveDir = fileSaveDir;
		this.threadNum = threadNum;
		this.fileName = fileName;
	}

	/**
	 * 下载完才返回，返回下载的字节数
	 */
	public int download(final DownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		// A status other than 200, or an unknown length, makes download throw.
		int fileSize = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLength() : -1;
		conn.disconnect();
		if (fileSize <= 0) {
			throw new RuntimeException("Unkown file size ");
		}
		fileSaveDir.mkdirs();
		final File saveFile = new File(fileSaveDir, fileName);
		RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
		randOut.setLength(fileSize);
		randOut.close();
		// Ceiling division: fileSize 10 and threadNum 3 give block 4 and ranges [0,3], [4,7],
		// [8,9]. fileSize 2 gives block 1, and the third range [2,1] is skipped.
		int block = (fileSize + threadNum - 1) / threadNum;
		Thread[] threads = new Thread[threadNum];
		// One-slot array so worker threads can hand an exception back; if several fail, the last
		// write wins.
		final Exception[] error = new Exception[1];
		for (int i = 0; i < threadNum; i++) {
			final int startPos = i * block;
			final int endPos = Math.min(fileSize, startPos + block) - 1;
			threads[i] = new Thread() {
				public void run() {
					try {
						if (startPos <= endPos) {
							fetch(saveFile, startPos, endPos, listener);
						}
					} catch (Exception e) {
						error[0] = e;
					}
				}
			};
			threads[i].start();
		}
		// Waits for every thread, so the return below happens only after all ranges have ended.
		for (Thread thread : threads) {
			thread.join();
		}
		if (error[0] != null) {
			throw error[0];
		}
		return downloadSize;
	}

	private void fetch(File saveFile, int startPos, int endPos, DownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
		InputStream inStream = conn.getInputStream();
		RandomAccessFile threadfile = new RandomAccessFile(saveFile, "rw");
		threadfile.seek(startPos);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = inStream.read(buffer)) != -1) {
			threadfile.write(buffer, 0, len);
			append(len, listener);
		}
		threadfile.close();
		inStream.close();
		conn.disconnect();
	}

	/**
	 * Synchronized so concurrent additions are not lost; the listener is called on the worker
	 * thread with the new total.
	 */
	private synchronized void append(int size, DownloadProgressListener listener) {
		downloadSize += size;
		if (listener != null) {
			listener.onDownloadSize(downloadSize);
		}
	}
}
