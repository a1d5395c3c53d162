/*
 * Returns the device's ANDROID_ID, read from secure settings through the given Context's content
 * resolver.
 */
package com.gizwits.gizdataaccess.utils;

import android.content.Context;
import android.provider.Settings;

public class PhoneIdUtils {

	/**
	 * 获取android系统唯一标识
	 * android版本的唯一标识
	 */
	public static String getPhoneId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
