package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.widget.ViewPagerFixed;

/**
 * Binds the pager and indicator row by id. findRequiredViewAsType throws when a view is missing or
 * has a different type.
 */
public class ImagePreviewActivity_ViewBinding implements Unbinder {
  private ImagePreviewActivity target;

  @UiThread
  public ImagePreviewActivity_ViewBinding(ImagePreviewActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPagerFixed.class);
    target.view_indicator = Utils.findRequiredViewAsType(source, R.id.view_indicator, "field 'view_indicator'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ImagePreviewActivity target = this.target;
    // Bindings can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.view_indicator = null;
  }
}
