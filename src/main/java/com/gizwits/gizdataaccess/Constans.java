/*
 * Static, mutable SDK settings; startWithAppId fills APPID and PHONE_ID on its first call.
 */
package com.gizwits.gizdataaccess;

class Constans {
	public static String APPID = "";

	public static String PHONE_ID = "";

	public static String API_DOMIN_NAME = "https://api.gizwits.com";

	public static String VERSION = "1.2.0.150427";

}
