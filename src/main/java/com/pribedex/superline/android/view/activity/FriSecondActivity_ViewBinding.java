/*
 * Looks up FriSecondActivity's list view by id and assigns it to its field, then nulls it on
 * unbind. A missing or wrongly typed view makes the constructor throw.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class FriSecondActivity_ViewBinding implements Unbinder {
  private FriSecondActivity target;

  @UiThread
  public FriSecondActivity_ViewBinding(FriSecondActivity target, View source) {
    this.target = target;

    target.recyclerView_second = Utils.findRequiredViewAsType(source, R.id.recyclerView_second, "field 'recyclerView_second'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FriSecondActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so unbinding twice throws IllegalStateException at the check above.
    this.target = null;

    target.recyclerView_second = null;
  }
}
