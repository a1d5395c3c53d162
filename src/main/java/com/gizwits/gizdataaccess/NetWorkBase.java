/*
 * Wraps the account and data-storage HTTP calls of the data access service in one lazily created
 * singleton that shares a single asynchronous HTTP client. Most public methods first check their
 * arguments; a failed check is reported straight to the listener and the method returns without
 * sending anything. Otherwise the method builds a JSON body (query parameters for loadData), adds
 * the application-id header and, for signed-in calls, the user-token header, and sends the
 * request. The reply reaches an anonymous JsonHttpResponseHandler, which turns it into a listener
 * call. The code and message come from the shared ErrInfo constants or from the server's error
 * body through getResponseError. Local JSON and encoding failures are also reported through the
 * listener instead of being thrown.
 */
package com.gizwits.gizdataaccess;

import android.content.Context;
import android.util.Log;

import com.gizwits.gizdataaccess.entity.GizDataAccessAccountType;
import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;
import com.gizwits.gizdataaccess.entity.GizDataAccessThirdAccountType;
import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;
import com.gizwits.gizdataaccess.listener.GizDataAccessSourceListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NetWorkBase {
	// error define
	private static final String ERROR_SERVER = "server error";
	private static final String ERROR_INVALID_PHONEID = "invalid phoneId";
	private static final String ERROR_INVALID_USERNAME = "invalid username";
	private static final String ERROR_INVALID_PASSWORD = "invalid password";
	private static final String ERROR_INVALID_VERIFYCODE = "invalid verify code";
	private static final String ERROR_INVALID_PHONENUMBER = "invalid phone number";
	private static final String ERROR_INVALID_EMAIL = "invalid email";
	private static final String ERROR_INVALID_THIRDACCOUNTTYPE = "invalid third account type";
	private static final String ERROR_INVALID_UID = "invalid uid";
	private static final String ERROR_INVALID_TOKEN = "invalid token";
	private static final String ERROR_INVALID_ACCOUNTTYPE = "invalid account type";
	private static final String ERROR_INVALID_JSON = "invalid json";
	/**
	 * Paired with unknowError's code when the request body cannot be encoded as UTF-8 by
	 * StringEntity, so the listener can tell that case from a generic unknown error by its
	 * message.
	 */
	private static final String ERROR_UNSUPPORTED_ENCODING = "unsupported encoding exception";

	// base url
	private static final String URL_BT = Constans.API_DOMIN_NAME + "/bt/data";
	/**
	 * The user endpoint serves several actions, told apart by HTTP method and body. POST with
	 * username/password, phone/code, email, phone_id or authData registers or logs in. PUT with
	 * the token header changes the password, the contact details or the anonymous account's type.
	 */
	private static final String URL_USER = Constans.API_DOMIN_NAME + "/app/users";
	private static final String URL_CODE = Constans.API_DOMIN_NAME + "/app/codes";
	private static final String URL_LOGIN = Constans.API_DOMIN_NAME
			+ "/app/login";
	private static final String URL_RESET_PWD = Constans.API_DOMIN_NAME
			+ "/app/reset_password";

	// HTTP HEADER
	private static final String GIZ_APPID = "X-Gizwits-Application-Id";
	private static final String GIZ_TOKEN = "X-Gizwits-User-token";
	private static final String CONTENT_JSON_TYPE = "application/json";
	/**
	 * Used only by loadData. A GET carries no entity, so the content type must be sent as an
	 * explicit header there, while the POST and PUT calls pass CONTENT_JSON_TYPE alongside their
	 * entity.
	 */
	private static final BasicHeader contentTypeHeader = new BasicHeader("Content-Type",CONTENT_JSON_TYPE);

	private static final String TAG = "GizDataAccess";
	private static final boolean DEBUG = false;

	/**
	 * Holds the singleton. It is created on first use in getInstance and never replaced, so every
	 * caller shares the same client and timeout.
	 */
	private static NetWorkBase instance = null;
	/**
	 * Shared by every request. Requests run asynchronously, so a method returns before its
	 * listener is called unless it fails validation or body building first.
	 */
	private AsyncHttpClient mHttpClient = null;

	/**
	 * The synchronized lock keeps two threads calling this for the first time from creating two
	 * instances, each with its own HTTP client.
	 */
	public static synchronized NetWorkBase getInstance() {
		if (instance == null) {
			instance = new NetWorkBase();
		}

		return instance;
	}

	private NetWorkBase() {
		mHttpClient = new AsyncHttpClient();
		// The timeout is in milliseconds: 60 * 1000 = 60000, one minute.
		mHttpClient.setTimeout(60 * 1000);
	}

	/**
	 * A null device falls back to the application id in Constans, so callers may pass null when
	 * they have no per-device settings.
	 */
	private String getAppID(Device device) {
		if (device == null) {
			return Constans.APPID;
		}
		return device.appID;
	}

	/**
	 * A null device falls back to the phone id in Constans, the same way getAppID falls back for
	 * the application id.
	 */
	private String getPhoneID(Device device) {
		if (device == null) {
			return Constans.PHONE_ID;
		}

		return device.phoneID;
	}


	/**
	 * Validates the arguments for the chosen account type, then hands off to one of the three
	 * register methods. Validation failures call didRegisterUser with null uid and token, while
	 * the network methods report failures with empty strings, so listeners should handle both.
	 */
	public void registerUser(Context context, Device device,
			String username, String password, String code ,
			GizDataAccessAccountType accountType ,
			GizDataAccessLoginListener listener){
		// A null accountType makes this switch throw NullPointerException before any listener
		// call.
		switch (accountType) {
		case kGizDataAccessAccountTypeNormal:
			// Normal accounts check only the password here; the username is sent as given, even if
			// empty.
			if (RegexUtils.isEmpty(password) || !RegexUtils.checkPassword(password)) {
				listener.didRegisterUser(null, null,parameterError.code, ERROR_INVALID_PASSWORD);
				return;
			}
			registerUserByNormal(context, device, username, password, listener);
			break;
			
		case kGizDataAccessAccountTypePhone:
			// The checks run in order phone, code, password, and the first failure wins. For
			// example, a valid phone with an empty code reports verifycodeError even if the
			// password is also bad.
			if (!RegexUtils.checkCellphone(username)) {
				listener.didRegisterUser(null, null,parameterError.code, ERROR_INVALID_PHONENUMBER);
				return;
			}
			
			if (RegexUtils.isEmpty(code)) {
				listener.didRegisterUser(null, null,verifycodeError.code, verifycodeError.msg);
				return;
			}
			
			if (RegexUtils.isEmpty(password) || !RegexUtils.checkPassword(password)) {
				listener.didRegisterUser(null, null,parameterError.code, ERROR_INVALID_PASSWORD);
				return;
			}
			registerUserByPhoneAndCode(context,device,username,password,code,listener);
			break;
		
		case kGizDataAccessAccountTypeEmail:
			if (!RegexUtils.checkEmail(username)) {
				listener.didRegisterUser(null, null,parameterError.code, ERROR_INVALID_EMAIL);
				return;
			}
			if (RegexUtils.isEmpty(password) || !RegexUtils.checkPassword(password)) {
				listener.didRegisterUser(null, null,parameterError.code, ERROR_INVALID_PASSWORD);
				return;
			}
			
			registerUserByEmail(context,device,username,password,listener);
			break;
		
		// Any account type not handled above, for instance an anonymous or third-party type if the
		// enum has one, is rejected as an invalid parameter without a request.
		default:
			listener.didRegisterUser(null, null,parameterError.code, ERROR_INVALID_ACCOUNTTYPE);
			return;
		}
	}

	/**
	 * Posts {"username":..,"password":..} to the user endpoint with only the app-id header. A
	 * reply containing uid and token yields a successful didRegisterUser with both values. This
	 * method does no validation itself; registerUser checks the password before calling it.
	 */
	public void registerUserByNormal(Context context, Device device,
			String username, String password,
			final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("username", username);
			postData.put("password", password);

			// StringEntity declares UnsupportedEncodingException, which is why the catch below
			// exists even though UTF-8 is always available on Android.
			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),};

			mHttpClient.post(
					context,
					URL_USER,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// The handler may pass a null object when the body is empty or not a
							// JSON object; that is reported as unknowError with empty uid and
							// token instead of being dereferenced.
							if (response == null) {
								listener.didRegisterUser("", "", unknowError.code, unknowError.msg);
								return;
							}

							try {
								// getString throws JSONException if either key is missing. The
								// catch then reports jsonError, so a reply with a uid but no token
								// still counts as failure.
								String uid = response.getString("uid");
								String token = response.getString("token");
								listener.didRegisterUser(uid, token,success.code, success.msg);
							} catch (JSONException e) {
								listener.didRegisterUser("","",jsonError.code, jsonError.msg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// errorResponse is whatever JSON the server returned with the error
							// status, possibly null. getResponseError turns it into a code and
							// message.
							ErrInfo err = getResponseError(errorResponse);
							listener.didRegisterUser("", "",err.code, err.msg);
						}

					});

		} catch (JSONException e) {
			// Reached only while building the body, before anything is sent, so the listener is
			// called synchronously on the caller's thread in this case.
			listener.didRegisterUser("", "",jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didRegisterUser("", "",unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Same flow as registerUserByNormal, but the body carries phone, password and the verification
	 * code the server sent to that phone. registerUser checks all three before calling here.
	 */
	public void registerUserByPhoneAndCode(Context context, Device device,
			String phone, String password, String code,
			final GizDataAccessLoginListener listener) {

		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("phone", phone);
			postData.put("password", password);
			postData.put("code", code);

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),};

			mHttpClient.post(
					context,
					URL_USER,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response == null) {
								listener.didRegisterUser("", "",unknowError.code, unknowError.msg);
								return;
							}

							try {
								String uid = response.getString("uid");
								String token = response.getString("token");
								listener.didRegisterUser(uid, token,success.code, success.msg);
							} catch (JSONException e) {
								listener.didRegisterUser("","",jsonError.code, jsonError.msg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ErrInfo err = getResponseError(errorResponse);
							listener.didRegisterUser("", "",err.code, err.msg);
						}

					});

		} catch (JSONException e) {
			listener.didRegisterUser("", "",jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didRegisterUser("", "",unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Same flow as registerUserByNormal with an email body field in place of username;
	 * registerUser checks the email format and password first.
	 */
	public void registerUserByEmail(Context context, Device device,
			String email, String password,
			final GizDataAccessLoginListener listener) {

		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("email", email);
			postData.put("password", password);

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),};

			mHttpClient.post(
					context,
					URL_USER,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response == null) {
								listener.didRegisterUser("", "",unknowError.code, unknowError.msg);
								return;
							}

							try {
								String uid = response.getString("uid");
								String token = response.getString("token");
								listener.didRegisterUser(uid, token,success.code, success.msg);
							} catch (JSONException e) {
								listener.didRegisterUser("","",jsonError.code, jsonError.msg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ErrInfo err = getResponseError(errorResponse);
							listener.didRegisterUser("", "",err.code, err.msg);
						}

					});

		} catch (JSONException e) {
			listener.didRegisterUser("", "",jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didRegisterUser("", "",unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Posts {"phone":..} to the code endpoint so the server sends a verification code to that
	 * number. The phone number is not checked here. Both the success and failure callbacks report
	 * through didRequestSendVerifyCode.
	 */
	public void requestSendVerifyCode(Context context, Device device,
			String phone, final GizDataAccessLoginListener listener) {

		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("phone", phone);

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),};

			mHttpClient.post(context, URL_CODE, headers, entity,
					CONTENT_JSON_TYPE, new JsonHttpResponseHandler() {

						// The reply body is ignored. Overriding the object, array and string
						// success variants makes any body shape count as success, including an
						// empty or non-JSON one.
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							listener.didRequestSendVerifyCode(success.code, success.msg);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							listener.didRequestSendVerifyCode(success.code, success.msg);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							listener.didRequestSendVerifyCode(success.code, success.msg);
						}

						// This failure variant receives the raw body when it could not be parsed
						// as JSON, so there is no error object to read. Non-201 statuses are
						// reported as unknowError.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							// A 201 Created status that lands in a failure callback, for example
							// because the body failed JSON parsing, is still treated as success.
							if (statusCode == 201) {
								listener.didRequestSendVerifyCode(success.code, success.msg);
							} else {
								listener.didRequestSendVerifyCode(unknowError.code, unknowError.msg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// For any other status the server's error object, if present, supplies
							// the code and message. A null body falls back to unknowError.
							if (statusCode == 201) {
								listener.didRequestSendVerifyCode(success.code, success.msg);
							} else {
								ErrInfo err = getResponseError(errorResponse);
								listener.didRequestSendVerifyCode(err.code, err.msg);
							}
						}

					});

		} catch (JSONException e) {
			listener.didRequestSendVerifyCode(jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didRequestSendVerifyCode(unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Registers or logs in a device-bound anonymous user by posting only the phone id. The reply
	 * must carry uid and token, like the other login calls.
	 */
	public void loginAnonymous(Context context, Device device,
			final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			// With a null device this is Constans.PHONE_ID. The same phone id therefore identifies
			// the anonymous user on every call made without a device.
			postData.put("phone_id", getPhoneID(device));

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),};

			mHttpClient.post(
					context,
					URL_USER,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Unlike the other login and register calls, a null reply here is
							// reported as jsonError rather than unknowError.
							if (response == null) {
								listener.didLogin("", "",jsonError.code, jsonError.msg);
								return;
							}

							try {
								String uid = response.getString("uid");
								String token = response.getString("token");
								listener.didLogin(uid, token, success.code, success.msg);
							} catch (JSONException e) {
								listener.didLogin("", "",jsonError.code, jsonError.msg);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);

							ErrInfo err = getResponseError(errorResponse);
							listener.didLogin("", "",err.code, err.msg);
						}

					});

		} catch (JSONException e) {
			listener.didLogin("", "",jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didLogin("", "",unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Changes the password of the signed-in user identified by token. The server validates
	 * oldPassword; locally it is only required to be non-empty.
	 */
	public void changeUserPassword(Context context, Device device, String token,
			String oldPassword, String newPassword,
			final GizDataAccessLoginListener listener) {
		// Password checks come before the token check, so empty passwords and an empty token
		// together report ERROR_INVALID_PASSWORD, not tokenError.
		if (RegexUtils.isEmpty(newPassword)|| RegexUtils.isEmpty(oldPassword) || !RegexUtils.checkPassword(newPassword)) {
			listener.didChangeUserPassword( parameterError.code, ERROR_INVALID_PASSWORD);
			return;
		}
		
		if(RegexUtils.isEmpty(token)){
			listener.didChangeUserPassword(tokenError.code, tokenError.msg);
			return;
		}

		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("old_pwd", oldPassword);
			postData.put("new_pwd", newPassword);

			entity = new StringEntity(postData.toString(), "UTF-8");
			// Signed-in requests carry the user token header in addition to the app id; the user
			// endpoint uses it to decide whose account the PUT modifies.
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),
					new BasicHeader(GIZ_TOKEN, token)};

			mHttpClient.put(
					context,
					URL_USER,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// The reply body is ignored. Only the object success variant is
							// overridden, and any object reply counts as success.
							listener.didChangeUserPassword( success.code, success.msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ErrInfo err = getResponseError(errorResponse);
							listener.didChangeUserPassword( err.code, err.msg);
						}

					});

		} catch (JSONException e) {
			listener.didChangeUserPassword( jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didChangeUserPassword( unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Validates a new phone number or email for the signed-in user, then dispatches to
	 * changeUserToPhone or changeUserToEmail. All outcomes are reported through didChangeUserInfo.
	 * A phone change needs a verification code; an email change does not.
	 */
	public void changeUserInfo(Context context, Device device, String token,
			String username, String code ,
			GizDataAccessAccountType accountType ,
			final GizDataAccessLoginListener listener) {
		// A null accountType throws NullPointerException here, as in registerUser.
		switch (accountType) {
		case kGizDataAccessAccountTypePhone:
			if (!RegexUtils.checkCellphone(username)) {
				listener.didChangeUserInfo( parameterError.code, ERROR_INVALID_PHONENUMBER);
				return;
			}
			if (RegexUtils.isEmpty(code)) {
				listener.didChangeUserInfo( verifycodeError.code, verifycodeError.msg);
				return;
			}
			// The token is checked last in each branch, so a bad phone or email is reported before
			// a missing token.
			if(RegexUtils.isEmpty(token)){
				listener.didChangeUserInfo(tokenError.code, tokenError.msg);
				return;
			}
			changeUserToPhone(context,device,token,username,code,listener);
			break;
		case kGizDataAccessAccountTypeEmail:
			if (!RegexUtils.checkEmail(username)) {
				listener.didChangeUserInfo( parameterError.code, ERROR_INVALID_EMAIL);
				return;
			}
			if(RegexUtils.isEmpty(token)){
				listener.didChangeUserInfo(tokenError.code, tokenError.msg);
				return;
			}
			changeUserToEmail(context,device,token, username, listener);
			break;

		// Normal and any other account types cannot be changed through this method and are
		// rejected without a request.
		default:
			listener.didChangeUserInfo(parameterError.code, ERROR_INVALID_ACCOUNTTYPE);
			return;
		}
	}

	/**
	 * PUTs {"phone":..,"code":..} with the token header. It does no validation of its own, so
	 * direct callers must supply what changeUserInfo would check: a valid number, a non-empty code
	 * and a non-empty token.
	 */
	public void changeUserToPhone(Context context, Device device, String token,
			String phone, String code,
			final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("phone", phone);
			postData.put("code", code);

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),
					new BasicHeader(GIZ_TOKEN, token)};

			mHttpClient.put(
					context,
					URL_USER,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							listener.didChangeUserInfo( success.code, success.msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ErrInfo err = getResponseError(errorResponse);
							listener.didChangeUserInfo( err.code, err.msg);
						}

					});

		} catch (JSONException e) {
			listener.didChangeUserInfo( jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didChangeUserInfo( unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Turns the anonymous account identified by token into a username/password account through a
	 * PUT to the user endpoint. Outcomes go to didTransAnonymousUser.
	 */
	public void transAnonymousUserToNormalUser(Context context, Device device,
			String token, String username, String password,
			final GizDataAccessLoginListener listener) {

		if(RegexUtils.isEmpty(token)){
			listener.didTransAnonymousUser(tokenError.code, tokenError.msg);
			return;
		}
		
		// A username that passes the cellphone check is rejected with userNameError. Phone-number
		// accounts go through transAnonymousUserToPhoneUser instead.
		if (RegexUtils.isEmpty(username)||RegexUtils.checkCellphone(username)) {
			listener.didTransAnonymousUser( userNameError.code, userNameError.msg);
			return;
		}

		// No separate empty check is made here; whether an empty or null password fails depends on
		// RegexUtils.checkPassword.
		if (!RegexUtils.checkPassword(password)) {
			listener.didTransAnonymousUser( parameterError.code, ERROR_INVALID_PASSWORD);
			return;
		}

		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("username", username);
			postData.put("password", password);

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),
					new BasicHeader(GIZ_TOKEN, token)};

			mHttpClient.put(
					context,
					URL_USER,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							listener.didTransAnonymousUser( success.code, success.msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ErrInfo err = getResponseError(errorResponse);
							listener.didTransAnonymousUser( err.code, err.msg);
						}

					});

		} catch (JSONException e) {
			listener.didTransAnonymousUser(  jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didTransAnonymousUser( unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Turns the anonymous account into a phone account, sending phone, password and the
	 * verification code in one PUT with the token header.
	 */
	public void transAnonymousUserToPhoneUser(Context context, Device device,
			String token, String phone, String code, String password,
			final GizDataAccessLoginListener listener) {
		if(RegexUtils.isEmpty(token)){
			listener.didTransAnonymousUser( tokenError.code, tokenError.msg);
			return;
		}
		
		// The checks run in order token, code, phone, password. A missing code is reported with
		// parameterError's code and the verify-code message, not with verifycodeError.
		if (RegexUtils.isEmpty(code)) {
			listener.didTransAnonymousUser( parameterError.code, ERROR_INVALID_VERIFYCODE);
			return;
		}
		
		// A bad phone number here reports phoneError, whose code is the phone-unavailable code,
		// unlike registerUser which reports parameterError for the same input.
		if (RegexUtils.isEmpty(phone)||!RegexUtils.checkCellphone(phone)) {
			listener.didTransAnonymousUser( phoneError.code, phoneError.msg);
			return;
		}

		if (!RegexUtils.checkPassword(password)) {
			listener.didTransAnonymousUser( parameterError.code, ERROR_INVALID_PASSWORD);
			return;
		}


		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("phone", phone);
			postData.put("password", password);
			postData.put("code", code);

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),
					new BasicHeader(GIZ_TOKEN, token)};

			mHttpClient.put(
					context,
					URL_USER,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							listener.didTransAnonymousUser(success.code, success.msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ErrInfo err = getResponseError(errorResponse);
							listener.didTransAnonymousUser(err.code, err.msg);
						}

					});

		} catch (JSONException e) {
			listener.didTransAnonymousUser(jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didTransAnonymousUser(unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * PUTs {"email":..} with the token header and reports through didChangeUserInfo. It does no
	 * validation of its own; changeUserInfo checks the format and token first.
	 */
	public void changeUserToEmail(Context context, Device device, String token,
			String email, final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("email", email);

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),
					new BasicHeader(GIZ_TOKEN, token)};

			mHttpClient.put(
					context,
					URL_USER,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							listener.didChangeUserInfo(success.code, success.msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ErrInfo err = getResponseError(errorResponse);
							listener.didChangeUserInfo( err.code, err.msg);
						}

					});

		} catch (JSONException e) {
			listener.didChangeUserInfo( jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didChangeUserInfo( unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Posts username and password to the login endpoint, not the user endpoint. No local
	 * validation is done. A reply with uid and token yields a successful didLogin.
	 */
	public void login(Context context, Device device, String userName,
			String password, final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("username", userName);
			postData.put("password", password);

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),};

			mHttpClient.post(
					context,
					URL_LOGIN,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response == null) {
								listener.didLogin("", "",unknowError.code, unknowError.msg);
								return;
							}

							try {
								String uid = response.getString("uid");
								String token = response.getString("token");
								listener.didLogin(uid, token, success.code, success.msg);
							} catch (JSONException e) {
								listener.didLogin("", "",jsonError.code, jsonError.msg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ErrInfo err = getResponseError(errorResponse);
							listener.didLogin("", "",err.code, err.msg);
						}

					});

		} catch (JSONException e) {
			listener.didLogin("", "",jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didLogin("", "",unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Logs in through a third-party account by posting {"authData":{"src":..,"uid":..,"token":..}}
	 * to the user endpoint. For example, QQ with uid "u1" and token "t1" sends
	 * {"authData":{"src":"qq","uid":"u1","token":"t1"}}. The uid and token parameters are the
	 * third party's credentials, not this service's.
	 */
	public void loginWithThirdAccountType(Context context, Device device,
			GizDataAccessThirdAccountType thirdAccountType, String uid, String token,
			final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			JSONObject authData = new JSONObject();
			// The switch sits inside the try because authData.put declares JSONException. An
			// unhandled type returns before uid and token are checked; a null type throws
			// NullPointerException.
			switch (thirdAccountType) {
			case kGizDataAccessThirdAccountTypeSINA:
				authData.put("src", "sina");
				break;
			case kGizDataAccessThirdAccountTypeQQ:
				authData.put("src", "qq");
				break;
			case kGizDataAccessThirdAccountTypeBAIDU:
				authData.put("src", "baidu");
				break;

			default:
				listener.didLogin("", "",parameterError.code, ERROR_INVALID_THIRDACCOUNTTYPE);
				return;
			}
			
			
			if(RegexUtils.isEmpty(uid)){
				listener.didLogin("", "",parameterError.code, ERROR_INVALID_UID);
				return;
			}
			
			if(RegexUtils.isEmpty(token)){
				listener.didLogin("", "",parameterError.code, ERROR_INVALID_TOKEN);
				return;
			}
			
			// authData is nested as an object under postData, so the server receives a JSON object
			// there, not a string.
			authData.put("uid", uid);
			authData.put("token", token);
			postData.put("authData", authData);

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),};

			mHttpClient.post(
					context,
					URL_USER,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response == null) {
								listener.didLogin("",  "",unknowError.code, unknowError.msg);
								return;
							}

							try {
								// These locals shadow the parameters. The listener gets the
								// service's own uid and token from the reply, not the third-party
								// values that were sent.
								String uid = response.getString("uid");
								String token = response.getString("token");
								listener.didLogin(uid, token,success.code, success.msg);
							} catch (JSONException e) {
								listener.didLogin("", "",jsonError.code, jsonError.msg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ErrInfo err = getResponseError(errorResponse);
							listener.didLogin("", "",err.code, err.msg);
						}

					});

		} catch (JSONException e) {
			listener.didLogin("", "",jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didLogin("", "",unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Dispatches a password reset for a phone or email account. Every outcome, including
	 * validation failures, goes to didChangeUserPassword, so that callback serves both
	 * changeUserPassword and this reset.
	 */
	public void resetPassword(Context context, Device device, String username,
			String code, String newPassword, GizDataAccessAccountType accountType,
			final GizDataAccessLoginListener listener) {
		
		switch (accountType) {
		case kGizDataAccessAccountTypePhone:
			if (!RegexUtils.checkCellphone(username)) {
				listener.didChangeUserPassword(parameterError.code, ERROR_INVALID_PHONENUMBER);
				return;
			}
			
			if (RegexUtils.isEmpty(code)) {
				listener.didChangeUserPassword( verifycodeError.code, verifycodeError.msg);
				return;
			}
			
			if (RegexUtils.isEmpty(newPassword) || !RegexUtils.checkPassword(newPassword)) {
				listener.didChangeUserPassword( parameterError.code, ERROR_INVALID_PASSWORD);
				return;
			}
			resetPasswordByPhoneAndCode(context,device,username,code,newPassword,listener);
			break;
			
		// The email branch checks only the address. newPassword and code are not used, and the
		// request carries just the email.
		case kGizDataAccessAccountTypeEmail:
			if (!RegexUtils.checkEmail(username)) {
				listener.didChangeUserPassword(parameterError.code, ERROR_INVALID_EMAIL);
				return;
			}
			
			resetPasswordByEmail(context,device,username,listener);
			
			break;
		default:
			listener.didChangeUserPassword(parameterError.code, ERROR_INVALID_ACCOUNTTYPE);
			return;
		}

	}
	
	/**
	 * Posts phone, code and new_pwd to the reset endpoint. Like requestSendVerifyCode, every
	 * success body shape and a 201 status seen in a failure callback count as success.
	 */
	private void resetPasswordByPhoneAndCode(Context context, Device device,
			String phone, String code, String newPassword,
			final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("phone", phone);
			postData.put("code", code);
			postData.put("new_pwd", newPassword);

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),};

			mHttpClient.post(
					context,
					URL_RESET_PWD,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							listener.didChangeUserPassword(success.code, success.msg);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							listener.didChangeUserPassword( success.code, success.msg);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							listener.didChangeUserPassword( success.code, success.msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							// The string failure variant has no error object to read, so any
							// status other than 201 becomes unknowError.
							if (statusCode == 201) {
								listener.didChangeUserPassword(  success.code, success.msg);
							} else {
								listener.didChangeUserPassword( unknowError.code, unknowError.msg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (statusCode == 201) {
								listener.didChangeUserPassword( success.code, success.msg);
							} else {
								ErrInfo err = getResponseError(errorResponse);
								listener.didChangeUserPassword( err.code, err.msg);
							}
						}

					});

		} catch (JSONException e) {
			listener.didChangeUserPassword(  jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didChangeUserPassword( unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}
	
	/**
	 * Posts only {"email":..} to the reset endpoint. Its success and 201 handling mirrors
	 * resetPasswordByPhoneAndCode.
	 */
	private void resetPasswordByEmail(Context context, Device device,
			String email, final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("email", email);

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),};

			mHttpClient.post(
					context,
					URL_RESET_PWD,
					headers,
					entity,
					CONTENT_JSON_TYPE,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							listener.didChangeUserPassword(success.code, success.msg);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							listener.didChangeUserPassword( success.code, success.msg);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							listener.didChangeUserPassword( success.code, success.msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							if (statusCode == 201) {
								listener.didChangeUserPassword(  success.code, success.msg);
							} else {
								listener.didChangeUserPassword( unknowError.code, unknowError.msg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (statusCode == 201) {
								listener.didChangeUserPassword( success.code, success.msg);
							} else {
								ErrInfo err = getResponseError(errorResponse);
								listener.didChangeUserPassword( err.code, err.msg);
							}
						}

					});

		} catch (JSONException e) {
			listener.didChangeUserPassword(  jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didChangeUserPassword( unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Uploads records for one device, identified by productKey and deviceSN, to the data endpoint
	 * with the token header. Each outcome calls didSaveData with the caller's source object, so
	 * the listener can match the reply to the call.
	 */
	public void saveData(Context context, Device device,
			final GizDataAccessSource source, String token, String productKey,
			String deviceSN, List<String> datas,
			final GizDataAccessSourceListener listener) {
		JSONObject postData = new JSONObject();
		StringEntity entity;
		try {
			postData.put("product_key", productKey);
			postData.put("device_sn", deviceSN);
			JSONArray dataArray = new JSONArray();
			// A null datas list throws NullPointerException at size() before any listener call.
			for (int i = 0;i < datas.size(); i++){
				// Each entry must be the text of a JSON object. One malformed entry throws
				// JSONException, aborting the whole upload before sending, and the listener gets
				// jsonError.
				JSONObject data = new JSONObject(datas.get(i));
				dataArray.put(data);
			}
			postData.put("data", dataArray);
			// The body ends up as
			// {"product_key":..,"device_sn":..,"data":[{..},..],"phone_id":..}. With a null device
			// the phone id comes from Constans.
			postData.put("phone_id", getPhoneID(device));

			entity = new StringEntity(postData.toString(), "UTF-8");
			Header[] headers = {
					new BasicHeader(GIZ_APPID, getAppID(device)),
					new BasicHeader(GIZ_TOKEN, token)};

			mHttpClient.post(context, URL_BT, headers, entity,
					CONTENT_JSON_TYPE, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							listener.didSaveData(source, success.code, success.msg);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							listener.didSaveData(source, success.code, success.msg);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							listener.didSaveData(source, success.code, success.msg);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							if (statusCode == 201) {
								listener.didSaveData(source, success.code, success.msg);
							} else {
								listener.didSaveData(source, unknowError.code, unknowError.msg);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (statusCode == 201) {
								listener.didSaveData( source, success.code, success.msg);
							} else {
								ErrInfo err = getResponseError(errorResponse);
								listener.didSaveData( source, err.code, err.msg);
							}
						}
					});

		} catch (JSONException e) {
			listener.didSaveData(source, jsonError.code, jsonError.msg);
		} catch (UnsupportedEncodingException e) {
			listener.didSaveData(source, unknowError.code, ERROR_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Fetches stored records for one device with a GET whose filters travel as query parameters.
	 * The records come back through didLoadData as the reply's "data" array, or as null on any
	 * failure.
	 */
	public void loadData(Context context, Device device,
			final GizDataAccessSource source, String token, String productKey,
			String deviceSN, long startTime, long endTime, int limit, int skip,
			final GizDataAccessSourceListener listener) {

		// start_ts, end_ts, limit and skip are passed through unchecked. Their units and the
		// paging meaning are left to the server, for example limit 20 with skip 40 for the third
		// page of twenty.
		RequestParams params = new RequestParams();
		params.put("product_key", productKey);
		params.put("device_sn", deviceSN);
		params.put("start_ts", startTime);
		params.put("end_ts", endTime);
		params.put("limit", limit);
		params.put("skip", skip);
		
		Header[] headers = {contentTypeHeader, new BasicHeader(GIZ_APPID, getAppID(device)),
				new BasicHeader(GIZ_TOKEN, token) };
		
		// Only the object success variant is overridden here. The reply must be a JSON object that
		// wraps the records.
		mHttpClient.get(context, URL_BT, headers, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response == null) {
							listener.didLoadData(source, null,unknowError.code, unknowError.msg);
			
							return;
						}

						try {
							// getJSONArray throws JSONException when "data" is missing or is not
							// an array; the catch then reports jsonError with null data.
							JSONArray array = response.getJSONArray("data");
							listener.didLoadData(source, array, success.code, success.msg);
						} catch (JSONException e) {
							listener.didLoadData(source, null,  jsonError.code, jsonError.msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ErrInfo err = getResponseError(errorResponse);
						listener.didLoadData(source, null, err.code, err.msg);
					}

				});
	}

	/********************* error define begin ***********************/
	private static final ErrInfo success = new ErrInfo(
			GizDataAccessErrorCode.kGizDataAccessErrorNone, "success");
	
	/**
	 * This instance and those below are shared by every call. Since ErrInfo's fields are mutable,
	 * changing one would alter every later report that uses it.
	 */
	private static final ErrInfo unknowError = new ErrInfo(
			GizDataAccessErrorCode.kGizDataAccessErrorOtherwise, "unknow error");
	
	private static final ErrInfo jsonError = new ErrInfo(
			GizDataAccessErrorCode.kGizDataAccessErrorInvalidParameters, "invalid json");
	
	/**
	 * parameterError and jsonError share the invalid-parameters code. Callers often pass one of
	 * the ERROR_INVALID_* strings in place of msg, so the message, not the code, tells these
	 * failures apart.
	 */
	private static final ErrInfo parameterError = new ErrInfo(
			GizDataAccessErrorCode.kGizDataAccessErrorInvalidParameters,"invalid parameters");
	
	/**
	 * Used when a required verification code is empty before a request is sent.
	 */
	private static final ErrInfo verifycodeError = new ErrInfo(
			GizDataAccessErrorCode.kGizDataAccessErrorCodeInvalid, "invalid verify code");
	
	/**
	 * Used when the token argument is empty, before any request that needs the token header.
	 */
	private static final ErrInfo tokenError = new ErrInfo(
			GizDataAccessErrorCode.kGizDataAccessErrorInvalidToken, "invalid token");
	
	private static final ErrInfo phoneError = new ErrInfo(
			GizDataAccessErrorCode.kGizDataAccessErrorPhoneUnavailable, "invalid phone number");
	
	private static final ErrInfo userNameError = new ErrInfo(
			GizDataAccessErrorCode.kGizDataAccessErrorUserNameUnavailable, "invalid username");
	/********************* error define end ***********************/

	private ErrInfo getResponseError(JSONObject errorResponse) {
		// A null body, as happens when the failure carries no JSON object, maps to unknowError.
		if (errorResponse == null) {
			return unknowError;
		}

		Log.d(TAG, "onFailure json=" + errorResponse.toString());

		try {
			// The server's error object must carry an integer error_code and a string
			// error_message. If either is missing or has the wrong type, getInt or getString
			// throws and the result is unknowError.
			int code_num = errorResponse.getInt("error_code");
			// The conversion from the server's numeric code to the enum is delegated to
			// GizDataAccessErrorCode.valueOf, so the listener receives whatever that mapping
			// yields for the number.
			GizDataAccessErrorCode code = GizDataAccessErrorCode.valueOf(code_num);
			String msg = errorResponse.getString("error_message");
			return new ErrInfo(code, msg);
		} catch (JSONException e) {
			return unknowError;
		}
	}

	/**
	 * Pairs a result code with a message for listener calls. It holds no other state and is built
	 * either from shared constants or per failure in getResponseError.
	 */
	static class ErrInfo {
		GizDataAccessErrorCode code;
		String msg;

		ErrInfo() {
			code = GizDataAccessErrorCode.kGizDataAccessErrorNone;
			msg = "";
		}

		/**
		 * Stores both values as given; neither is copied nor checked for null.
		 */
		ErrInfo(GizDataAccessErrorCode code, String msg) {
			this.code = code;
			this.msg = msg;
		}
		
		/**
		 * Converts a raw numeric code through GizDataAccessErrorCode.valueOf, the same conversion
		 * getResponseError applies to server codes.
		 */
		ErrInfo(int code, String msg) {
			this.code = GizDataAccessErrorCode.valueOf(code);
			this.msg = msg;
		}
	}
}
