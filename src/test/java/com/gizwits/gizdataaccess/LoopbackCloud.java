/*
 * Runs an in-process HTTP server on a free loopback port and points the SDK at it, recording every
 * request as one line and answering each with the status and body last set by reply. The listener
 * classes turn every SDK callback into one line in calls. awaitCall idles the main looper until a
 * line appears, and expect combines a call, that wait and a check of the requests. Requests and
 * calls are written on the server and main threads and read by the test, hence the synchronized
 * lists and volatile answer fields.
 */
package com.gizwits.gizdataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;
import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;
import com.gizwits.gizdataaccess.listener.GizDataAccessSourceListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;

/**
 * The tests' loopback HTTP server: records each request and answers as the test sets. Also holds
 * the listeners that record each callback as one line.
 */
class LoopbackCloud {
	static final String APP_ID = "test-app";
	static final String ANDROID_ID = "android-1";

	/**
	 * Static, so one server, started by the first start call, serves every test in the JVM.
	 */
	static HttpServer server;
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Written by the test thread, read by the server thread for each request.
	 */
	static volatile int status;
	static volatile String body;

	/** Starts the server once, points the SDK at it and starts the SDK as an app does. */
	static void start(Context context) throws Exception {
		if (server == null) {
			// Port 0 lets the system choose a free port.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", LoopbackCloud::handle);
			server.start();
			// The chosen port is only known after binding, so the domain is set here.
			Constans.API_DOMIN_NAME = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		// Runs on every start so each test sees the same phone id; after the first, startWithAppId
		// keeps its earlier values.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		GizDataAccess.startWithAppId(context, APP_ID);
		// Default answer 200 "{}", which also clears anything recorded before.
		reply(200, "{}");
	}

	/** Sets the next answers and forgets what was recorded. A null body sends none. */
	static void reply(int newStatus, String newBody) {
		status = newStatus;
		body = newBody;
		requests.clear();
		calls.clear();
	}

	/** One line a request: method, path, app id, token, then the body or the sorted query. */
	private static void handle(HttpExchange exchange) throws java.io.IOException {
		String query = exchange.getRequestURI().getRawQuery();
		TreeMap<String, String> params = new TreeMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			params.put(pair.split("=")[0], pair.split("=")[1]);
		}
		String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// Absent headers print as "null".
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
				+ exchange.getRequestHeaders().getFirst("X-Gizwits-Application-Id") + " "
				+ exchange.getRequestHeaders().getFirst("X-Gizwits-User-token") + " "
				+ (query == null ? sent : params.toString()));
		byte[] answer = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		// Length -1 tells the server no body follows.
		exchange.sendResponseHeaders(status, body == null ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** Idles the main looper until a callback came, and returns it. */
	static String awaitCall() throws InterruptedException {
		// At most 1000 rounds of about 10 ms; the sleep is skipped once a callback has arrived.
		for (int i = 0; i < 1000 && calls.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (calls.isEmpty()) {
				Thread.sleep(10);
			}
		}
		assertFalse("no callback came", calls.isEmpty());
		// Takes the oldest line, so callbacks are returned in arrival order.
		return calls.remove(0);
	}

	/** Runs the call, then checks its one callback and what reached the server. */
	static void expect(Runnable call, String callback, String... sent) throws InterruptedException {
		call.run();
		assertEquals(callback, awaitCall());
		// With no sent lines given, this asserts the server saw no request at all.
		assertEquals(Arrays.asList(sent), requests);
		requests.clear();
	}

	/**
	 * Joins parts with single spaces; null prints "null" and an empty string leaves two spaces
	 * side by side.
	 */
	static void record(Object... parts) {
		StringBuilder line = new StringBuilder();
		for (Object part : parts) {
			line.append(line.length() == 0 ? "" : " ").append(part);
		}
		calls.add(line.toString());
	}

	/**
	 * Records each login callback with its name and arguments.
	 */
	static class LoginCalls extends GizDataAccessLoginListener {
		@Override
		public void didLogin(String uid, String token, GizDataAccessErrorCode result, String message) {
			record("didLogin", uid, token, result, message);
		}

		@Override
		public void didRegisterUser(String uid, String token, GizDataAccessErrorCode result, String message) {
			record("didRegisterUser", uid, token, result, message);
		}

		@Override
		public void didRequestSendVerifyCode(GizDataAccessErrorCode result, String message) {
			record("didRequestSendVerifyCode", result, message);
		}

		@Override
		public void didChangeUserPassword(GizDataAccessErrorCode result, String message) {
			record("didChangeUserPassword", result, message);
		}

		@Override
		public void didChangeUserInfo(GizDataAccessErrorCode result, String message) {
			record("didChangeUserInfo", result, message);
		}

		@Override
		public void didTransAnonymousUser(GizDataAccessErrorCode result, String message) {
			record("didTransAnonymousUser", result, message);
		}
	}

	/**
	 * Records save and load callbacks and keeps the datasource they were given.
	 */
	static class SourceCalls extends GizDataAccessSourceListener {
		GizDataAccessSource source;

		@Override
		public void didSaveData(GizDataAccessSource datasource, GizDataAccessErrorCode result, String message) {
			source = datasource;
			record("didSaveData", result, message);
		}

		@Override
		public void didLoadData(GizDataAccessSource datasource, JSONArray args, GizDataAccessErrorCode result,
				String message) {
			source = datasource;
			record("didLoadData", args, result, message);
		}
	}
}
