/*
 * Starts the SDK once and exposes its version. The first startWithAppId call creates the shared
 * instance and stores the context, app id and phone id in static fields. The login and data-point
 * classes read those fields.
 */
package com.gizwits.gizdataaccess;

import android.content.Context;

/**
 * 配置参数
 *
 */
public class GizDataAccess {
	private static GizDataAccess shareInstance = null;
	protected static Context context = null;

	private GizDataAccess() {
	}

	public static GizDataAccess startWithAppId(Context c, String AppId) {
		// Later calls return the first instance and ignore their context and app id.
		if (shareInstance == null) {
			shareInstance = new GizDataAccess();
			GizDataAccess.context = c;
			Constans.APPID = AppId;
			Constans.PHONE_ID = PhoneIdUtils.getPhoneId(GizDataAccess.context);
		}
		return shareInstance;
	}

	/**
	 * 获取SDK版本
	 * 
	 * @return 版本 xxx.xxx.xxx.xxx
	 */
	public static String getVersion() {
		return Constans.VERSION;
	}

}
