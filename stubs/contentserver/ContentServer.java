/*
 * Stand-in for the content server behind IpConnection (vr.contenthub.example), which can't be had here:
 * a small HTTP server on this machine (port 80 of the address that the JVM's hosts file gives that name),
 * holding its users, media, games and the rest in memory, seeded from stubs/seed.json. Each area's
 * endpoints are in a *Routes class of this package. It answers JSON as the app reads it:
 * {"code":1,"content":{...}}.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentServer {

	public static final String HOST = "vr.contenthub.example";

	/** One endpoint: answers a request with a body (a String, byte[] or a JSON-able Map/List). */
	public interface Route {
		Object handle(Request req) throws Exception;
	}

	/** What a route sees of a request. */
	public static final class Request {
		/** The path's parts after the route's prefix ("media/detail/3/7" under "media/detail" gives 3, 7). */
		public final String[] rest;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		public int status = 200;
		public String contentType = "application/json;charset=UTF-8";
		public final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();

		Request(String[] rest) {
			this.rest = rest;
		}

		public String param(String name) {
			return params.get(name);
		}
	}

	private static ContentServer instance;

	private final HttpServer http;
	private final Map<String, Route> routes = new TreeMap<String, Route>();
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
	private final List<String> log = new ArrayList<String>();

	/** Starts the server once for this JVM (later calls return the running one). */
	public static synchronized ContentServer start() throws IOException {
		if (instance == null) {
			instance = new ContentServer();
		}
		return instance;
	}

	private ContentServer() throws IOException {
		reset();
		route("files", req -> serveFile(req));
		route("user/obtain/snap", req -> snap(req.param("deviceKey")));
		HomeRoutes.register(this);
		AccountRoutes.register(this);
		DetailRoutes.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 50);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::serve);
		http.start();
	}

	/** Puts every table back as the seed file has it. */
	public synchronized void reset() throws IOException {
		tables.clear();
		log.clear();
		try {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(stubFile("seed.json").toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> keys = seed.keys(); keys.hasNext();) {
				String name = keys.next();
				List<Map<String, Object>> rows = table(name);
				JSONArray array = seed.getJSONArray(name);
				for (int i = 0; i < array.length(); i++) {
					rows.add(toMap(array.getJSONObject(i)));
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("stubs/seed.json: " + e.getMessage(), e);
		}
	}

	/** A table of rows (made empty on first use); routes and tests read and change it under the server's lock. */
	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row of a table whose column equals value (compared as text), or null. */
	public synchronized Map<String, Object> find(String table, String column, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (String.valueOf(row.get(column)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** One more than the largest number in a table's column (1 for an empty table). */
	public synchronized int nextId(String table, String column) {
		int max = 0;
		for (Map<String, Object> row : table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(String.valueOf(row.get(column))));
			} catch (NumberFormatException e) {
				// not a number: not counted
			}
		}
		return max + 1;
	}

	/** A device's anonymous user: made on its first call, the same one after. */
	private Map<String, Object> snap(String deviceKey) {
		Map<String, Object> user = find("users", "deviceKey", deviceKey);
		if (user == null) {
			user = new LinkedHashMap<String, Object>();
			user.put("userId", String.valueOf(nextId("users", "userId")));
			user.put("deviceKey", deviceKey);
			table("users").add(user);
		}
		Map<String, Object> content = new LinkedHashMap<String, Object>();
		content.put("userId", user.get("userId"));
		return content;
	}

	/** The server's log: each request, and what a route writes there (an SMS code, for one). */
	public synchronized List<String> log() {
		return new ArrayList<String>(log);
	}

	public synchronized void log(String line) {
		log.add(line);
		System.out.println("[content-server] " + line);
	}

	/** Adds an endpoint for a path prefix without its leading slash, e.g. "media/detail". */
	public synchronized void route(String prefix, Route route) {
		routes.put(prefix, route);
	}

	/** {"code":code,"content":content} as text. */
	public static String answer(int code, Object content) {
		try {
			return new JSONObject().put("code", code).put("content", content == null ? new JSONObject() : JSONObject.wrap(content)).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String ok(Object content) {
		return answer(1, content);
	}

	/** A file that ships in stubs/ (the working folder is the project's root). */
	public static File stubFile(String name) {
		File file = new File("stubs", name);
		return file.exists() ? file : new File(System.getProperty("user.dir"), "stubs/" + name);
	}

	/** Serves bytes with HTTP Range support (one range, "bytes=a-b" or "bytes=a-"). */
	public static byte[] ranged(Request req, byte[] data, String contentType) {
		req.contentType = contentType;
		req.responseHeaders.put("Accept-Ranges", "bytes");
		String range = req.headers.get("Range");
		if (range == null || !range.startsWith("bytes=")) {
			return data;
		}
		String[] ends = range.substring(6).split("-", -1);
		int from = Integer.parseInt(ends[0].trim());
		int to = ends[1].trim().isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(ends[1].trim()));
		if (from >= data.length || from > to) {
			req.status = 416;
			req.responseHeaders.put("Content-Range", "bytes */" + data.length);
			return new byte[0];
		}
		req.status = 206;
		req.responseHeaders.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(data, from, part, 0, part.length);
		return part;
	}

	/**
	 * files/NAME: a file of stubs/files, or for a video or package named in the seed that has no file
	 * there, 256 KiB of bytes that follow from its name (the same on every call).
	 */
	private static Object serveFile(Request req) throws IOException {
		String name = req.rest.length == 1 ? req.rest[0] : "";
		File file = stubFile("files/" + name);
		if (file.isFile()) {
			return ranged(req, Files.readAllBytes(file.toPath()), name.endsWith(".png") ? "image/png" : "application/octet-stream");
		}
		if (!name.matches("[\\w-]+\\.(mp4|apk)")) {
			req.status = 404;
			return "no such file";
		}
		byte[] data = new byte[256 * 1024];
		new java.util.Random(name.hashCode()).nextBytes(data);
		return ranged(req, data, name.endsWith(".mp4") ? "video/mp4" : "application/vnd.android.package-archive");
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			String prefix = null;
			Route route = null;
			synchronized (this) {
				for (Map.Entry<String, Route> e : routes.entrySet()) {
					String p = e.getKey();
					if ((path.equals(p) || path.startsWith(p + "/")) && (prefix == null || p.length() > prefix.length())) {
						prefix = p;
						route = e.getValue();
					}
				}
			}
			log(exchange.getRequestMethod() + " /" + path);
			if (route == null) {
				send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String restText = path.substring(prefix.length()).replaceAll("^/+", "");
			Request req = new Request(restText.isEmpty() ? new String[0] : restText.split("/"));
			for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
				req.headers.put(h.getKey(), h.getValue().get(0));
			}
			parseForm(exchange.getRequestURI().getRawQuery(), req.params);
			byte[] body = readAll(exchange.getRequestBody());
			String type = req.headers.get("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), req.params);
			}
			Object result;
			synchronized (this) {
				result = route.handle(req);
			}
			byte[] out = result instanceof byte[] ? (byte[]) result
					: (result instanceof String ? (String) result : ok(result)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().putAll(toHeaders(req.responseHeaders));
			send(exchange, req.status, req.contentType, out);
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, List<String>> toHeaders(Map<String, String> headers) {
		Map<String, List<String>> out = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, String> h : headers.entrySet()) {
			out.put(h.getKey(), java.util.Collections.singletonList(h.getValue()));
		}
		return out;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			if (head.contains("filename=")) {
				req.files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				req.params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static Map<String, Object> toMap(JSONObject json) throws Exception {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = json.get(key);
			map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
		}
		return map;
	}
}
