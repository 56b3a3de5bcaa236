package com.pribedex.superline.android.util;

import com.pribedex.superline.android.MyApplication;

import java.util.regex.Pattern;

public class StringUtil {
	// A mainland mobile number: 11 digits starting with 1, no country code or separators.
	private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True for null, "" or whitespace only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isPhoneNumber(CharSequence number) {
		return number != null && PHONE_NUMBER.matcher(number).matches();
	}

	public static String getString(int resId) {
		return MyApplication.getInstance().getString(resId);
	}

	/**
	 * Null comes back as "".
	 */
	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}
}
