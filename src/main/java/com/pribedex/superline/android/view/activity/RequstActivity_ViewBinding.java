/*
 * Connects a RequstActivity to its list: the constructor finds R.id.recyclerView_request in the
 * given root and stores it as a RecyclerView, failing if it is absent or has another type. unbind
 * clears the field and the target, and a second unbind throws.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class RequstActivity_ViewBinding implements Unbinder {
  private RequstActivity target;

  @UiThread
  public RequstActivity_ViewBinding(RequstActivity target, View source) {
    this.target = target;

    target.recyclerView_request = Utils.findRequiredViewAsType(source, R.id.recyclerView_request, "field 'recyclerView_request'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RequstActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_request = null;
  }
}
