/*
 * Part of the content server stand-in (see ContentServer): the endpoints of the detail screens
 * (ParticularActivity, GameActivity): a media's or game's data and page, reviews (table "reviews")
 * and the viewing history (table "history": userId, mediaId, viewTime).
 */
package contentserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DetailRoutes {

	static void register(ContentServer server) {
		// media/detail/{id}/{userId}: the media's fields as ParticularActivity parses them
		server.route("media/detail", req -> {
			Map<String, Object> media = req.rest.length > 0 ? server.find("media", "mediaId", req.rest[0]) : null;
			return media == null ? ContentServer.answer(0, "no such media") : new LinkedHashMap<String, Object>(media);
		});
		server.route("game/show", req -> {
			Map<String, Object> game = req.rest.length > 0 ? game(server, req.rest[0]) : null;
			return game == null ? ContentServer.answer(0, "no such game") : new LinkedHashMap<String, Object>(game);
		});
		server.route("media/show", req -> {
			Map<String, Object> media = req.rest.length > 0 ? server.find("media", "mediaId", req.rest[0]) : null;
			return page(req, media == null ? null : mediaPage(server, media));
		});
		server.route("game/toShow", req -> {
			Map<String, Object> game = req.rest.length > 0 ? game(server, req.rest[0]) : null;
			return page(req, game == null ? null : gamePage(server, game));
		});
		server.route("review/add", req -> addReview(server, "mediaId", req));
		server.route("review/game/add", req -> addReview(server, "gameKey", req));
		server.route("user/viewHistory/add", req -> {
			String userId = req.param("userId");
			String mediaId = req.param("mediaId");
			if (mediaId == null || server.find("media", "mediaId", mediaId) == null) {
				return ContentServer.answer(0, "no such media");
			}
			List<Map<String, Object>> history = server.table("history");
			for (int i = history.size() - 1; i >= 0; i--) {
				Map<String, Object> row = history.get(i);
				if (String.valueOf(row.get("userId")).equals(userId) && String.valueOf(row.get("mediaId")).equals(mediaId)) {
					history.remove(i);
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userId", userId);
			row.put("mediaId", mediaId);
			row.put("viewTime", req.param("viewTime"));
			history.add(row);
			return row;
		});
	}

	/** A game by its gameKey (what the pages hand to GameActivity as "id"). */
	private static Map<String, Object> game(ContentServer server, String gameKey) {
		return server.find("games", "gameKey", gameKey);
	}

	private static Object addReview(ContentServer server, String key, ContentServer.Request req) {
		String target = req.param(key);
		String content = req.param("reviewContent");
		if (target == null || target.isEmpty() || content == null || content.isEmpty()) {
			return ContentServer.answer(0, "missing " + key + " or reviewContent");
		}
		List<Map<String, Object>> reviews = server.table("reviews");
		Map<String, Object> review = new LinkedHashMap<String, Object>();
		review.put("reviewId", reviews.size() + 1);
		review.put(key, target);
		review.put("userId", req.param("userId"));
		review.put("reviewContent", content);
		review.put("reviewTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		reviews.add(review);
		return review;
	}

	/** The reviews of one media or game, newest first. */
	private static List<Map<String, Object>> reviews(ContentServer server, String key, Object target) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : server.table("reviews")) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(target))) {
				found.add(0, row);
			}
		}
		return found;
	}

	private static Object page(ContentServer.Request req, String html) {
		req.contentType = "text/html;charset=UTF-8";
		if (html == null) {
			req.status = 404;
			return "<html><body>not found</body></html>";
		}
		return html;
	}

	private static String mediaPage(ContentServer server, Map<String, Object> media) {
		String id = String.valueOf(media.get("mediaId"));
		StringBuilder html = head(String.valueOf(media.get("mediaName")), "samShow");
		html.append("<img src=\"").append(esc(media.get("storagePath"))).append("\" style=\"width:100%\"/>")
				.append("<p>").append(esc(media.get("mediaIntroduction"))).append("</p>")
				.append("<p>").append(esc(media.get("mediaDesc"))).append(" · ").append(esc(media.get("keywordList"))).append("</p>")
				.append("<button onclick=\"particular.goPlay()\">播放</button> ")
				.append("<button id=\"cache\" onclick=\"particular.createCache('").append(esc(id)).append("')\">缓存</button> ")
				.append("<button onclick=\"particular.getParticular('").append(esc(id)).append("')\">分享</button>");
		return tail(html, reviews(server, "mediaId", id));
	}

	private static String gamePage(ContentServer server, Map<String, Object> game) {
		String id = String.valueOf(game.get("gameKey"));
		StringBuilder html = head(String.valueOf(game.get("gameName")), "gameShow");
		html.append("<img src=\"").append(esc(game.get("listImgPath"))).append("\" style=\"width:100%\"/>")
				.append("<p>").append(esc(game.get("gameIntro"))).append("</p>")
				.append("<p>").append(esc(game.get("gameSize"))).append("</p>")
				.append("<button onclick=\"particular.gameLoad('").append(esc(game.get("memoryPath"))).append("')\">下载</button> ")
				.append("<button onclick=\"particular.gameShare('").append(esc(id)).append("')\">分享</button>");
		return tail(html, reviews(server, "gameKey", id));
	}

	/** The page's head: the fields the app fills in on load, and the script object it calls (samShow or gameShow). */
	private static StringBuilder head(String title, String show) {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/><title>").append(esc(title)).append("</title>")
				.append("<script>var ").append(show).append(" = {")
				.append("isCache: function(n) { document.getElementById('cache').innerText = n == 2 ? '已缓存' : (n == 3 ? '缓存中' : '缓存'); },")
				.append("succAdd: function(r) { var li = document.createElement('li');")
				.append(" li.innerText = r.userName + ' ' + r.now + '：' + r.reviewContent;")
				.append(" var list = document.getElementById('reviews'); list.insertBefore(li, list.firstChild); }")
				.append("};</script></head><body>")
				.append("<input type=\"hidden\" name=\"uname\"/><input type=\"hidden\" name=\"uid\"/><input type=\"hidden\" name=\"u-headimg\"/>")
				.append("<h3>").append(esc(title)).append("</h3>");
		return html;
	}

	private static String tail(StringBuilder html, List<Map<String, Object>> reviews) {
		html.append("<h4>评论</h4><ul id=\"reviews\">");
		for (Map<String, Object> review : reviews) {
			html.append("<li>").append(esc(review.get("reviewTime"))).append("：").append(esc(review.get("reviewContent"))).append("</li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	private static String esc(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
