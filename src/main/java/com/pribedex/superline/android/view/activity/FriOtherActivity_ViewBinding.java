/*
 * Looks up FriOtherActivity's list view by id and assigns it to its field, then nulls it on
 * unbind. A missing or wrongly typed view makes the constructor throw.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class FriOtherActivity_ViewBinding implements Unbinder {
  private FriOtherActivity target;

  @UiThread
  public FriOtherActivity_ViewBinding(FriOtherActivity target, View source) {
    this.target = target;

    target.recyclerView_other = Utils.findRequiredViewAsType(source, R.id.recyclerView_other, "field 'recyclerView_other'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FriOtherActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so unbinding twice throws IllegalStateException at the check above.
    this.target = null;

    target.recyclerView_other = null;
  }
}
