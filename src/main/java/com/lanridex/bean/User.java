/*
 * Plain user record, built either empty and filled through setters or all at once through the
 * seven-argument constructor.
 */
package com.lanridex.bean;

/**
 * 用户信息
 */
public class User {
	private String userId;
	private String userGender;
	private String loginDate;
	private String imgPath;
	private String registerId;
	private String userName;
	private String signature;

	public User() {
	}

	/**
	 * All seven parameters are Strings stored in field order, so passing arguments in the wrong
	 * order compiles and silently swaps values.
	 */
	public User(String userId, String userGender, String loginDate, String imgPath, String registerId,
			String userName, String signature) {
		this.userId = userId;
		this.userGender = userGender;
		this.loginDate = loginDate;
		this.imgPath = imgPath;
		this.registerId = registerId;
		this.userName = userName;
		this.signature = signature;
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
