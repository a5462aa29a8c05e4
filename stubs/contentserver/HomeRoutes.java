/*
 * Part of the content server stand-in (see ContentServer): the pages and endpoints of the home screens
 * (choice, hot, category and game lists, history, favourites, guide and "more" pages, download counting).
 * The pages are plain HTML whose links call the app's `particular` JavaScript bridge.
 */
package contentserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomeRoutes {

	static void register(ContentServer server) {
		// 精选: media and games; goChosen(id, title, type) with type 1 a media, 2 a game
		server.route("game/to/chosen", req -> {
			StringBuilder links = new StringBuilder();
			for (Map<String, Object> m : server.table("media")) {
				links.append(link("goChosen('" + m.get("mediaId") + "','" + m.get("mediaName") + "','1')", m.get("mediaName")));
			}
			for (Map<String, Object> g : server.table("games")) {
				links.append(link("goChosen('" + g.get("gameKey") + "','" + g.get("gameName") + "','2')", g.get("gameName")));
			}
			return page(req, "精选", links);
		});
		// 热门 and the media of one category
		server.route("media/index/HOT", req -> mediaPage(server, req, "热门", "hot", "1"));
		server.route("media/list", req -> mediaPage(server, req, "分类", "categoryType", req.rest.length > 0 ? req.rest[0] : ""));
		// games: list 0 is all of them, lists 9 to 14 the six categories
		server.route("game/toList", req -> {
			int n = req.rest.length > 0 ? Integer.parseInt(req.rest[0]) : 0;
			List<Map<String, Object>> games = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : server.table("games")) {
				if (n == 0 || String.valueOf(n - 8).equals(String.valueOf(g.get("classifyId")))) {
					games.add(g);
				}
			}
			return gamePage(req, "游戏", games);
		});
		// the signed-in user's pages: the app fills the form's uid, the page then asks again with it
		server.route("user/viewHistory/toList", req -> userPage(server, req, "观看历史", "history", "mediaId"));
		server.route("user/favorite/toList", req -> userPage(server, req, "我的收藏", "favorite", "mediaId"));
		server.route("user/favorite/game/toList", req -> userPage(server, req, "我的收藏", "favorite", "gameId"));
		// a game's download is counted per gameKey
		server.route("user/down/add", req -> {
			String key = req.param("gameKey");
			if (key == null || key.isEmpty() || server.find("games", "gameKey", key) == null) {
				return ContentServer.answer(0, "no such game");
			}
			Map<String, Object> row = server.find("downloads", "gameKey", key);
			if (row == null) {
				row = new LinkedHashMap<String, Object>();
				row.put("gameKey", key);
				row.put("count", 0);
				server.table("downloads").add(row);
			}
			row.put("count", (Integer) row.get("count") + 1);
			server.log("download " + key + " by user " + req.param("userId") + " device " + req.param("deviceKey"));
			return row;
		});
		// guide pages and the "more" pages (feedback takes a message)
		server.route("other/guide", req -> page(req, "引导", new StringBuilder("<p>" + (req.rest.length > 0 ? req.rest[0] : "") + "</p>")));
		server.route("other", req -> {
			String name = req.rest.length > 0 ? req.rest[0] : "";
			if (name.equals("feedbook")) {
				if (req.param("message") != null) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("userId", req.param("uid"));
					row.put("message", req.param("message"));
					server.table("feedback").add(row);
					return page(req, "意见反馈", new StringBuilder("<p>谢谢</p>"));
				}
				return page(req, "意见反馈", new StringBuilder(form("/other/feedbook", "post")
						+ "<textarea name='message'></textarea><input type='submit'></form>"));
			}
			if (!name.matches("copyright|release|agreement|about")) {
				req.status = 404;
				return "no such page";
			}
			return page(req, name, new StringBuilder("<p>" + name + "</p>"));
		});
	}

	private static Object mediaPage(ContentServer server, ContentServer.Request req, String title, String column, String value) {
		StringBuilder links = new StringBuilder();
		for (Map<String, Object> m : server.table("media")) {
			if (value.equals(String.valueOf(m.get(column)))) {
				links.append(link("go(" + m.get("mediaId") + ",'" + m.get("mediaName") + "')", m.get("mediaName")));
			}
		}
		return page(req, title, links);
	}

	private static Object gamePage(ContentServer.Request req, String title, List<Map<String, Object>> games) {
		StringBuilder links = new StringBuilder();
		for (Map<String, Object> g : games) {
			links.append(link("goGame('" + g.get("gameKey") + "','" + g.get("gameName") + "')", g.get("gameName")));
			links.append(link("goLoad('" + g.get("memoryPath") + "','" + g.get("gameKey") + "')", "下载"));
		}
		return page(req, title, links);
	}

	/** Rows of table for the user in uid: media (history, video favourites) or games (game favourites). */
	private static Object userPage(ContentServer server, ContentServer.Request req, String title, String table, String column) {
		String uid = req.param("uid");
		if (uid == null || uid.isEmpty()) {
			return page(req, title, new StringBuilder(form("", "get") + "</form><script>var t = setInterval(function() {"
					+ " var f = document.forms[0]; if (f.uid.value) { clearInterval(t); f.submit(); } }, 100);</script>"));
		}
		StringBuilder links = new StringBuilder();
		List<Map<String, Object>> games = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : server.table(table)) {
			if (!uid.equals(String.valueOf(row.get("userId"))) || row.get(column) == null) {
				continue;
			}
			if (column.equals("gameId")) {
				games.add(server.find("games", "id", row.get(column)));
			} else {
				Map<String, Object> m = server.find("media", "mediaId", row.get(column));
				links.append(link("go(" + m.get("mediaId") + ",'" + m.get("mediaName") + "')", m.get("mediaName")));
			}
		}
		return column.equals("gameId") ? gamePage(req, title, games) : page(req, title, links);
	}

	/** The form whose fields the app fills (uname, uid, u-headimg), left open for more fields. */
	private static String form(String action, String method) {
		return "<form action='" + action + "' method='" + method + "'><input type='hidden' name='uname'>"
				+ "<input type='hidden' name='uid'><input type='hidden' name='u-headimg'>";
	}

	private static String link(String call, Object text) {
		return "<p><a href='#' onclick=\"window.particular." + call + "; return false;\">" + text + "</a></p>";
	}

	private static String page(ContentServer.Request req, String title, StringBuilder body) {
		req.contentType = "text/html;charset=UTF-8";
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + (body.length() == 0 ? "<p>暂无内容</p>" : body) + "</body></html>";
	}
}
