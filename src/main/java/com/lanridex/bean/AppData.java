/*
 * Holds process-wide values in static fields, each read and written through static getters and
 * setters. Every field starts null except the Flurry key, and nothing here persists values once
 * the process ends.
 */
package com.lanridex.bean;

/**
 *应用内部数据保存
 * 
 */
public class AppData {
	private static String USER_EXTERNAL_IMG;
	/**
	 * A fixed placeholder string; it has a getter and no setter.
	 */
	private static String Flurry_KEY = "YOUR_FLURRY_API_KEY";
	private static String facilityID;
	private static String imgSrc;
	private static String userId;
	private static String platformName;
	
	public static String getUSER_EXTERNAL_IMG() {
		return USER_EXTERNAL_IMG;
	}
	public static void setUSER_EXTERNAL_IMG(String uSER_EXTERNAL_IMG) {
		USER_EXTERNAL_IMG = uSER_EXTERNAL_IMG;
	}
	public static void setFacilityID(String facilityID) {
		AppData.facilityID = facilityID;
	}
	
	public static String getImgSrc() {
		return imgSrc;
	}
	public static void setImgSrc(String imgSrc) {
		AppData.imgSrc = imgSrc;
	}
	public static String getUserId() {
		return userId;
	}
	public static void setUserId(String userId) {
		AppData.userId = userId;
	}
	public static String getPlatformName() {
		return platformName;
	}
	public static void setPlatformName(String platformName) {
		AppData.platformName = platformName;
	}

	public static String getFacilityID() {
		return facilityID;
	}
	
	public static String getFlurry_KEY() {
		return Flurry_KEY;
	}
		
}
