/*
 * Tests GizDataAccessSource and the older NetWorkBase client against the loopback server. Each
 * test sets the server answer with reply, runs a save or load, then checks the single callback
 * line and the request line the server recorded. GET requests are recorded as sorted query
 * parameters, POST requests by body. The shared SourceCalls listener also keeps the data source it
 * was handed, so tests can check the callback names the calling object.
 */
package com.gizwits.gizdataaccess;

import static com.gizwits.gizdataaccess.LoopbackCloud.awaitCall;
import static com.gizwits.gizdataaccess.LoopbackCloud.expect;
import static com.gizwits.gizdataaccess.LoopbackCloud.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.gizwits.gizdataaccess.network.NetWorkBase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GizDataAccessSourceTest {
	private static final String OK = "kGizDataAccessErrorNone success";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One listener per test instance; it remembers the last datasource passed to a callback.
	 */
	private final LoopbackCloud.SourceCalls listener = new LoopbackCloud.SourceCalls();
	private GizDataAccessSource source;

	@Before
	public void start() throws Exception {
		LoopbackCloud.start(context);
		source = new GizDataAccessSource(listener);
	}

	@Test
	public void saveData() throws Exception {
		reply(201, "{}");
		// Each list entry is parsed and sent as an element of the "data" array, followed by the
		// phone id.
		expect(() -> source.saveData("t1", "pk", "mac", Arrays.asList("{\"v\":1}", "{\"v\":2}")), "didSaveData " + OK,
				"POST /bt/data test-app t1 "
				+ "{\"product_key\":\"pk\",\"device_sn\":\"mac\",\"data\":[{\"v\":1},{\"v\":2}],\"phone_id\":\"android-1\"}");
		assertSame(source, listener.source);
	}

	@Test
	public void loadData() throws Exception {
		reply(200, "{\"data\":[{\"ts\":5,\"v\":1}]}");
		// Arguments map to start_ts 1, end_ts 9, limit 10 and skip 2; handle sorts them by name,
		// hence that order.
		expect(() -> source.loadData("t1", "pk", "mac", 1, 9, 10, 2), "didLoadData [{\"ts\":5,\"v\":1}] " + OK,
				"GET /bt/data test-app t1 {device_sn=mac, end_ts=9, limit=10, product_key=pk, skip=2, start_ts=1}");
		assertSame(source, listener.source);
	}

	@Test
	public void legacyClientLogsInSavesAndLoads() throws Exception {
		// The older client reads its own Constans in the constant package, so app id, phone id and
		// domain are set there, the domain copied from the one LoopbackCloud set.
		com.gizwits.gizdataaccess.constant.Constans.APPID = "old-app";
		com.gizwits.gizdataaccess.constant.Constans.PHONE_ID = "old-phone";
		com.gizwits.gizdataaccess.constant.Constans.API_DOMIN_NAME = Constans.API_DOMIN_NAME;
		NetWorkBase old = NetWorkBase.getInstance();
		reply(201, "{\"uid\":\"u1\",\"token\":\"t1\"}");
		expect(() -> old.loginAnonymous(context, new LoopbackCloud.LoginCalls()), "didLogin u1 t1 " + OK,
				"POST /app/users old-app null {\"phone_id\":\"old-phone\"}");
		reply(201, "{}");
		// The older save takes one JSON string and a timestamp, sent as "attrs" and "ts".
		expect(() -> old.saveData(context, "t1", "pk", "sn", 7, "{\"v\":1}", listener), "didSaveData " + OK,
				"POST /bt/data old-app t1 {\"product_key\":\"pk\",\"device_sn\":\"sn\","
				+ "\"attrs\":{\"v\":1},\"ts\":7,\"phone_id\":\"old-phone\"}");
		reply(500, "busy");
		old.saveData(context, "t1", "pk", "sn", 7, "{}", listener);
		assertEquals("didSaveData kGizDataAccessErrorOtherwise unknow error", awaitCall());
		reply(200, "{\"data\":[{\"ts\":7}]}");
		expect(() -> old.loadData(context, "t1", "pk", "sn", 1, 9, 10, 0, listener), "didLoadData [{\"ts\":7}] " + OK,
				"GET /bt/data old-app t1 {device_sn=sn, end_ts=9, limit=10, product_key=pk, skip=0, start_ts=1}");
	}

	@Test
	public void idsGivenToTheConstructorReplaceTheStartedOnes() throws Exception {
		reply(201, "{}");
		GizDataAccessSource other = new GizDataAccessSource("phone-2", "app-2", listener);
		expect(() -> other.saveData("t1", "pk", "mac", Arrays.asList("{}")), "didSaveData " + OK,
				"POST /bt/data app-2 t1 {\"product_key\":\"pk\",\"device_sn\":\"mac\",\"data\":[{}],\"phone_id\":\"phone-2\"}");
	}

	@Test
	public void saveRulesAndErrors() throws Exception {
		// "[1]" is an array, not an object, so the whole save is refused before any request.
		expect(() -> source.saveData("t1", "pk", "mac", Arrays.asList("{\"v\":1}", "[1]")),
				"didSaveData kGizDataAccessErrorInvalidParameters invalid json");
		reply(201, "created");
		source.saveData("t1", "pk", "mac", Arrays.asList("{}"));
		assertEquals("didSaveData " + OK, awaitCall());
		reply(400, "{\"error_code\":9004,\"error_message\":\"bad token\"}");
		source.saveData("t1", "pk", "mac", Arrays.asList("{}"));
		assertEquals("didSaveData kGizDataAccessErrorInvalidToken bad token", awaitCall());
	}

	@Test
	public void loadRulesAndErrors() throws Exception {
		// A 200 body without "data" gives null args and "invalid json".
		reply(200, "{}");
		source.loadData("t1", "pk", "mac", 1, 9, 10, 0);
		assertEquals("didLoadData null kGizDataAccessErrorInvalidParameters invalid json", awaitCall());
		// Error code 9002 maps to the invalid product key result.
		reply(404, "{\"error_code\":9002,\"error_message\":\"no product\"}");
		source.loadData("t1", "pk", "mac", 1, 9, 10, 0);
		assertEquals("didLoadData null kGizDataAccessErrorInvalidProductKey no product", awaitCall());
	}
}
