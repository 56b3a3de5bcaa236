/*
 * Binds HomeFragment's four annotated view fields and releases them for ButterKnife. The
 * constructor looks up each id in the source view and assigns the result to the matching field,
 * and unbind sets those fields back to null.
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

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has the wrong type; the quoted text
    // names the field in that error.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView_home = Utils.findRequiredViewAsType(source, R.id.recyclerView_home, "field 'recyclerView_home'", RecyclerView.class);
    target.view_no_network = Utils.findRequiredView(source, R.id.view_no_network, "field 'view_no_network'");
    target.btn_refresh = Utils.findRequiredView(source, R.id.btn_refresh, "field 'btn_refresh'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView_home = null;
    target.view_no_network = null;
    target.btn_refresh = null;
  }
}
