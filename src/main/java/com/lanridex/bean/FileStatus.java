/*
 * Record of one download as Dao reads and writes it, with values fixed at construction and no
 * setters. Dao.getFileStatus fills completeSize with the sum of the per-thread progress.
 * Dao.getOverList sets status to 1 and uses the file size for both sizes.
 */
package com.lanridex.bean;

/**
 * 一条下载记录：文件名、地址、状态(0 未完成，1 已完成)、已下载大小、总大小、背景图地址和描述
 */
public class FileStatus {

	private String name;
	private String url;
	private int status;
	private int completeSize;
	private int fileSize;
	private String bgPath;
	private String mes;

	public FileStatus(String name, String url, int status, int completeSize,
			int fileSize, String bgPath, String mes) {
		this.name = name;
		this.url = url;
		this.status = status;
		this.completeSize = completeSize;
		this.fileSize = fileSize;
		this.bgPath = bgPath;
		this.mes = mes;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	public int getCompleteSize() {
		return completeSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getBgPath() {
		return bgPath;
	}

	public String getMes() {
		return mes;
	}
}
