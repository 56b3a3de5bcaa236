/*
 * Assigns CropImgActivity's eight view fields from the root view by id, each cast to its widget
 * type, which includes the support ViewPager and the RecyclerView for the thumbnail strip. unbind
 * nulls every field and the target reference, and a second call throws IllegalStateException
 * because the target is already gone. The views must exist in the layout with these ids and types,
 * or the lookup fails while the binding is being built.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class CropImgActivity_ViewBinding implements Unbinder {
  private CropImgActivity target;

  /**
   * Marked for the main thread, where views may be read and assigned.
   */
  @UiThread
  public CropImgActivity_ViewBinding(CropImgActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error reported when the id is missing from the root
    // view.
    target.view_bottom = Utils.findRequiredViewAsType(source, R.id.view_bottom, "field 'view_bottom'", RelativeLayout.class);
    target.btn_left = Utils.findRequiredViewAsType(source, R.id.btn_left, "field 'btn_left'", ImageView.class);
    target.btn_sure = Utils.findRequiredViewAsType(source, R.id.btn_sure, "field 'btn_sure'", TextView.class);
    target.btn_reset = Utils.findRequiredViewAsType(source, R.id.btn_reset, "field 'btn_reset'", TextView.class);
    target.btn_radio_11 = Utils.findRequiredViewAsType(source, R.id.btn_radio_11, "field 'btn_radio_11'", ImageView.class);
    target.btn_radio_34 = Utils.findRequiredViewAsType(source, R.id.btn_radio_34, "field 'btn_radio_34'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.recyclerview_hor = Utils.findRequiredViewAsType(source, R.id.recyclerview_hor, "field 'recyclerview_hor'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CropImgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that a repeated unbind reaches the guard above
    // instead of nulling the fields twice.
    this.target = null;

    target.view_bottom = null;
    target.btn_left = null;
    target.btn_sure = null;
    target.btn_reset = null;
    target.btn_radio_11 = null;
    target.btn_radio_34 = null;
    target.viewPager = null;
    target.recyclerview_hor = null;
  }
}
