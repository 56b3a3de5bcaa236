/*
 * Looks up ChatActivity's eleven views by id in the given root view and assigns them to the
 * activity's fields, cast to the listed widget types. unbind sets the same fields to null and
 * drops the target reference, after which it cannot be called again.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pribedex.superline.android.R;

public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind. A null value marks the binding as already cleared.
   */
  private ChatActivity target;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target, View source) {
    this.target = target;

    // The text argument names the field in the error raised when no view with that id exists in
    // the root.
    target.recyclerView_chat = Utils.findRequiredViewAsType(source, R.id.recyclerView_chat, "field 'recyclerView_chat'", RecyclerView.class);
    // line_bottom and view_ed_full are bound as plain View with no cast, unlike the typed fields
    // around them.
    target.line_bottom = Utils.findRequiredView(source, R.id.line_bottom, "field 'line_bottom'");
    target.view_record = Utils.findRequiredViewAsType(source, R.id.view_record, "field 'view_record'", RelativeLayout.class);
    // The recording length is shown in a Chronometer, so the field must be typed that way in the
    // activity.
    target.tv_record_duration = Utils.findRequiredViewAsType(source, R.id.tv_record_duration, "field 'tv_record_duration'", Chronometer.class);
    target.tv_tip_cancle_record = Utils.findRequiredViewAsType(source, R.id.tv_tip_cancle_record, "field 'tv_tip_cancle_record'", TextView.class);
    target.btn_record = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'btn_record'", ImageView.class);
    target.view_edit = Utils.findRequiredViewAsType(source, R.id.view_edit, "field 'view_edit'", RelativeLayout.class);
    target.btn_photo = Utils.findRequiredViewAsType(source, R.id.btn_photo, "field 'btn_photo'", ImageView.class);
    target.ed_content = Utils.findRequiredViewAsType(source, R.id.ed_content, "field 'ed_content'", EditText.class);
    target.btn_send = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btn_send'", ImageView.class);
    target.view_ed_full = Utils.findRequiredView(source, R.id.view_ed_full, "field 'view_ed_full'");
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // The target is taken and nulled before the fields are cleared, so a repeated call hits this
    // guard.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field stops the activity from holding on to its views.
    target.recyclerView_chat = null;
    target.line_bottom = null;
    target.view_record = null;
    target.tv_record_duration = null;
    target.tv_tip_cancle_record = null;
    target.btn_record = null;
    target.view_edit = null;
    target.btn_photo = null;
    target.ed_content = null;
    target.btn_send = null;
    target.view_ed_full = null;
  }
}
