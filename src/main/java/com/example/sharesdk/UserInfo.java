/*
 * Data holder for the profile the user confirms on RegisterPage: the icon from the platform
 * profile, the trimmed name, gender "m" or "f" and a free-text note. It is passed to
 * OnLoginListener.onRegister.
 */
package com.example.sharesdk;

/**
 * 第三方登录后注册页面填写的用户资料
 *
 */
public class UserInfo {

	private String userIcon;
	private String userName;
	private String userGender;
	private String userNote;

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserGender() {
		return userGender;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	public String getUserNote() {
		return userNote;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}
}
