/*
 * Runs the SDK end to end against a live HTTP server: it registers a user, logs in, saves two data
 * points and loads them back, printing each callback. Each SDK call is followed by await, which
 * idles the main looper until the listener has answered, so the four steps run strictly in order.
 * The token captured from the login callback is shared state that the later save and load need.
 */
package com.gizwits.gizdataaccess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.gizwits.gizdataaccess.entity.GizDataAccessAccountType;
import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;
import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;
import com.gizwits.gizdataaccess.listener.GizDataAccessSourceListener;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example, the host app's part: register a user, log in, save two data points and
 * load them back. Start the cloud stand-in first (python3 stubs/cloud.py 8080), then run
 * mvn -q test -Dtest=GizDataAccessExample [-Dapi=http://127.0.0.1:8080]
 */
@RunWith(RobolectricTestRunner.class)
public class GizDataAccessExample {
	/**
	 * Set by answer whenever any callback arrives and cleared by await, so each await waits for a
	 * fresh callback.
	 */
	private boolean answered;
	/**
	 * Filled in by didLogin; saveData and loadData read it, so login has to finish first.
	 */
	private String token;

	@Test
	public void registerLoginSaveAndLoad() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		// The login tests show startWithAppId copies ANDROID_ID into Constans.PHONE_ID, so it must
		// be set before the start call.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "example-phone");
		// The "api" system property overrides the default; it must be set before any request is
		// made.
		Constans.API_DOMIN_NAME = System.getProperty("api", "http://127.0.0.1:8080");
		GizDataAccess.startWithAppId(context, "example-app");

		GizDataAccessLogin login = new GizDataAccessLogin(new GizDataAccessLoginListener() {
			@Override
			public void didRegisterUser(String uid, String token, GizDataAccessErrorCode result, String message) {
				answer("register: " + result.getResult() + " " + message + " uid=" + uid);
			}

			@Override
			public void didLogin(String uid, String token, GizDataAccessErrorCode result, String message) {
				GizDataAccessExample.this.token = token;
				answer("login: " + result.getResult() + " " + message + " uid=" + uid);
			}
		});
		// answer runs whatever the result is, so a failed registration, for example when the user
		// already exists, still lets the run go on to login.
		login.registerUser("example", "secret1", null, GizDataAccessAccountType.kGizDataAccessAccountTypeNormal);
		await();
		login.login("example", "secret1");
		await();

		GizDataAccessSource source = new GizDataAccessSource(new GizDataAccessSourceListener() {
			@Override
			public void didSaveData(GizDataAccessSource datasource, GizDataAccessErrorCode result, String message) {
				answer("save: " + result.getResult() + " " + message);
			}

			@Override
			public void didLoadData(GizDataAccessSource datasource, JSONArray args, GizDataAccessErrorCode result,
					String message) {
				answer("load: " + result.getResult() + " " + message + " " + args);
			}
		});
		// Seconds since the epoch; both points carry this same ts, so loading from now to now,
		// limit 10, skip 0, should return them.
		long now = System.currentTimeMillis() / 1000;
		source.saveData(token, "example-product", "example-mac",
				Arrays.asList("{\"ts\":" + now + ",\"temperature\":21}", "{\"ts\":" + now + ",\"temperature\":22}"));
		await();
		source.loadData(token, "example-product", "example-mac", now, now, 10, 0);
		await();
	}

	private void answer(String line) {
		System.out.println(line);
		answered = true;
	}

	/** Lets the main looper deliver the callback, for at most 10 seconds. */
	private void await() throws InterruptedException {
		// 1000 rounds of about 10 ms each give the roughly 10 second limit.
		for (int i = 0; i < 1000 && !answered; i++) {
			// Callbacks are posted to the main looper, which Robolectric only runs when idled.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no answer from " + Constans.API_DOMIN_NAME, answered);
		answered = false;
	}
}
