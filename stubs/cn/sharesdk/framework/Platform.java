/*
 * Stand-in for the sign-in/share service's client (its servers can't be had here). showUser answers with
 * the account its PlatformDb holds (put there by a run or a test, as the service would return it), or an
 * error when it holds none; share answers for the params it is given. Answers come from a background
 * thread, as the service's do.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean authorized;

	Platform(String name) {
		this.name = name;
		this.db = new PlatformDb();
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return authorized && db.isValid();
	}

	public void removeAccount(boolean removeCookie) {
		authorized = false;
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		signIn(ACTION_USER_INFOR);
	}

	public void share(final ShareParams params) {
		report(new Runnable() {
			public void run() {
				if (isEmpty(params.getText()) && isEmpty(params.getTitle())) {
					listener.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
				} else {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("title", params.getTitle());
					res.put("text", params.getText());
					res.put("url", params.getUrl());
					listener.onComplete(Platform.this, ACTION_SHARE, res);
				}
			}
		});
	}

	private void signIn(final int action) {
		report(new Runnable() {
			public void run() {
				if (!db.isValid()) {
					listener.onError(Platform.this, action, new IllegalStateException(name + ": no account"));
					return;
				}
				authorized = true;
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.getUserId());
				res.put("nickname", db.getUserName());
				res.put("icon", db.getUserIcon());
				res.put("gender", db.getUserGender());
				listener.onComplete(Platform.this, action, res);
			}
		});
	}

	private void report(final Runnable answer) {
		if (listener == null) {
			return;
		}
		Thread thread = new Thread(answer, "platform-" + name);
		thread.start();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** What is shared. */
	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;
		private String url;
		private String site;
		private String siteUrl;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}
}
