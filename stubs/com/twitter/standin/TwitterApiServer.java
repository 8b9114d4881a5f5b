/*
 * Stand-in for Twitter's API servers (api.twitter.com), which can't be reached here: a plain local
 * HTTP server on 127.0.0.1 for tests and tries. It answers the OAuth 1.0a login (request_token,
 * authenticate, access_token) and statuses/update.json and update_with_media.json, and keeps what
 * was posted. It checks no signatures.
 */
package com.twitter.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterApiServer {

	/** One tweet as the stand-in received it. */
	public static final class Post {
		public final String text;
		public final boolean media;

		Post(String text, boolean media) {
			this.text = text;
			this.media = media;
		}
	}

	/** Tweets received, oldest first. */
	public static final List<Post> posts = new CopyOnWriteArrayList<Post>();

	private static String baseURL = null;

	private static final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();	// request token → callback URL
	private static final AtomicLong counter = new AtomicLong();

	/**
	 * Starts the server once per JVM and points twitter4j at it through its system properties.
	 * twitter4j reads them once, so this must run before the first TwitterFactory.
	 * @return the server's base URL, e.g. http://127.0.0.1:12345
	 */
	public static synchronized String start() throws IOException {
		if (baseURL != null) return baseURL;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/oauth/request_token", TwitterApiServer::requestToken);
		server.createContext("/oauth/authenticate", TwitterApiServer::authenticate);
		server.createContext("/oauth/access_token", TwitterApiServer::accessToken);
		server.createContext("/1.1/statuses/update.json", TwitterApiServer::update);
		server.createContext("/1.1/statuses/update_with_media.json", TwitterApiServer::update);
		server.start();
		baseURL = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("twitter4j.oauth.requestTokenURL", baseURL + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authenticationURL", baseURL + "/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", baseURL + "/oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", baseURL + "/1.1/");
		return baseURL;
	}

	/** POST: a request token for the oauth_callback sent. */
	private static void requestToken(HttpExchange ex) throws IOException {
		Map<String, String> params = oauthHeader(ex);
		params.putAll(form(new String(body(ex), StandardCharsets.UTF_8)));
		String callback = params.get("oauth_callback");
		if (callback == null) {
			reply(ex, 401, "text/plain", "oauth_callback missing");
			return;
		}
		// No consumer key is checked here; any caller with a callback gets a token.
		long n = counter.incrementAndGet();
		callbacks.put("request-" + n, callback);
		reply(ex, 200, "text/html", "oauth_token=request-" + n + "&oauth_token_secret=request-secret-" + n
				+ "&oauth_callback_confirmed=true");
	}

	/** GET: the login page, here an immediate redirect to the callback with a verifier. */
	private static void authenticate(HttpExchange ex) throws IOException {
		String token = form(ex.getRequestURI().getRawQuery()).get("oauth_token");
		String callback = token == null ? null : callbacks.get(token);
		if (callback == null) {
			reply(ex, 401, "text/plain", "unknown oauth_token");
			return;
		}
		ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
				+ "oauth_token=" + token + "&oauth_verifier=verifier-" + counter.incrementAndGet());
		reply(ex, 302, "text/plain", "");
	}

	/** POST: an access token. */
	private static void accessToken(HttpExchange ex) throws IOException {
		// The verifier and request token go unchecked, so any request gets a fresh access token;
		// Twitter rejects an unknown token or a wrong verifier.
		body(ex);
		long n = counter.incrementAndGet();
		// Every login here has screen name standin and a new user id, e.g. user_id=5 when the
		// counter reaches 5.
		reply(ex, 200, "text/html", "oauth_token=access-" + n + "&oauth_token_secret=access-secret-" + n
				+ "&user_id=" + n + "&screen_name=standin");
	}

	/** POST: a tweet, from a form or a multipart body (update_with_media sends the file as media[]). */
	private static void update(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(body(ex), StandardCharsets.ISO_8859_1);
		String status;
		boolean media = false;
		if (type != null && type.startsWith("multipart/form-data")) {
			Map<String, String> parts = multipart(body, type.substring(type.indexOf("boundary=") + 9));
			status = parts.get("status");
			media = parts.containsKey("media[]") && !parts.get("media[]").isEmpty();
		} else {
			status = form(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).get("status");
		}
		if (status == null) {
			reply(ex, 403, "application/json", "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
			return;
		}
		// No length or duplicate check is made here; Twitter rejects over-long and repeated status
		// text.
		posts.add(new Post(status, media));
		reply(ex, 200, "application/json;charset=utf-8",
				"{\"id\":" + counter.incrementAndGet() + ",\"text\":\"" + json(status) + "\"}");
	}

	/** Parts by name; text parts decoded as UTF-8, file parts kept as ISO-8859-1 bytes. */
	private static Map<String, String> multipart(String body, String boundary) {
		Map<String, String> parts = new HashMap<String, String>();
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !m.find() || m.start() > head) continue;
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			boolean file = part.substring(0, head).contains("filename=");
			parts.put(m.group(1), file ? content
					: new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return parts;
	}

	/** The oauth_* parameters of the Authorization header. */
	private static Map<String, String> oauthHeader(HttpExchange ex) {
		Map<String, String> params = new HashMap<String, String>();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find()) params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static Map<String, String> form(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.toString();
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
