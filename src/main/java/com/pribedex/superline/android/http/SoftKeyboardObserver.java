/*
 * Detects the soft keyboard showing and hiding for one activity by watching the height of its
 * decor view's visible display frame on every global layout pass. The first pass only records that
 * height in lastHeight. Later passes compare against it and report changes of more than 200 pixels
 * to the listener that attach sets.
 */
package com.pribedex.superline.android.http;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardObserver {
	private View decorView;
	int lastHeight;

	public SoftKeyboardObserver(Activity activity) {
		decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int height = rect.height();
				// For example, a lastHeight of 1800 and a new height of 1000 reports
				// onKeyboardShown(800).
				if (lastHeight != 0) {
					if (lastHeight == height) {
						return;
					}
					// a shrink of more than 200px means the keyboard appeared, a growth of more than 200px means it went away
					if (lastHeight - height > 200) {
						if (listener != null) {
							listener.onKeyboardShown(lastHeight - height);
						}
					} else {
						// A change of 200 pixels or less in either direction returns without
						// updating lastHeight, so small drifts are always measured against the
						// last reported height.
						if (height - lastHeight <= 200) {
							return;
						}
						if (listener != null) {
							listener.onKeyboardHidden(height - lastHeight);
						}
					}
				}
				lastHeight = height;
			}
		});
	}

	/**
	 * The observer stays alive through the layout listener it registered. The listener is set only
	 * after registration, so the null checks cover a layout pass that comes first.
	 */
	public static void attach(Activity activity, KeyboardListener listener) {
		new SoftKeyboardObserver(activity).setListener(listener);
	}

	private KeyboardListener listener;
	private void setListener(KeyboardListener listener) {
		this.listener = listener;
	}

	public interface KeyboardListener {
		void onKeyboardHidden(int heightDiff);

		void onKeyboardShown(int heightDiff);
	}
}
