/*
 * Looks up FriContactActivity's list, side bar and button by id in the inflated layout and assigns
 * them to its fields, then clears them on unbind. findRequiredViewAsType throws if a view is
 * missing or has the wrong type.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.indextool.SideBar;

public class FriContactActivity_ViewBinding implements Unbinder {
  private FriContactActivity target;

  @UiThread
  public FriContactActivity_ViewBinding(FriContactActivity target, View source) {
    this.target = target;

    target.recyclerView_contact = Utils.findRequiredViewAsType(source, R.id.recyclerView_contact, "field 'recyclerView_contact'", RecyclerView.class);
    target.sideBar = Utils.findRequiredViewAsType(source, R.id.sideBar, "field 'sideBar'", SideBar.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", TextView.class);
  }

  @Override
  public void unbind() {
    FriContactActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind fails the null check above with
    // IllegalStateException.
    this.target = null;

    target.recyclerView_contact = null;
    target.sideBar = null;
    target.btn_next = null;
  }
}
