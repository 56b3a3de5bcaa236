/*
 * Converts dp and sp units to pixels and reads screen and navigation bar sizes, all from the
 * application's display metrics. initWindow sets the window to draw behind the system bars.
 */
package com.pribedex.superline.android.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pribedex.superline.android.MyApplication;

public class ScreenUtil {
	public static int getScreenWidth() {
		Resources resources = MyApplication.getInstance().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int dpToPx(float dpValue) {
		final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel. For example, 12.3 dp at
		// density 2.0 gives 24.6 + 0.5 = 25.1, which becomes 25.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenHeight() {
		Resources resources = MyApplication.getInstance().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int spToPx(float spValue) {
		float scaledDensity = MyApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity also follows the user's font-size setting, so sp values grow with larger
		// system text.
		return (int) (spValue * scaledDensity + 0.5f);
	}

	public static int getNavigationBarHeight() {
		int navigationBarHeight = 0;
		Resources resources = MyApplication.getInstance().getResources();
		// Looks up the platform's own dimension resource. It returns 0 when the resource is not
		// found.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			navigationBarHeight = MyApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
		}
		AppLog.info("getStatusBarHeight:" + navigationBarHeight);
		return navigationBarHeight;
	}

	/**
	 * Lets the content draw behind a transparent status bar and a translucent navigation bar
	 * (API 19+), which is why screens pad by getNavigationBarHeight. Call it before setContentView.
	 */
	public static void initWindow(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21 the status bar can be fully transparent instead of tinted.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Lays the content out under the status bar, while LAYOUT_STABLE keeps the insets
			// steady when the bars change.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
