/*
 * Stand-in for the sign-in/share service's client (its servers can't be had here): the account that a
 * platform's sign-in gives. Nothing fills it on its own: a run or a test puts the account there that the
 * service would return.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private String token;
	private String userId;
	private String userName;
	private String userIcon;
	private String userGender;

	public String getToken() {
		return token;
	}

	public void putToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void putUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void putUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void putUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserGender() {
		return userGender;
	}

	public void putUserGender(String userGender) {
		this.userGender = userGender;
	}

	/** True when an account is held. */
	public boolean isValid() {
		return userId != null && token != null;
	}

	public void removeAccount() {
		token = userId = userName = userIcon = userGender = null;
	}
}
