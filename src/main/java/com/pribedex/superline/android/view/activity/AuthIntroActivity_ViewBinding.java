/*
 * Binds AuthIntroActivity's next and later buttons from a view tree by id and clears them on
 * unbind. Either lookup fails at construction if its id is missing or the view is not a TextView,
 * so the layout must hold both ids.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class AuthIntroActivity_ViewBinding implements Unbinder {
  private AuthIntroActivity target;

  @UiThread
  public AuthIntroActivity_ViewBinding(AuthIntroActivity target, View source) {
    this.target = target;

    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", TextView.class);
    target.btn_later = Utils.findRequiredViewAsType(source, R.id.btn_later, "field 'btn_later'", TextView.class);
  }

  @Override
  public void unbind() {
    AuthIntroActivity target = this.target;
    // The target is nulled before the fields are cleared, so a repeated unbind hits this check and
    // throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_next = null;
    target.btn_later = null;
  }
}
