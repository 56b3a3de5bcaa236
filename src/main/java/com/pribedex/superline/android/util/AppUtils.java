package com.pribedex.superline.android.util;

import android.content.Context;

public class AppUtils {
	/**
	 * The versionName of this app's package, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}
}
