/*
 * Attaches AuthFailActivity's retry button from a view tree by id and detaches it again on unbind.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class AuthFailActivity_ViewBinding implements Unbinder {
  private AuthFailActivity target;

  @UiThread
  public AuthFailActivity_ViewBinding(AuthFailActivity target, View source) {
    this.target = target;

    // The lookup fails at construction if R.id.btn_try is missing or is not a TextView.
    target.btn_try = Utils.findRequiredViewAsType(source, R.id.btn_try, "field 'btn_try'", TextView.class);
  }

  @Override
  public void unbind() {
    AuthFailActivity target = this.target;
    // The target is nulled before the field is cleared, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_try = null;
  }
}
