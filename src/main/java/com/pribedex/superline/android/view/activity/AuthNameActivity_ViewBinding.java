/*
 * Connects AuthNameActivity's scroll view, name field and next button to their views by id and
 * releases them on unbind. Each lookup fails at construction if its id is missing or the view has
 * another type, so the layout must supply a ScrollView, an EditText and an ImageView under these
 * ids.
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

public class AuthNameActivity_ViewBinding implements Unbinder {
  private AuthNameActivity target;

  @UiThread
  public AuthNameActivity_ViewBinding(AuthNameActivity target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.ed_name = Utils.findRequiredViewAsType(source, R.id.ed_name, "field 'ed_name'", EditText.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", ImageView.class);
  }

  @Override
  public void unbind() {
    AuthNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated unbind fail at the check above instead of nulling
    // the fields again.
    this.target = null;

    target.scrollView = null;
    target.ed_name = null;
    target.btn_next = null;
  }
}
