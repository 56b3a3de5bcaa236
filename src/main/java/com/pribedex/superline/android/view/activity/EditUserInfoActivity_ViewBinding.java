/*
 * Butter Knife binding for EditUserInfoActivity. It looks up scrollView, img_usericon and ed_intro
 * by id in the source view with type-checked required lookups, which throw when a view is missing
 * or of the wrong type. unbind nulls those fields and drops the target, so the activity can no
 * longer be reached through this object.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.widget.MyScrollView;

public class EditUserInfoActivity_ViewBinding implements Unbinder {
  private EditUserInfoActivity target;

  @UiThread
  public EditUserInfoActivity_ViewBinding(EditUserInfoActivity target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", MyScrollView.class);
    target.img_usericon = Utils.findRequiredViewAsType(source, R.id.img_usericon, "field 'img_usericon'", ImageView.class);
    target.ed_intro = Utils.findRequiredViewAsType(source, R.id.ed_intro, "field 'ed_intro'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditUserInfoActivity target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.img_usericon = null;
    target.ed_intro = null;
  }
}
