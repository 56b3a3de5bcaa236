/*
 * Binds AuthNumberActivity's scroll view, ID number field and next button from a view tree by id
 * and releases them on unbind. Construction fails if any of the three ids is missing or names a
 * view other than a ScrollView, EditText or ImageView respectively.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class AuthNumberActivity_ViewBinding implements Unbinder {
  private AuthNumberActivity target;

  @UiThread
  public AuthNumberActivity_ViewBinding(AuthNumberActivity target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.ed_number = Utils.findRequiredViewAsType(source, R.id.ed_number, "field 'ed_number'", EditText.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", ImageView.class);
  }

  @Override
  public void unbind() {
    AuthNumberActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled before the fields, so a second unbind throws IllegalStateException
    // rather than clearing fields that are already null.
    this.target = null;

    target.scrollView = null;
    target.ed_number = null;
    target.btn_next = null;
  }
}
