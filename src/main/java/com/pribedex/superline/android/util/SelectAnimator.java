/*
 * Toggles a view's selected state and plays an animation only when selecting.
 */
package com.pribedex.superline.android.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

public class SelectAnimator {
	public static void toggleSelect(View view) {
		// Deselecting happens instantly, with no animation.
		if (view.isSelected()) {
			view.setSelected(false);
			return;
		}
		//scale动画
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1f);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1f);
		ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);

		oa.setDuration(600);
		oa.setInterpolator(new AnticipateOvershootInterpolator());
		oa.start();
		view.setSelected(true);
	}
}
