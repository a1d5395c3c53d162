/*
 * Tests GizDataAccessLogin against the loopback server: each user call must produce exactly one
 * listener callback and exactly the request lines listed. Before each test, start launches the
 * server once, starts the SDK and resets the reply to 200 "{}". A test sets the next status and
 * body with reply, then expect runs the call, compares the recorded callback line and compares the
 * requests the server saw. The request line format is method, path, app id header, token header
 * (printed "null" when absent) and the body.
 */
package com.gizwits.gizdataaccess;

import static com.gizwits.gizdataaccess.LoopbackCloud.APP_ID;
import static com.gizwits.gizdataaccess.LoopbackCloud.awaitCall;
import static com.gizwits.gizdataaccess.LoopbackCloud.expect;
import static com.gizwits.gizdataaccess.LoopbackCloud.reply;
import static com.gizwits.gizdataaccess.entity.GizDataAccessAccountType.kGizDataAccessAccountTypeEmail;
import static com.gizwits.gizdataaccess.entity.GizDataAccessAccountType.kGizDataAccessAccountTypeNormal;
import static com.gizwits.gizdataaccess.entity.GizDataAccessAccountType.kGizDataAccessAccountTypePhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.provider.Settings;

import com.gizwits.gizdataaccess.entity.GizDataAccessThirdAccountType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GizDataAccessLoginTest {
	/**
	 * The line record builds for a success: the result, a space, then the message.
	 */
	private static final String OK = "kGizDataAccessErrorNone success";
	/**
	 * Body with both uid and token; the last test shows a login answer without a token is refused.
	 */
	private static final String USER = "{\"uid\":\"u1\",\"token\":\"t1\"}";
	/**
	 * Eleven digits starting with 1, so it passes checkCellphone.
	 */
	private static final String PHONE = "13800000000";

	private final Context context = RuntimeEnvironment.getApplication();
	private GizDataAccessLogin login;

	@Before
	public void start() throws Exception {
		LoopbackCloud.start(context);
		// Built after start so the SDK already holds the app id and phone id.
		login = new GizDataAccessLogin(new LoopbackCloud.LoginCalls());
	}

	@Test
	public void startKeepsContextAppIdAndAndroidId() {
		assertEquals(context.getPackageName(), GizDataAccess.context.getPackageName());
		assertEquals(APP_ID, Constans.APPID);
		assertEquals(LoopbackCloud.ANDROID_ID, Constans.PHONE_ID);
		// Pins the version string the SDK reports.
		assertEquals("1.2.0.150427", GizDataAccess.getVersion());
	}

	@Test
	public void onlyTheFirstStartTakesEffect() {
		// A second start returns the first instance and ignores both the new app id and the
		// changed ANDROID_ID.
		GizDataAccess first = GizDataAccess.startWithAppId(context, APP_ID);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "other-id");
		assertSame(first, GizDataAccess.startWithAppId(context, "other-app"));
		assertEquals(APP_ID, Constans.APPID);
		assertEquals(LoopbackCloud.ANDROID_ID, Constans.PHONE_ID);
	}

	@Test
	public void loginAnonymous() throws Exception {
		reply(201, USER);
		// No token header is sent, hence "null"; the phone id comes from ANDROID_ID.
		expect(login::loginAnonymous, "didLogin u1 t1 " + OK,
				"POST /app/users test-app null {\"phone_id\":\"android-1\"}");
	}

	@Test
	public void registerUserOfEachAccountType() throws Exception {
		// One reply serves all three calls because handle reads the current status and body on
		// every request; expect clears the recorded requests after each call.
		reply(201, USER);
		expect(() -> login.registerUser("bob", "secret1", null, kGizDataAccessAccountTypeNormal),
				"didRegisterUser u1 t1 " + OK,
				"POST /app/users test-app null {\"username\":\"bob\",\"password\":\"secret1\"}");
		// Only the phone type sends the verify code.
		expect(() -> login.registerUser(PHONE, "secret1", "123456", kGizDataAccessAccountTypePhone),
				"didRegisterUser u1 t1 " + OK,
				"POST /app/users test-app null {\"phone\":\"13800000000\",\"password\":\"secret1\",\"code\":\"123456\"}");
		expect(() -> login.registerUser("bob@example.com", "secret1", null, kGizDataAccessAccountTypeEmail),
				"didRegisterUser u1 t1 " + OK,
				"POST /app/users test-app null {\"email\":\"bob@example.com\",\"password\":\"secret1\"}");
	}

	@Test
	public void requestSendVerifyCode() throws Exception {
		reply(201, "{}");
		expect(() -> login.requestSendVerifyCode(PHONE), "didRequestSendVerifyCode " + OK,
				"POST /app/codes test-app null {\"phone\":\"13800000000\"}");
	}

	@Test
	public void loginWithUsernameAndPassword() throws Exception {
		reply(200, USER);
		expect(() -> login.login("bob", "secret1"), "didLogin u1 t1 " + OK,
				"POST /app/login test-app null {\"username\":\"bob\",\"password\":\"secret1\"}");
	}

	@Test
	public void loginWithEachThirdAccountType() throws Exception {
		reply(201, USER);
		String[] sources = { "sina", "baidu", "qq" };
		// sources is indexed by ordinal, so the enum order must stay sina, baidu, qq for the
		// expected bodies to line up.
		for (GizDataAccessThirdAccountType type : GizDataAccessThirdAccountType.values()) {
			expect(() -> login.loginWithThirdAccountType(type, "third-uid", "third-token"), "didLogin u1 t1 " + OK,
					"POST /app/users test-app null {\"authData\":{\"src\":\"" + sources[type.ordinal()]
							+ "\",\"uid\":\"third-uid\",\"token\":\"third-token\"}}");
		}
	}

	@Test
	public void changeUserPassword() throws Exception {
		// No reply here: the 200 "{}" set by start is the answer, and the token now goes in the
		// header of a PUT.
		expect(() -> login.changeUserPassword("t1", "secret1", "secret2"), "didChangeUserPassword " + OK,
				"PUT /app/users test-app t1 {\"old_pwd\":\"secret1\",\"new_pwd\":\"secret2\"}");
	}

	@Test
	public void resetPasswordByPhoneOrEmail() throws Exception {
		expect(() -> login.resetPassword(PHONE, "123456", "secret2", kGizDataAccessAccountTypePhone),
				"didChangeUserPassword " + OK,
				"POST /app/reset_password test-app null {\"phone\":\"13800000000\",\"code\":\"123456\",\"new_pwd\":\"secret2\"}");
		// For the email type only the address is sent; the null code and password are left out of
		// the body.
		expect(() -> login.resetPassword("bob@example.com", null, null, kGizDataAccessAccountTypeEmail),
				"didChangeUserPassword " + OK,
				"POST /app/reset_password test-app null {\"email\":\"bob@example.com\"}");
	}

	@Test
	public void changeUserInfoBindsPhoneOrEmail() throws Exception {
		expect(() -> login.changeUserInfo("t1", PHONE, "123456", kGizDataAccessAccountTypePhone),
				"didChangeUserInfo " + OK,
				"PUT /app/users test-app t1 {\"phone\":\"13800000000\",\"code\":\"123456\"}");
		expect(() -> login.changeUserInfo("t1", "bob@example.com", null, kGizDataAccessAccountTypeEmail),
				"didChangeUserInfo " + OK,
				"PUT /app/users test-app t1 {\"email\":\"bob@example.com\"}");
	}

	@Test
	public void transAnonymousUserToNormalOrPhoneUser() throws Exception {
		expect(() -> login.transAnonymousUserToNormalUser("t1", "bob", "secret1"),
				"didTransAnonymousUser " + OK,
				"PUT /app/users test-app t1 {\"username\":\"bob\",\"password\":\"secret1\"}");
		expect(() -> login.transAnonymousUserToPhoneUser("t1", PHONE, "123456", "secret1"),
				"didTransAnonymousUser " + OK,
				"PUT /app/users test-app t1 {\"phone\":\"13800000000\",\"password\":\"secret1\",\"code\":\"123456\"}");
	}

	@Test
	public void idsGivenToTheConstructorReplaceTheStartedOnes() throws Exception {
		reply(201, USER);
		// Ids passed to the constructor win over the ones from startWithAppId, in both the header
		// and the body.
		GizDataAccessLogin other = new GizDataAccessLogin("phone-2", "app-2", new LoopbackCloud.LoginCalls());
		expect(other::loginAnonymous, "didLogin u1 t1 " + OK, "POST /app/users app-2 null {\"phone_id\":\"phone-2\"}");
	}

	@Test
	public void badInputIsRefusedBeforeAnyRequest() throws Exception {
		// Each case names no request, so expect also checks that nothing reached the server.
		String params = "kGizDataAccessErrorInvalidParameters ";
		String register = "didRegisterUser null null " + params;
		// "short" has 5 characters, below the 6 minimum; "has space" holds whitespace;
		// "seventeen-chars-x" has 17, above 16.
		expect(() -> login.registerUser("bob", "short", null, kGizDataAccessAccountTypeNormal), register + "invalid password");
		expect(() -> login.registerUser("bob", "has space", null, kGizDataAccessAccountTypeNormal), register + "invalid password");
		expect(() -> login.registerUser("bob", "seventeen-chars-x", null, kGizDataAccessAccountTypeNormal),
				register + "invalid password");
		// Starts with 2, so it fails the 11-digit rule.
		expect(() -> login.registerUser("23800000000", "secret1", "1", kGizDataAccessAccountTypePhone),
				register + "invalid phone number");
		// An empty verify code gives a different error code from the other invalid parameters.
		expect(() -> login.registerUser(PHONE, "secret1", "", kGizDataAccessAccountTypePhone),
				"didRegisterUser null null kGizDataAccessErrorCodeInvalid invalid verify code");
		// No dot after the "@", so the email check fails.
		expect(() -> login.registerUser("bob@example", "secret1", null, kGizDataAccessAccountTypeEmail),
				register + "invalid email");
		// An empty token is refused with its own error.
		expect(() -> login.changeUserPassword("", "secret1", "secret2"),
				"didChangeUserPassword kGizDataAccessErrorInvalidToken invalid token");
		// resetPassword accepts only the phone and email types.
		expect(() -> login.resetPassword("bob", "1", "secret2", kGizDataAccessAccountTypeNormal),
				"didChangeUserPassword " + params + "invalid account type");
		expect(() -> login.changeUserInfo("t1", PHONE, "123456", kGizDataAccessAccountTypeNormal),
				"didChangeUserInfo " + params + "invalid account type");
		expect(() -> login.changeUserInfo("t1", PHONE, "", kGizDataAccessAccountTypePhone),
				"didChangeUserInfo kGizDataAccessErrorCodeInvalid invalid verify code");
		// A phone number given as the username is refused as unavailable.
		expect(() -> login.transAnonymousUserToNormalUser("t1", PHONE, "secret1"),
				"didTransAnonymousUser kGizDataAccessErrorUserNameUnavailable invalid username");
		expect(() -> login.transAnonymousUserToPhoneUser("t1", PHONE, "", "secret1"),
				"didTransAnonymousUser " + params + "invalid verify code");
		// Ten digits, one short of a valid number.
		expect(() -> login.transAnonymousUserToPhoneUser("t1", "1380000000", "1", "secret1"),
				"didTransAnonymousUser kGizDataAccessErrorPhoneUnavailable invalid phone number");
		// The three spaces come from uid and token being empty strings here rather than null.
		expect(() -> login.loginWithThirdAccountType(GizDataAccessThirdAccountType.kGizDataAccessThirdAccountTypeQQ,
				"", "third-token"), "didLogin   " + params + "invalid uid");
	}

	@Test
	public void serverErrorsReachTheListener() throws Exception {
		// The server's error_code picks the result and error_message becomes the message.
		reply(400, "{\"error_code\":9020,\"error_message\":\"wrong password\"}");
		expect(() -> login.login("bob", "secret1"), "didLogin   kGizDataAccessErrorUsernameOrPasswordError wrong password",
				"POST /app/login test-app null {\"username\":\"bob\",\"password\":\"secret1\"}");
		// From here on awaitCall is used on its own, so only the callback is checked; reply clears
		// the recorded requests each time.
		reply(400, "{\"error_code\":9001,\"error_message\":\"odd\"}");
		login.registerUser("bob", "secret1", null, kGizDataAccessAccountTypeNormal);
		assertEquals("didRegisterUser   kGizDataAccessErrorOtherwise odd", awaitCall());
		// A body that is not JSON gives the generic "unknow error".
		reply(500, "{not json");
		login.changeUserPassword("t1", "secret1", "secret2");
		assertEquals("didChangeUserPassword kGizDataAccessErrorOtherwise unknow error", awaitCall());
		reply(500, "busy");
		login.requestSendVerifyCode(PHONE);
		assertEquals("didRequestSendVerifyCode kGizDataAccessErrorOtherwise unknow error", awaitCall());
		// A 201 with a non-JSON body still counts as success for a reset.
		reply(201, "created");
		login.resetPassword(PHONE, "123456", "secret2", kGizDataAccessAccountTypePhone);
		assertEquals("didChangeUserPassword " + OK, awaitCall());
		// A 200 login answer missing the token is refused as "invalid json".
		reply(200, "{\"uid\":\"u1\"}");
		login.login("bob", "secret1");
		assertEquals("didLogin   kGizDataAccessErrorInvalidParameters invalid json", awaitCall());
	}
}
