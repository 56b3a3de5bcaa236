/*
 * Connects a RegPhoneActivity to the views under a given root view. The constructor looks up four
 * views by id and stores each one, cast to its expected type, in the activity's fields. The lookup
 * fails instead of leaving a field null when a view is missing or has another type. unbind sets
 * those fields back to null.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class RegPhoneActivity_ViewBinding implements Unbinder {
  private RegPhoneActivity target;

  @UiThread
  public RegPhoneActivity_ViewBinding(RegPhoneActivity target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.ed_phone = Utils.findRequiredViewAsType(source, R.id.ed_phone, "field 'ed_phone'", EditText.class);
    target.tv_agreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tv_agreement'", TextView.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegPhoneActivity target = this.target;
    // A second unbind call throws, because the first call cleared the target reference. The local
    // copy lets the fields still be cleared after that reference is dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.ed_phone = null;
    target.tv_agreement = null;
    target.btn_next = null;
  }
}
