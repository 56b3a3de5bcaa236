/*
 * Binds MsgFragment's recyclerView_msg from an inflated view and clears it on unbind.
 * findRequiredViewAsType fails if that id is missing or has another type, and a second unbind
 * throws IllegalStateException because target is already null.
 */
package com.pribedex.superline.android.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class MsgFragment_ViewBinding implements Unbinder {
  private MsgFragment target;

  @UiThread
  public MsgFragment_ViewBinding(MsgFragment target, View source) {
    this.target = target;

    target.recyclerView_msg = Utils.findRequiredViewAsType(source, R.id.recyclerView_msg, "field 'recyclerView_msg'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView_msg = null;
  }
}
