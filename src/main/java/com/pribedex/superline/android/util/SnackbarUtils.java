/*
 * Shows a short TSnackbar with a fixed look: at least 85dp tall, a dark background, and white 16sp
 * text centered in its container.
 */
package com.pribedex.superline.android.util;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;

/**
 * Snackbar统一显示的样式
 */

public class SnackbarUtils {
    public static void showSnackbar(View rootView, Object text) {
        Resources resource = MyApplication.getInstance().getResources();
        TSnackbar snackbar = null;
        // text must be an Integer string-resource id or a String; any other value, null included,
        // leaves snackbar null and getView throws NullPointerException.
        if (text instanceof Integer) {
            snackbar = TSnackbar.make(rootView, (int)text, TSnackbar.LENGTH_SHORT);
        } else if (text instanceof String) {
            snackbar = TSnackbar.make(rootView, text+"", TSnackbar.LENGTH_SHORT);
        }
        View snackbarView = snackbar.getView();
        snackbarView.setMinimumHeight(ScreenUtil.dpToPx(85));
        snackbarView.setBackgroundColor(resource.getColor(R.color.color_181818));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        // The cast requires the text view's layout params to be LinearLayout.LayoutParams,
        // otherwise a ClassCastException is thrown.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(resource.getColor(R.color.white));
        textView.setTextSize(16);
        snackbar.show();
    }
}
