/*
 * Assigns BlackListActivity's RecyclerView field from the root view by id, and unbind nulls that
 * field and the target, so a second unbind throws IllegalStateException.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class BlackListActivity_ViewBinding implements Unbinder {
  private BlackListActivity target;

  @UiThread
  public BlackListActivity_ViewBinding(BlackListActivity target, View source) {
    this.target = target;

    target.recyclerView_black = Utils.findRequiredViewAsType(source, R.id.recyclerView_black, "field 'recyclerView_black'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BlackListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_black = null;
  }
}
