/*
 * Hides or shows the soft keyboard for an EditText through the InputMethodManager system service.
 */
package com.pribedex.superline.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘帮助类
 *
 */
public class KeyboardUtils {

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(Activity mActivity,
			EditText mEditText) {
		((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * 显示键盘
	 */
	public static void showKeyboard(Activity activity, EditText editText) {
		// requestFocus does nothing for a view that cannot take focus, so focusability is set
		// first.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is a request the system may decline.
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
