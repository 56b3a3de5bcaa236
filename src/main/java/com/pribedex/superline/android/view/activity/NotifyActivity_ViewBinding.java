/*
 * ButterKnife binding for NotifyActivity: the constructor finds the notice RecyclerView in the
 * root view and stores it in the activity, and unbind clears that field.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class NotifyActivity_ViewBinding implements Unbinder {
  private NotifyActivity target;

  @UiThread
  public NotifyActivity_ViewBinding(NotifyActivity target, View source) {
    this.target = target;

    // A required lookup: a missing id or a view of another type makes binding fail instead of
    // leaving the field null.
    target.recyclerView_notify = Utils.findRequiredViewAsType(source, R.id.recyclerView_notify, "field 'recyclerView_notify'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotifyActivity target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Already unbound.");
    this.target = null;

    target.recyclerView_notify = null;
  }
}
