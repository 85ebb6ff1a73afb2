/*
 * Stand-in for the two servers the app talks to and that cannot be had here: the video service
 * (the addresses VideoUtil builds) and the host of the decoder library downloads. It is one HTTP
 * proxy on the JDK's own server: the app reaches it through the JVM's http.proxyHost and
 * http.proxyPort, so requests arrive in absolute form (GET http://host/path?query).
 *
 * Video service: answers from a catalogue, a file of JSON lines, one flat object per line, whose
 * "kind" is "video" (a programme, the keys JSONToObj.toVideo reads), "detail" (an episode,
 * toVideoDetail), "news" (a clip, toNewsVideo) or "category" (typeId, typeName). Listings filter
 * on the parameters the app sends: c (categoryId), t (typeId of a programme, kindId of a clip),
 * subjectId, the fixed topic (topicId) and v (in titles and keywords); tops are ordered by
 * playNum; p (from 1) and n page them, and a page past the last is []. Entries go out as written.
 * Any other host: the file <folder>/<host>/<path>, or 404.
 *
 * Start: java stubs/videoservice/VideoService.java PORT CATALOGUE FOLDER
 */
package videoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoService {
	static final String SERVICE = "m.yule.sohu.com";
	final List<String> catalogue;
	final File folder;

	VideoService(File catalogue, File folder) throws IOException {
		this.catalogue = new ArrayList<>();
		for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty())
				this.catalogue.add(line.trim());
		this.folder = folder;
	}

	/** Starts the proxy on a loopback port (0 for any free one). */
	public static HttpServer start(int port, File catalogue, File folder) throws IOException {
		VideoService service = new VideoService(catalogue, folder);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", service::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("Video service stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** The value of a key of a flat JSON object, as text; null when absent. */
	static String field(String entry, String key) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.eE+]+)")
				.matcher(entry);
		if (!m.find())
			return null;
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	static long number(String entry, String key) {
		String value = field(entry, key);
		try {
			return value == null ? 0 : (long) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, String> query(URI uri) {
		Map<String, String> params = new HashMap<>();
		if (uri.getRawQuery() != null)
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	static Predicate<String> equal(String key, String value) {
		return entry -> value == null || value.equals(field(entry, key));
	}

	static Predicate<String> contains(String value, String... keys) {
		return entry -> {
			for (String key : keys) {
				String text = field(entry, key);
				if (text != null && text.contains(value))
					return true;
			}
			return false;
		};
	}

	/** The JSON array answering one address of the service; null for an unknown one. */
	String answer(String path, Map<String, String> q) {
		String kind;
		Predicate<String> filter = entry -> true;
		boolean top = path.matches(".*/(zyv)?top(day)?\\.action");
		switch (path) {
		case "/client/tv/listtype.action":
			kind = "category";
			filter = equal("categoryId", q.get("c"));
			break;
		case "/client/tvnews/list.action":
			kind = "news";
			filter = equal("kindId", q.get("t"));
			break;
		case "/client/tvnews/top.action":
		case "/client/tvnews/topday.action":
			kind = "news";
			break;
		case "/search/tvnews/search.action":
			kind = "news";
			filter = contains(q.get("v"), "videoTitle", "keyword");
			break;
		case "/client/tv/listmobile.action":
		case "/client/tv/top.action":
			kind = "video";
			filter = equal("categoryId", q.get("c")).and(equal("typeId", q.get("t")));
			break;
		case "/client/tv/topday.action":
			kind = "video";
			filter = equal("categoryId", q.get("c"));
			break;
		case "/client/tv/listtopicmobile.action":
			kind = "video";
			filter = equal("topicId", q.get("customTopicId"));
			break;
		case "/client/tv/tvhomemobile.action":
			kind = "video";
			break;
		case "/search/tv/search.action":
			kind = "video";
			filter = contains(q.get("v"), "subjectTitle", "keyword");
			break;
		case "/client/tv/listvideo.action":
			kind = "detail";
			filter = equal("subjectId", q.get("subjectId"));
			break;
		case "/client/tv/zyvtop.action":
		case "/client/tv/zyvtopday.action":
			kind = "detail";
			break;
		default:
			return null;
		}
		List<String> found = new ArrayList<>();
		for (String entry : catalogue)
			if (kind.equals(field(entry, "kind")) && filter.test(entry))
				found.add(entry);
		if (top)
			found.sort(Comparator.comparingLong((String entry) -> number(entry, "playNum")).reversed());
		int n = q.containsKey("n") ? Integer.parseInt(q.get("n")) : found.size();
		int p = q.containsKey("p") ? Integer.parseInt(q.get("p")) : 1;
		int from = Math.min(found.size(), Math.max(0, (p - 1) * n));
		return "[" + String.join(",", found.subList(from, Math.min(found.size(), from + n))) + "]";
	}

	void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		byte[] body = null;
		String type = "application/octet-stream";
		try {
			if (SERVICE.equals(host)) {
				String json = answer(uri.getPath(), query(uri));
				body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else {
				File file = new File(new File(folder, String.valueOf(host)), uri.getPath());
				body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			}
		} catch (RuntimeException e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}
}
