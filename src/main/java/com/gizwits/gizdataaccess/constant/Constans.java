/*
 * Holds mutable static settings shared across the process: application id, phone id, API base
 * address and a version string.
 */
package com.gizwits.gizdataaccess.constant;

public class Constans {
	public static String APPID = "";
	public static String PHONE_ID = "";
	public static String API_DOMIN_NAME = "https://api.gizwits.com";
	public static String VERSION = "1.0.0.150109";
}
