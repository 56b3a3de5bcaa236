// Stand-in for TopSnackbar (not served): a message bar at the top of the activity's content.
package com.androidadvance.topsnackbar;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar is a LinearLayout holding a TextView with id R.id.snackbar_text. show() adds it to the
 * top of the content FrameLayout (replacing a bar still shown there) and removes it after the
 * duration.
 */
public final class TSnackbar {
  public static final int LENGTH_SHORT = -1;

  private final ViewGroup parent;
  private final LinearLayout view;
  private final int duration;

  private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
    this.parent = parent;
    this.duration = duration;
    view = new LinearLayout(parent.getContext());
    view.setBackgroundColor(0xFF323232);
    view.setTag(TSnackbar.class);
    TextView textView = new TextView(parent.getContext());
    textView.setId(R.id.snackbar_text);
    textView.setTextColor(Color.WHITE);
    textView.setPadding(36, 42, 36, 42);
    textView.setText(text);
    view.addView(textView, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
  }

  public static TSnackbar make(View view, CharSequence text, int duration) {
    return new TSnackbar(findParent(view), text, duration);
  }

  public static TSnackbar make(View view, @StringRes int resId, int duration) {
    return make(view, view.getResources().getText(resId), duration);
  }

  /** The content FrameLayout above the view, else the outermost FrameLayout above it. */
  private static ViewGroup findParent(View view) {
    ViewGroup fallback = null;
    for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if (v instanceof FrameLayout) {
        if (v.getId() == android.R.id.content) return (ViewGroup) v;
        fallback = (ViewGroup) v;
      }
    }
    return fallback;
  }

  public View getView() {
    return view;
  }

  /** On the main thread it shows at once; from another thread it is posted there, as the library's manager does. */
  public void show() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      parent.post(this::show);
      return;
    }
    for (int i = parent.getChildCount() - 1; i >= 0; i--) {
      if (parent.getChildAt(i).getTag() == TSnackbar.class) parent.removeViewAt(i);
    }
    parent.addView(view, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP));
    view.postDelayed(new Runnable() {
      @Override
      public void run() {
        parent.removeView(view);
      }
    }, duration == LENGTH_SHORT ? 1500 : 2750);
  }
}
