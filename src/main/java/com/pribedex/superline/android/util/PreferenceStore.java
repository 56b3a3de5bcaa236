/*
 * Reads and writes settings in one private SharedPreferences file named by prefsName, through
 * static helpers that take a Context, plus shortcuts that use the application instance for fixed
 * keys such as userid, session, yunxinAccid and portrait. Writes use commit, which stores
 * synchronously on the calling thread and returns whether the write succeeded.
 */
package com.pribedex.superline.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribedex.superline.android.MyApplication;

public class PreferenceStore {
	/**
	 * Public and not final: changing it makes every later call read and write a different file.
	 */
	public static String prefsName = "komi";

	public static int getUserId() {
		// 0 is returned when no userid has been stored.
		return getInt(MyApplication.getInstance(), "userid", 0);
	}

	public static String getString(Context context, String key) {
		// A missing key gives null here, while the fixed-key shortcuts default to an empty string.
		return getStringOrDefault(context, key, null);
	}

	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences.Editor editSharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editSharedPreferences.putInt(key, value);
		return editSharedPreferences.commit();
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences.Editor editSharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editSharedPreferences.putString(key, value);
		return editSharedPreferences.commit();
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editSharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editSharedPreferences.putBoolean(key, value);
		return editSharedPreferences.commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// SharedPreferences.getInt throws ClassCastException if the key holds a value of another
		// type.
		return sp.getInt(key, defValue);
	}

	public static String getSession() {
		return getStringOrDefault(MyApplication.getInstance(), "session", "");
	}

	public static String getStringOrDefault(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static void remove(Context context, String key) {
		SharedPreferences.Editor editSharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editSharedPreferences.remove(key);
		// The commit result is discarded, so callers cannot tell whether the removal was stored.
		editSharedPreferences.commit();
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getBoolean(key, def);
	}

	public static String getYunxinAccid(){
		return getStringOrDefault(MyApplication.getInstance(), "yunxinAccid", "");
	}

	public static String getPortrait() {
		return getStringOrDefault(MyApplication.getInstance(), "portrait", "");
	}
}
