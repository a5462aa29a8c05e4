/*
 * Value holder pairing a download's url with its total size and completed amount. All three are
 * fixed at construction and have no setters.
 */
package com.lanridex.bean;

/**
 * 一个下载任务的总大小和已完成的大小
 */
public class LoadInfo {

	private int fileSize;
	private int complete;
	private String url;

	public LoadInfo(int fileSize, int complete, String url) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.url = url;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}

	public String getUrl() {
		return url;
	}
}
