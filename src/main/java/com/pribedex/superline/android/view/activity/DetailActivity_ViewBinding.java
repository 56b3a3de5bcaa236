/*
 * Binds DetailActivity's five view fields by id. view_ed_full is bound as a plain View, and
 * ed_comment is cast to the app's EditTextCursorWatcher widget. unbind nulls all five fields and
 * the target, and a second call throws IllegalStateException.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.widget.EditTextCursorWatcher;

public class DetailActivity_ViewBinding implements Unbinder {
  private DetailActivity target;

  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target, View source) {
    this.target = target;

    target.recyclerview_detail = Utils.findRequiredViewAsType(source, R.id.recyclerview_detail, "field 'recyclerview_detail'", RecyclerView.class);
    target.view_ed_full = Utils.findRequiredView(source, R.id.view_ed_full, "field 'view_ed_full'");
    target.img_usericon_own = Utils.findRequiredViewAsType(source, R.id.img_usericon_own, "field 'img_usericon_own'", ImageView.class);
    // The layout's ed_comment view must be an EditTextCursorWatcher, not a plain EditText, or the
    // typed lookup fails.
    target.ed_comment = Utils.findRequiredViewAsType(source, R.id.ed_comment, "field 'ed_comment'", EditTextCursorWatcher.class);
    target.btn_send = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btn_send'", ImageView.class);
  }

  @Override
  public void unbind() {
    DetailActivity target = this.target;
    // The target is nulled right after this check, which makes the binding single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview_detail = null;
    target.view_ed_full = null;
    target.img_usericon_own = null;
    target.ed_comment = null;
    target.btn_send = null;
  }
}
