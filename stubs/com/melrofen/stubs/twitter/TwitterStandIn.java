// Stand-in for Twitter's server (request token, authorise, access token, status update) on loopback.
package com.melrofen.stubs.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Twitter's server, which can't be reached here. It listens on loopback on a free
 * port and answers the calls twitter4j makes for the request token, the authorisation page (which
 * approves at once and sends the browser to the callback), the access token and the status
 * update, with or without media. What is posted is kept in {@link #posts}.
 *
 * twitter4j is pointed at it through its own configuration, e.g. the system properties
 * twitter4j.oauth.requestTokenURL = url("/oauth/request_token"), twitter4j.oauth.authenticationURL
 * = url("/oauth/authenticate"), twitter4j.oauth.authorizationURL = url("/oauth/authorize"),
 * twitter4j.oauth.accessTokenURL = url("/oauth/access_token") and twitter4j.restBaseURL =
 * url("/1.1/").
 */
public class TwitterStandIn implements HttpHandler {

	/** One status update as received. image is null for a text-only update. */
	public static class Post {
		public final String text;
		public final byte[] image;

		Post(String text, byte[] image) {
			this.text = text;
			this.image = image;
		}
	}

	public final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());

	private final HttpServer server;
	private int count = 0;
	private String requestToken;
	private String callback;
	private String verifier;
	private String accessToken;

	public TwitterStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// One request a connection: no client finds a kept-alive connection closed under it
		exchange.getResponseHeaders().add("Connection", "close");
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> params = new HashMap<String, String>();
		addForm(params, exchange.getRequestURI().getRawQuery());
		addAuthorization(params, exchange.getRequestHeaders().getFirst("Authorization"));
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parts = multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
		} else {
			addForm(params, new String(body, StandardCharsets.UTF_8));
		}

		if (path.equals("/oauth/request_token")) {
			count++;
			requestToken = "request-" + count;
			callback = params.get("oauth_callback");
			verifier = null;
			reply(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=request-secret-" + count
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize")) {
			if (requestToken == null || !requestToken.equals(params.get("oauth_token"))) {
				reply(exchange, 401, "unknown request token");
				return;
			}
			verifier = "verifier-" + count;
			exchange.getResponseHeaders().add("Location",
					callback + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		} else if (path.equals("/oauth/access_token")) {
			if (verifier == null || !verifier.equals(params.get("oauth_verifier"))
					|| !requestToken.equals(params.get("oauth_token"))) {
				reply(exchange, 401, "bad verifier");
				return;
			}
			accessToken = "access-" + count;
			verifier = null;
			reply(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=access-secret-" + count
					+ "&user_id=1&screen_name=standin");
		} else if (path.equals("/1.1/statuses/update.json") || path.equals("/1.1/statuses/update_with_media.json")) {
			if (accessToken == null || !accessToken.equals(params.get("oauth_token"))) {
				reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
				return;
			}
			String text = params.get("status");
			if (parts.containsKey("status")) {
				text = new String(parts.get("status"), StandardCharsets.UTF_8);
			}
			posts.add(new Post(text, parts.get("media[]")));
			reply(exchange, 200, statusJson(posts.size(), text));
		} else {
			reply(exchange, 404, "not found");
		}
	}

	private static String statusJson(long id, String text) {
		String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
		return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"created_at\":\"" + date + "\",\"text\":\""
				+ text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
				+ "\",\"user\":{\"id\":1,\"id_str\":\"1\",\"name\":\"stand-in\",\"screen_name\":\"standin\",\"created_at\":\""
				+ date + "\"}}";
	}

	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void addForm(Map<String, String> params, String form) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	// OAuth key="value" pairs, percent-encoded
	private static void addAuthorization(Map<String, String> params, String header) throws IOException {
		if (header == null) {
			return;
		}
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
		while (m.find()) {
			params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
	}

	// Parts by name; ISO-8859-1 keeps every byte as one char, so binary parts come back unchanged
	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
				continue;
			}
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}
}
