/*
 * Connects RecordVideoActivity's fields to the views of its layout. The constructor finds each
 * view by id, checks its type and stores it in the matching field, and unbind clears those fields
 * once, leaving the binding unusable after that.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.coorchice.library.SuperTextView;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.widget.CustomCircleProgressBar;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Holds the target only between construction and unbind.
 */
public class RecordVideoActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private RecordVideoActivity target;

    @UiThread
    public RecordVideoActivity_ViewBinding(RecordVideoActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, and the quoted
        // field name appears in that error.
        target.view_bottom = Utils.findRequiredViewAsType(source, R.id.view_bottom, "field 'view_bottom'", RelativeLayout.class);
        target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", SuperTextView.class);
        target.video_view = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'video_view'", TXCloudVideoView.class);
        target.btn_left = Utils.findRequiredViewAsType(source, R.id.btn_left, "field 'btn_left'", ImageView.class);
        target.btn_record = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'btn_record'", ImageView.class);
        target.btn_record_cover = Utils.findRequiredViewAsType(source, R.id.btn_record_cover, "field 'btn_record_cover'", ImageView.class);
        target.btn_camera_switch = Utils.findRequiredViewAsType(source, R.id.btn_camera_switch, "field 'btn_camera_switch'", ImageView.class);
        target.btn_radio_11 = Utils.findRequiredViewAsType(source, R.id.btn_radio_11, "field 'btn_radio_11'", ImageView.class);
        target.btn_radio_34 = Utils.findRequiredViewAsType(source, R.id.btn_radio_34, "field 'btn_radio_34'", ImageView.class);
        target.progressCircle = Utils.findRequiredViewAsType(source, R.id.progressCircle, "field 'progressCircle'", CustomCircleProgressBar.class);
    }

    @Override
    public void unbind() {
        RecordVideoActivity target = this.target;
        // A second call fails here instead of silently clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the activity's references to the views after unbinding.
        target.view_bottom = null;
        target.tv_tip = null;
        target.video_view = null;
        target.btn_left = null;
        target.btn_record = null;
        target.btn_record_cover = null;
        target.btn_camera_switch = null;
        target.btn_radio_11 = null;
        target.btn_radio_34 = null;
        target.progressCircle = null;
    }
}
