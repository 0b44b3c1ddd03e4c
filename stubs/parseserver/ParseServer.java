/*
 * Stand-in for the game's Parse server, which this project can't have: it keeps objects in
 * memory and answers the REST calls that the Parse client makes under /parse/classes:
 * create (POST), find (POST with "_method":"GET" and a "where" of plain equalities), fetch (GET)
 * and update (PUT, with plain fields and {"__op":"Increment"} fields).
 * Start: mvn -q compile exec:java -Dexec.classpathScope=compile -Dexec.mainClass=parseserver.ParseServer
 * It listens on localhost, port 8337 unless another is given, the port of R.string.parse_server_url.
 */
package parseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ParseServer {
	public static final int DEFAULT_PORT = 8337;
	private static final String PREFIX = "/parse/classes/";

	// class name -> object id -> object
	private final Map<String, Map<String, JSONObject>> classes = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new ParseServer().start(port);
		System.out.println("Parse server stand-in listening on http://localhost:" + port + "/parse/");
	}

	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(PREFIX, this::handle);
		server.start();
		return server;
	}

	/**
	 * Requests are answered without checking the X-Parse-Application-Id or other key headers,
	 * unlike Parse Server, which refuses requests that lack them.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject reply;
		try {
			String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
			String method = request.optString("_method", exchange.getRequestMethod());
			request.remove("_method");
			synchronized (classes) {
				Map<String, JSONObject> objects = classes.computeIfAbsent(path[0], k -> new LinkedHashMap<>());
				if (path.length > 1) {
					JSONObject object = objects.get(path[1]);
					if (object == null) {
						status = 404;
						reply = error(101, "Object not found.");
					} else if (method.equals("PUT")) {
						apply(object, request);
						reply = new JSONObject().put("updatedAt", object.get("updatedAt"));
					} else {
						// A DELETE on an object path also lands here and returns the object
						// without removing it, unlike Parse, which deletes it.
						reply = object;
					}
				} else if (method.equals("GET")) {
					reply = new JSONObject().put("results", find(objects, request));
				} else {
					status = 201;
					JSONObject object = new JSONObject().put("objectId", UUID.randomUUID().toString().substring(0, 10));
					object.put("createdAt", now());
					apply(object, request);
					objects.put(object.getString("objectId"), object);
					reply = new JSONObject().put("objectId", object.get("objectId")).put("createdAt", object.get("createdAt"));
				}
			}
		} catch (JSONException | RuntimeException e) {
			status = 400;
			reply = error(107, String.valueOf(e.getMessage()));
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/**
	 * The objects that equal every field of the query's where, up to its limit.
	 */
	private JSONArray find(Map<String, JSONObject> objects, JSONObject query) throws JSONException {
		Object where = query.opt("where");
		JSONObject conditions = where instanceof String ? new JSONObject((String) where)
				: where instanceof JSONObject ? (JSONObject) where : new JSONObject();
		// Without a limit every match is returned here, while Parse Server stops at 100 by
		// default.
		int limit = query.has("limit") ? query.getInt("limit") : Integer.MAX_VALUE;
		JSONArray results = new JSONArray();
		for (JSONObject object : objects.values()) {
			if (results.length() < limit && matches(object, conditions)) {
				results.put(object);
			}
		}
		return results;
	}

	private static boolean matches(JSONObject object, JSONObject conditions) {
		for (Iterator<String> keys = conditions.keys(); keys.hasNext();) {
			String key = keys.next();
			Object expected = conditions.opt(key), actual = object.opt(key);
			// An operator condition such as {"$gt": 1} is compared here as a plain value, while
			// Parse applies the operator.
			boolean equal = expected instanceof Number && actual instanceof Number
					? ((Number) expected).doubleValue() == ((Number) actual).doubleValue()
					: expected.equals(actual);
			if (!equal) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Applies plain fields and Increment operations to the object.
	 */
	private static void apply(JSONObject object, JSONObject changes) throws JSONException {
		for (Iterator<String> keys = changes.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = changes.get(key);
			JSONObject op = value instanceof JSONObject ? (JSONObject) value : null;
			// Only Increment is carried out; other operations such as Add or Delete are stored as
			// the field's value, unlike Parse, which performs them.
			if (op != null && "Increment".equals(op.optString("__op"))) {
				object.put(key, object.optLong(key, 0) + op.getLong("amount"));
			} else {
				object.put(key, value);
			}
		}
		object.put("updatedAt", now());
	}

	private static JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("error", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
