/* Part of the content server stand-in (see ContentServer): the endpoints of the account screens. */
package contentserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class AccountRoutes {

	private static final String[] FIELDS = { "registerId", "userName", "password", "mobile", "userGender", "imgPath", "userBirth", "signature", "email" };
	private static final Random RANDOM = new Random();

	static void register(ContentServer server) {
		server.route("user/login", req -> login(server, req));
		server.route("user/obtain/info", req -> info(server, req.rest.length == 1 ? req.rest[0] : ""));
		server.route("user/open/login", req -> openLogin(server, req));
		server.route("user/send/code", req -> sendCode(server, req.rest.length == 1 ? req.rest[0] : ""));
		server.route("user/validate/sms/code", req -> codeMatches(server, req.param("mobile"), req.param("code")) ? ok() : ContentServer.answer(0, null));
		server.route("user/unique/name", req -> nameTaken(server, req.param("userName")) ? ContentServer.answer(0, null) : ok());
		server.route("user/register", req -> register(server, req));
		server.route("user/update/image", req -> updateImage(server, req));
		server.route("user/image", req -> image(server, req));
		server.route("user/update/other", req -> updateOther(server, req));
		server.route("user/update/password", req -> updatePassword(server, req));
		server.route("user/update/phone", req -> updatePhone(server, req));
	}

	private static Map<String, Object> ok() {
		return new LinkedHashMap<String, Object>();
	}

	private static String text(Map<String, Object> row, String column) {
		Object value = row.get(column);
		return value == null ? "" : String.valueOf(value);
	}

	/** user/login, a POST form of registerId, password, deviceKey: the user's fields, or an empty content when they don't match. */
	private static Object login(ContentServer server, ContentServer.Request req) {
		Map<String, Object> user = server.find("users", "registerId", req.param("registerId"));
		Map<String, Object> content = ok();
		if (user == null || text(user, "password").isEmpty() || !text(user, "password").equals(req.param("password"))) {
			return content;
		}
		user.put("loginDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		for (String column : new String[] { "userId", "userGender", "loginDate", "imgPath", "registerId", "userName", "signature" }) {
			content.put(column, text(user, column));
		}
		return content;
	}

	/** user/obtain/info/{userId}: the profile; password is "YES" when one is set. */
	private static Object info(ContentServer server, String userId) {
		Map<String, Object> user = server.find("users", "userId", userId);
		if (user == null) {
			return ContentServer.answer(0, null);
		}
		Map<String, Object> content = ok();
		content.put("userId", text(user, "userId"));
		for (String column : FIELDS) {
			content.put(column, text(user, column));
		}
		content.put("userGender", text(user, "userGender").isEmpty() ? "0" : text(user, "userGender"));
		content.put("password", text(user, "password").isEmpty() ? "" : "YES");
		return content;
	}

	/** A new user with every profile field, empty where not given. */
	private static Map<String, Object> newUser(ContentServer server) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("userId", String.valueOf(server.nextId("users", "userId")));
		for (String column : FIELDS) {
			user.put(column, "");
		}
		user.put("userGender", "3");
		server.table("users").add(user);
		return user;
	}

	/** user/open/login?openFrom&openToken&imgPath&deviceKey&openKey (+userName): finds or makes that account's user. */
	private static Object openLogin(ContentServer server, ContentServer.Request req) {
		String openFrom = req.param("openFrom");
		String openKey = req.param("openKey");
		Map<String, Object> user = null;
		for (Map<String, Object> row : server.table("users")) {
			if (text(row, "openFrom").equals(openFrom) && text(row, "openKey").equals(openKey)) {
				user = row;
			}
		}
		if (user == null) {
			user = newUser(server);
			user.put("registerId", user.get("userId"));
			user.put("userName", req.param("userName") == null ? "" : req.param("userName"));
			user.put("imgPath", req.param("imgPath") == null ? "" : req.param("imgPath"));
			user.put("openFrom", openFrom);
			user.put("openKey", openKey);
		}
		user.put("openToken", req.param("openToken"));
		user.put("deviceKey", req.param("deviceKey"));
		Map<String, Object> content = ok();
		content.put("userId", user.get("userId"));
		return content;
	}

	/** user/send/code/{phone}: a new 6-digit code for that phone, written to the log in place of an SMS. */
	private static Object sendCode(ContentServer server, String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		Map<String, Object> row = server.find("smsCodes", "mobile", phone);
		if (row == null) {
			row = new LinkedHashMap<String, Object>();
			row.put("mobile", phone);
			server.table("smsCodes").add(row);
		}
		row.put("code", code);
		server.log("SMS to " + phone + ": code " + code);
		return ok();
	}

	private static boolean codeMatches(ContentServer server, String phone, String code) {
		Map<String, Object> row = server.find("smsCodes", "mobile", phone);
		return row != null && text(row, "code").equals(code);
	}

	private static boolean nameTaken(ContentServer server, String name) {
		return server.find("users", "userName", name) != null || server.find("users", "registerId", name) != null;
	}

	/** user/register: mobile, code, userName, password; the user logs in with that name. */
	private static Object register(ContentServer server, ContentServer.Request req) {
		if (!codeMatches(server, req.param("mobile"), req.param("code")) || nameTaken(server, req.param("userName"))) {
			return ContentServer.answer(0, null);
		}
		Map<String, Object> user = newUser(server);
		user.put("registerId", req.param("userName"));
		user.put("userName", req.param("userName"));
		user.put("password", req.param("password"));
		user.put("mobile", req.param("mobile"));
		Map<String, Object> content = ok();
		content.put("userId", user.get("userId"));
		return content;
	}

	/** user/update/image: multipart fileUpload and userId; keeps the bytes and answers their URL as imgPath. */
	private static Object updateImage(ContentServer server, ContentServer.Request req) {
		Map<String, Object> user = server.find("users", "userId", req.param("userId"));
		byte[] data = req.files.get("fileUpload");
		if (user == null || data == null) {
			return ContentServer.answer(0, null);
		}
		List<Map<String, Object>> images = server.table("images");
		String name = "avatar-" + user.get("userId") + "-" + (images.size() + 1) + ".jpg";
		Map<String, Object> image = new LinkedHashMap<String, Object>();
		image.put("name", name);
		image.put("data", data);
		images.add(image);
		user.put("imgPath", "http://" + ContentServer.HOST + "/user/image/" + name);
		Map<String, Object> content = ok();
		content.put("imgPath", user.get("imgPath"));
		return content;
	}

	/** user/image/{name}: an uploaded avatar. */
	private static Object image(ContentServer server, ContentServer.Request req) {
		Map<String, Object> image = server.find("images", "name", req.rest.length == 1 ? req.rest[0] : "");
		if (image == null) {
			req.status = 404;
			return "no such image";
		}
		req.contentType = "image/jpeg";
		return image.get("data");
	}

	/** user/update/other: userId, userName, gender, signature (sent with a trailing space), birth. */
	private static Object updateOther(ContentServer server, ContentServer.Request req) {
		Map<String, Object> user = server.find("users", "userId", req.param("userId"));
		if (user == null) {
			return ContentServer.answer(0, null);
		}
		user.put("userName", req.param("userName"));
		user.put("userGender", req.param("gender"));
		user.put("signature", req.param("signature") == null ? "" : req.param("signature").trim());
		user.put("userBirth", req.param("birth"));
		return ok();
	}

	/** user/update/password: userId, oldPassword, newPassword; 2011 when the old password is wrong. */
	private static Object updatePassword(ContentServer server, ContentServer.Request req) {
		Map<String, Object> user = server.find("users", "userId", req.param("userId"));
		if (user == null) {
			return ContentServer.answer(0, null);
		}
		if (!text(user, "password").isEmpty() && !text(user, "password").equals(req.param("oldPassword"))) {
			return ContentServer.answer(2011, null);
		}
		user.put("password", req.param("newPassword"));
		return ok();
	}

	/** user/update/phone: userId, mobile. */
	private static Object updatePhone(ContentServer server, ContentServer.Request req) {
		Map<String, Object> user = server.find("users", "userId", req.param("userId"));
		if (user == null) {
			return ContentServer.answer(0, null);
		}
		user.put("mobile", req.param("mobile"));
		return ok();
	}
}
