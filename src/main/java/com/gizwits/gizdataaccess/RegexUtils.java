package com.gizwits.gizdataaccess;

/**
 * Input checks made before a request is sent.
 */
class RegexUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 6 to 16 characters, none of them whitespace.
	 */
	public static boolean checkPassword(String password) {
		return password != null && password.matches("\\S{6,16}");
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean checkCellphone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * A local part, one "@" and a domain that holds a dot, with no whitespace.
	 */
	public static boolean checkEmail(String email) {
		return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}
}
