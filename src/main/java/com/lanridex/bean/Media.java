/*
 * A plain data holder for one media item: an int id and seven string properties, each with a
 * getter and setter. Strings are null and the id is 0 until set, and no setter checks its input.
 */
package com.lanridex.bean;

public class Media {
	private int mediaId;
	private String title;
	private String storagePath;
	/**
	 * Kept as one string; nothing here splits it into separate keywords.
	 */
	private String keywordList;
	private String categoryType;
	private String memoryPath;
	private String mediaIntroduction;
	/**
	 * Held apart from mediaIntroduction; each has its own getter and setter.
	 */
	private String mediaDesc;
	
	public int getMediaId() {
		return mediaId;
	}
	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getStoragePath() {
		return storagePath;
	}
	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}
	public String getKeywordList() {
		return keywordList;
	}
	public void setKeywordList(String keywordList) {
		this.keywordList = keywordList;
	}
	public String getCategoryType() {
		return categoryType;
	}
	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}
	public String getMemoryPath() {
		return memoryPath;
	}
	public void setMemoryPath(String memoryPath) {
		this.memoryPath = memoryPath;
	}
	public String getMediaIntroduction() {
		return mediaIntroduction;
	}
	public void setMediaIntroduction(String mediaIntroduction) {
		this.mediaIntroduction = mediaIntroduction;
	}
	public String getMediaDesc() {
		return mediaDesc;
	}
	public void setMediaDesc(String mediaDesc) {
		this.mediaDesc = mediaDesc;
	}
	
}
