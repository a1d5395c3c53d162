package com.gizwits.gizdataaccess;

import android.content.Context;
import android.provider.Settings;

class PhoneIdUtils {
	/**
	 * Reads the device's Android ID from secure settings through the context's content resolver.
	 */
	public static String getPhoneId(Context context) {
		return Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
