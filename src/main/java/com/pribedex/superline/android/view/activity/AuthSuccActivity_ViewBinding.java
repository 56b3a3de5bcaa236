/*
 * Binds AuthSuccActivity's album and retry buttons, the view_verifying view and the SVGAImageView
 * by id, and clears all four fields on unbind. Each lookup fails at construction if its id is
 * missing.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.opensource.svgaplayer.SVGAImageView;
import com.pribedex.superline.android.R;

public class AuthSuccActivity_ViewBinding implements Unbinder {
  private AuthSuccActivity target;

  @UiThread
  public AuthSuccActivity_ViewBinding(AuthSuccActivity target, View source) {
    this.target = target;

    target.btn_to_abum = Utils.findRequiredViewAsType(source, R.id.btn_to_abum, "field 'btn_to_abum'", ImageView.class);
    target.btn_try = Utils.findRequiredViewAsType(source, R.id.btn_try, "field 'btn_try'", TextView.class);
    // view_verifying is looked up as a plain View, so a view of any type under this id is
    // accepted; the other three lookups also fail on a wrong type.
    target.view_verifying = Utils.findRequiredView(source, R.id.view_verifying, "field 'view_verifying'");
    target.svgaImageView = Utils.findRequiredViewAsType(source, R.id.svgaImageView, "field 'svgaImageView'", SVGAImageView.class);
  }

  @Override
  public void unbind() {
    AuthSuccActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind throw here before it reaches the field
    // assignments.
    this.target = null;

    target.btn_to_abum = null;
    target.btn_try = null;
    target.view_verifying = null;
    target.svgaImageView = null;
  }
}
