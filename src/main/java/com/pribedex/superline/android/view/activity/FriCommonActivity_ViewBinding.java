/*
 * Binds and unbinds the list view of FriCommonActivity. The constructor finds recyclerView_common
 * in the given source view and stores it on the activity. unbind clears both that view and the
 * held activity reference, so a second unbind throws because the stored activity is already null.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class FriCommonActivity_ViewBinding implements Unbinder {
  private FriCommonActivity activity;

  @UiThread
  public FriCommonActivity_ViewBinding(FriCommonActivity activity, View source) {
    this.activity = activity;

    activity.recyclerView_common = Utils.findRequiredViewAsType(source, R.id.recyclerView_common, "field 'recyclerView_common'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    FriCommonActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.recyclerView_common = null;
  }
}
