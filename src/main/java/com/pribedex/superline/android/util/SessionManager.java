/*
 * Stores and clears the logged-in user's data in PreferenceStore under fixed string keys, and
 * reads back the login and verification flags. saveUserInfo writes the keys that clearUserData
 * removes, plus or minus seenRequestId, which only clearUserData touches. clearUserData also logs
 * out of the NIM instant-messaging service first.
 */
package com.pribedex.superline.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMSDK;
import com.pribedex.superline.android.model.UserInfo;
import com.pribedex.superline.android.view.activity.AuthIntroActivity;
import com.pribedex.superline.android.view.activity.AuthSuccActivity;
import com.pribedex.superline.android.view.activity.RegPhoneActivity;

public class SessionManager {
	public static void logoutIm() {
		// 退出当前登陆账号
		NIMSDK.getAuthService().logout();
	}

	public static void goToRegPhone(Activity activity) {
		Intent intent = new Intent(activity, RegPhoneActivity.class);
		// The login screen replaces every screen of the task, so expiry leaves only one of it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	public static void clearUserData(Context ctx) {
		logoutIm();
		PreferenceStore.remove(ctx, "session");
		PreferenceStore.remove(ctx, "userid");
		PreferenceStore.remove(ctx, "yunxinAccid");
		PreferenceStore.remove(ctx, "yunxinToken");
		PreferenceStore.remove(ctx, "portrait");
		PreferenceStore.remove(ctx, "idVerified");
		PreferenceStore.remove(ctx, "headVerified");
		PreferenceStore.remove(ctx, "seenRequestId");
	}

	/**
	 * A null info writes nothing, and existing values stay as they were.
	 */
	public static void saveUserInfo(Context ctx, UserInfo info) {
		if (info != null) {
			PreferenceStore.putString(ctx, "session", info.getSessionId());
			PreferenceStore.putInt(ctx, "userid", info.getId());

			PreferenceStore.putString(ctx, "yunxinAccid", info.getYunxinId());
			PreferenceStore.putString(ctx, "yunxinToken", info.getYunxinToken());

			PreferenceStore.putString(ctx, "portrait", info.getPortrait());
			PreferenceStore.putInt(ctx, "idVerified", info.getIdVerified());
			PreferenceStore.putInt(ctx, "headVerified", info.getPortraitVerified());
		}
	}

	/**
	 * Only a stored value of 1 counts as verified. A missing key reads as 0. With showHint set, it
	 * also opens the verification intro screen.
	 */
	public static boolean checkIdVerified(Activity context, boolean showHint) {
		int idVerified = PreferenceStore.getInt(context, "idVerified", 0);
		if (idVerified == 1) {
			return true;
		}
		if (showHint) {
			AuthIntroActivity.start(context);
		}
		return false;
	}

	/**
	 * Works the same way as checkIdVerified, but on the "headVerified" key and with
	 * AuthSuccActivity as the hint screen.
	 */
	public static boolean checkHeadVerified(Activity context, boolean showHint) {
		int headVerified = PreferenceStore.getInt(context, "headVerified", 0);
		if (headVerified == 1) {
			return true;
		}
		if (showHint) {
			AuthSuccActivity.start(context);
		}
		return false;
	}

	/**
	 * Login state depends only on a non-empty "session" value. The other saved keys are not
	 * checked.
	 */
	public static boolean isLoggedIn(Context context) {
		String sessionId = PreferenceStore.getStringOrDefault(context, "session", "");
		return (!StringUtil.isEmpty(sessionId));
	}
}
