/*
 * Single SQLite store for download bookkeeping, shared through getInstance. A task sits in
 * download_file while in progress, and each of its download threads keeps a row in download_info
 * keyed by url and thread_id. insertOverDownload adds a download_over row and drops that task's
 * thread rows. Every method matches rows by url or name, so url acts as the task key even though
 * no column is declared unique.
 */
package com.lanridex.downLoad.db.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanridex.bean.FileStatus;
import com.lanridex.util.Downloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录的数据库：download_file 未完成的任务，download_over 已完成的任务，download_info 每个线程的进度
 */
public class Dao {

	private static Dao dao;
	private Context context;
	private SQLiteDatabase db;

	private Dao(Context context) {
		this.context = context;
		db = new DBHelper(context).getWritableDatabase();
	}

	/**
	 * The instance is tied to the application context, so callers passing any Activity get the
	 * same one. A new one is built only when a different application context object shows up. The
	 * method is synchronized so two threads cannot both create it.
	 */
	public static synchronized Dao getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (dao == null || dao.context != app) {
			dao = new Dao(app);
		}
		return dao;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			// Version 1 with an empty onUpgrade, so raising the version number would leave the
			// existing tables as they are.
			super(context, "download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE download_file (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT, status INTEGER, complete_size INTEGER, file_size INTEGER, bg_path TEXT, mes TEXT)");
			db.execSQL("CREATE TABLE download_over (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT, path TEXT, file_size INTEGER, bg_path TEXT, mes TEXT)");
			db.execSQL("CREATE TABLE download_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, start_pos INTEGER, end_pos INTEGER, complete_size INTEGER, url TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Returns true when the query yields at least one row. arg binds the single ? placeholder, so
	 * sql must contain exactly one.
	 */
	private boolean has(String sql, String arg) {
		Cursor cursor = db.rawQuery(sql, new String[] { arg });
		boolean has = cursor.moveToFirst();
		cursor.close();
		return has;
	}

	/**
	 * 这个地址是否已在下载或已下载完
	 */
	public boolean isExist(String url) {
		// download_file is checked regardless of status, so a row there counts even when its
		// status is not 0.
		return has("SELECT _id FROM download_file WHERE url = ?", url)
				|| has("SELECT _id FROM download_over WHERE url = ?", url);
	}

	/**
	 * Unlike isExist, this matches by name and counts only unfinished (status 0) rows.
	 */
	public boolean isDownLoadExist(String name) {
		return has("SELECT _id FROM download_file WHERE name = ? AND status = 0", name);
	}

	public boolean isOverExist(String name) {
		return has("SELECT _id FROM download_over WHERE name = ?", name);
	}

	public void insertFileStatus(FileStatus fileStatus) {
		ContentValues values = new ContentValues();
		values.put("name", fileStatus.getName());
		values.put("url", fileStatus.getUrl());
		values.put("status", fileStatus.getStatus());
		values.put("complete_size", fileStatus.getCompleteSize());
		values.put("file_size", fileStatus.getFileSize());
		values.put("bg_path", fileStatus.getBgPath());
		values.put("mes", fileStatus.getMes());
		db.insert("download_file", null, values);
	}

	/**
	 * 未完成的任务，已下载的大小取各线程进度之和
	 */
	public List<FileStatus> getFileStatus() {
		List<FileStatus> list = new ArrayList<FileStatus>();
		// SUM over no download_info rows is NULL, so COALESCE falls back to the stored
		// complete_size. For example, threads at 100, 250 and 50 give 400.
		Cursor cursor = db.rawQuery("SELECT name, url, status, COALESCE((SELECT SUM(complete_size) FROM download_info i WHERE i.url = f.url), complete_size), file_size, bg_path, mes FROM download_file f WHERE status = 0 ORDER BY _id", null);
		while (cursor.moveToNext()) {
			list.add(new FileStatus(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
					cursor.getInt(4), cursor.getString(5), cursor.getString(6)));
		}
		cursor.close();
		return list;
	}

	public String getFileName(String url) {
		// Returns an empty string, not null, when the url is unknown. If several rows share the
		// url, the first row found is used.
		String name = "";
		Cursor cursor = db.rawQuery("SELECT name FROM download_file WHERE url = ?", new String[] { url });
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}

	/**
	 * Updates every download_file row that has this url.
	 */
	public void updateFileDownStatus(int completeSize, int status, String url) {
		db.execSQL("UPDATE download_file SET complete_size = ?, status = ? WHERE url = ?",
				new Object[] { completeSize, status, url });
	}

	/**
	 * 删除未完成的任务和它的线程进度
	 */
	public void deleteFile(String url) {
		db.delete("download_file", "url = ?", new String[] { url });
		delete(url);
	}

	/**
	 * 记为已下载完成，线程进度不再需要
	 */
	public void insertOverDownload(FileStatus fileStatus, String path) {
		ContentValues values = new ContentValues();
		values.put("name", fileStatus.getName());
		values.put("url", fileStatus.getUrl());
		values.put("path", path);
		values.put("file_size", fileStatus.getFileSize());
		values.put("bg_path", fileStatus.getBgPath());
		values.put("mes", fileStatus.getMes());
		db.insert("download_over", null, values);
		// Only the thread progress rows are removed here; the download_file row for this url stays
		// until it is deleted or updated separately.
		delete(fileStatus.getUrl());
	}

	public List<FileStatus> getOverList() {
		List<FileStatus> list = new ArrayList<FileStatus>();
		Cursor cursor = db.rawQuery("SELECT name, url, file_size, bg_path, mes FROM download_over ORDER BY _id", null);
		while (cursor.moveToNext()) {
			// download_over keeps no progress column, so completed rows report status 1 and use
			// file_size for both the completed and total size.
			list.add(new FileStatus(cursor.getString(0), cursor.getString(1), 1, cursor.getInt(2),
					cursor.getInt(2), cursor.getString(3), cursor.getString(4)));
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除已完成的任务，连同它的下载记录
	 */
	public void deleteOver(String url) {
		db.delete("download_over", "url = ?", new String[] { url });
		// deleteFile also removes any download_file and download_info rows with the same url.
		deleteFile(url);
	}

	/**
	 * 是否已有这个地址的线程进度
	 */
	public boolean isHasInfors(String url) {
		return has("SELECT _id FROM download_info WHERE url = ?", url);
	}

	/**
	 * Inserts one row per thread without checking for existing rows. Rows repeated for the same
	 * url would each be added into getFileStatus's sum; isHasInfors lets a caller check first.
	 */
	public void saveInfos(List<Downloader.DownloadInfo> infos) {
		for (Downloader.DownloadInfo info : infos) {
			db.execSQL("INSERT INTO download_info (thread_id, start_pos, end_pos, complete_size, url) VALUES (?, ?, ?, ?, ?)",
					new Object[] { info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompleteSize(), info.getUrl() });
		}
	}

	public List<Downloader.DownloadInfo> getInfos(String url) {
		List<Downloader.DownloadInfo> list = new ArrayList<Downloader.DownloadInfo>();
		// Ordered by thread_id, so the list order follows thread order.
		Cursor cursor = db.rawQuery("SELECT thread_id, start_pos, end_pos, complete_size, url FROM download_info WHERE url = ? ORDER BY thread_id",
				new String[] { url });
		while (cursor.moveToNext()) {
			list.add(new Downloader.DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
					cursor.getInt(3), cursor.getString(4)));
		}
		cursor.close();
		return list;
	}

	/**
	 * Sets the progress of one thread of one task. If no row matches, nothing changes.
	 */
	public void updataInfos(int threadId, int completeSize, String url) {
		db.execSQL("UPDATE download_info SET complete_size = ? WHERE thread_id = ? AND url = ?",
				new Object[] { completeSize, threadId, url });
	}

	public void delete(String url) {
		db.delete("download_info", "url = ?", new String[] { url });
	}
}
