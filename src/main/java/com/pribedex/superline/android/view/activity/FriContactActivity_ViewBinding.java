package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.indextool.SideBar;

public class FriContactActivity_ViewBinding implements Unbinder {
  private FriContactActivity target;

  @UiThread
  public FriContactActivity_ViewBinding(FriContactActivity target, View source) {
    this.target = target;

    target.recyclerView_contact = Utils.a(source, R.id.recyclerView_contact, "field 'recyclerView_contact'", RecyclerView.class);
    target.sideBar = Utils.a(source, R.id.sideBar, "field 'sideBar'", SideBar.class);
    target.btn_next = Utils.a(source, R.id.btn_next, "field 'btn_next'", TextView.class);
  }
}
