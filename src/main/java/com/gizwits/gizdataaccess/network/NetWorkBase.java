/*
 * Wraps one shared AsyncHttpClient for three calls to the API domain: anonymous login by phone id,
 * saving one device data record, and loading records over a time window. Each call builds a JSON
 * body or query parameters, sends it asynchronously, and turns the reply into a single listener
 * callback carrying an error code and message. The application id header is captured when the
 * singleton is first built, so Constans.APPID must be set before the first getInstance call. Save
 * and load add the user token as a header on the shared client.
 */
package com.gizwits.gizdataaccess.network;

import android.content.Context;

import com.gizwits.gizdataaccess.GizDataAccessSource;
import com.gizwits.gizdataaccess.constant.Constans;
import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;
import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;
import com.gizwits.gizdataaccess.listener.GizDataAccessSourceListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkBase {
	/**
	 * Created lazily by the synchronized getInstance, so the process holds one instance.
	 */
	private static NetWorkBase instance = null;
	/**
	 * Shared by every request, so headers added to it apply to all later calls.
	 */
	private AsyncHttpClient asyncHttpClient = null;
	
	public static synchronized NetWorkBase getInstance() {
		if (instance == null) {
			instance = new NetWorkBase();
		}
		return instance;
	}
	
	/**
	 * The JSON Content-Type and the application id are fixed here, so a later change to
	 * Constans.APPID does not reach this client.
	 */
	private NetWorkBase() {
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.addHeader("Content-Type", "application/json");
		asyncHttpClient.addHeader("X-Gizwits-Application-Id", Constans.APPID);
	}
	
	/**
	 * Posts {"phone_id": ...} to /app/users. On success the listener receives uid and token; on
	 * failure it receives empty strings plus an error code and message.
	 */
	public void loginAnonymous(Context context,final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		try {
			postData.put("phone_id", Constans.PHONE_ID);
			System.out.println("postData=" + postData);
			StringEntity entity = new StringEntity(postData.toString(),"UTF-8");
			System.out.println("entity=" + entity.toString());
			String uri = Constans.API_DOMIN_NAME + "/app/users";
			System.out.println("uri=" + uri);
			
			asyncHttpClient.post(context, uri, entity, null, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// A null body produces no callback. A body missing uid or token throws
					// JSONException, which is caught, and the listener is not called.
					if (null != response) {
						try {

							listener.didLogin(response.getString("uid"),response.getString("token"),GizDataAccessErrorCode.kGizDataAccessErrorNone,"success");
							
						} catch (JSONException e) {
							
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// An error body has its error_code mapped through
					// GizDataAccessErrorCode.valueOf and its error_message passed on. With no
					// body, the generic Otherwise code is reported.
					if (null != errorResponse) {
						System.out.println("onFailure=" + errorResponse.toString());
						try {
							listener.didLogin("", "",GizDataAccessErrorCode.valueOf(errorResponse.getInt("error_code")),errorResponse.getString("error_message"));
						} catch (JSONException e) {

						}
					}else {
						listener.didLogin("", "",GizDataAccessErrorCode.kGizDataAccessErrorOtherwise,"unknow error");
					}
					
				}
			});
		} catch (JSONException e) {

		}catch (UnsupportedEncodingException e) {

		}
	}
	
	/**
	 * Posts one record with product_key, device_sn, attrs, ts and phone_id to /bt/data. Every
	 * outcome wraps the same listener in a new GizDataAccessSource and passes it to didSaveData.
	 */
	public void saveData(Context context, String token, String productKey, String deviceSN, long ts, String attrs, final GizDataAccessSourceListener listener) {
		// The token goes onto the shared client, so it also accompanies later requests from this
		// instance.
		asyncHttpClient.addHeader("X-Gizwits-User-token", token);
		JSONObject postData = new JSONObject();
		try {
			postData.put("product_key", productKey);
			postData.put("device_sn", deviceSN);
			
			// attrs must parse as a JSON object. For example, "{\"temp\":21}" is nested as an
			// object, while malformed text is sent as an empty string.
			try {
				JSONObject attrsData = new JSONObject(attrs);
				postData.put("attrs", attrsData);
			} catch (JSONException e2) {
				postData.put("attrs", "");
			}

			postData.put("ts", ts);
			postData.put("phone_id", Constans.PHONE_ID);
			System.out.println("postData=" + postData);
			StringEntity entity = new StringEntity(postData.toString(),"UTF-8");

			String uri = Constans.API_DOMIN_NAME + "/bt/data";

			asyncHttpClient.post(context, uri, entity, null, new JsonHttpResponseHandler(){
				// Each success overload reports the same result, whatever shape the body was
				// parsed into.
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					listener.didSaveData(new GizDataAccessSource(listener), GizDataAccessErrorCode.kGizDataAccessErrorNone, "success");
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					super.onSuccess(statusCode, headers, response);
					listener.didSaveData(new GizDataAccessSource(listener), GizDataAccessErrorCode.kGizDataAccessErrorNone, "success");
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					listener.didSaveData(new GizDataAccessSource(listener), GizDataAccessErrorCode.kGizDataAccessErrorNone, "success");
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					
					// The status code alone decides the outcome: 201 is reported as success and
					// any other code as the generic Otherwise error.
					switch (statusCode) {
					case 201:
						listener.didSaveData(new GizDataAccessSource(listener), GizDataAccessErrorCode.kGizDataAccessErrorNone, "success");
						break;

					default:
						listener.didSaveData(new GizDataAccessSource(listener), GizDataAccessErrorCode.kGizDataAccessErrorOtherwise, "unknow error");
						break;
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					
					// 201 again counts as success. Other codes use error_code and error_message
					// from the body when it is present, or the generic error when the body is
					// null.
					switch (statusCode) {
					case 201:
						listener.didSaveData(new GizDataAccessSource(listener), GizDataAccessErrorCode.kGizDataAccessErrorNone, "success");
						break;

					default:
						if (null == errorResponse) {
							listener.didSaveData(new GizDataAccessSource(listener), GizDataAccessErrorCode.kGizDataAccessErrorOtherwise, "unknow error");
							break;
						}
						try {
							// An error body lacking either field throws JSONException, which is
							// caught, and the listener is not called.
							listener.didSaveData(new GizDataAccessSource(listener), GizDataAccessErrorCode.valueOf(errorResponse.getInt("error_code")), errorResponse.getString("error_message"));
						} catch (JSONException e) {
						}
						break;
					}
				}
			});
		} catch (JSONException e) {

		}catch (UnsupportedEncodingException e) {

		}
	}
	
	/**
	 * Sends a GET to /bt/data whose query carries product key, device serial number, start_ts and
	 * end_ts bounds, and limit and skip for paging. The token header is set on the shared client
	 * first.
	 */
	public void loadData(Context context, String token, String productKey, String deviceSN, long startTime, long endTime, int limit, int skip, final GizDataAccessSourceListener listener) {
		asyncHttpClient.addHeader("X-Gizwits-User-token", token);
		RequestParams params = new RequestParams();
		params.put("product_key", productKey);
		params.put("device_sn", deviceSN);
		params.put("start_ts", startTime);
		params.put("end_ts", endTime);
		params.put("limit", limit);
		params.put("skip", skip);

		String url = Constans.API_DOMIN_NAME + "/bt/data";

		asyncHttpClient.get(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (null != response) {
					try {
						// Records come from the reply's "data" array. A reply without that array
						// throws, and no callback fires.
						JSONArray array = response.getJSONArray("data");
						
						listener.didLoadData(new GizDataAccessSource(listener), array, GizDataAccessErrorCode.kGizDataAccessErrorNone, "success");
					} catch (JSONException e) {
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				// Failure callbacks pass null for the record array, so listeners must check the
				// error code before using it.
				if (null != errorResponse) {
					try {
						listener.didLoadData(new GizDataAccessSource(listener), null, GizDataAccessErrorCode.valueOf(errorResponse.getInt("error_code")), errorResponse.getString("error_message"));
					} catch (JSONException e) {
					}
				}else {
					listener.didLoadData(new GizDataAccessSource(listener), null, GizDataAccessErrorCode.kGizDataAccessErrorOtherwise, "unknow error");
				}
			}
		});
	}
}
