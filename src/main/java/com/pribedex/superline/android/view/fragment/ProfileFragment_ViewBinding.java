/*
 * Binds ProfileFragment's swipe-refresh layout and profile RecyclerView from the inflated view,
 * and unbind sets both fields back to null. The constructor needs both views present with the
 * right types, as findRequiredViewAsType fails otherwise; unbind may run only once, because it
 * nulls target and a second call throws IllegalStateException.
 */
package com.pribedex.superline.android.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  @UiThread
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView_profile = Utils.findRequiredViewAsType(source, R.id.recyclerView_profile, "field 'recyclerView_profile'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView_profile = null;
  }
}
