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

    target.recyclerView_second = Utils.a(source, R.id.recyclerView_second, "field 'recyclerView_second'", RecyclerView.class);
  }
}
