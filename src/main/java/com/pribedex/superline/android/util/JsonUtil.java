/*
 * Serializes any object to JSON through one shared Gson instance that the static block creates.
 */
package com.pribedex.superline.android.util;

import android.annotation.SuppressLint;

import com.google.gson.Gson;

@SuppressLint("SimpleDateFormat")
public class JsonUtil {
	private static Gson gson;

	static {
		if (gson == null)
			gson = new Gson();
	}

	public static String toJson(Object object) {
		return (gson != null) ? gson.toJson(object) : null;
	}
}
