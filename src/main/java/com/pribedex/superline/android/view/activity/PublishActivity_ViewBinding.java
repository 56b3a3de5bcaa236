/*
 * Connects PublishActivity's view fields to the views with matching ids and later clears them. The
 * constructor looks up each id in source and casts it to the field's type, using the field name in
 * the message raised when a view is missing or has the wrong type. unbind nulls every field and
 * drops target, so the binding can be cleared only once.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.pribedex.superline.android.R;
import com.pribedex.superline.android.ui.widget.MyScrollView;

public class PublishActivity_ViewBinding implements Unbinder {
    private PublishActivity target;

    @UiThread
    public PublishActivity_ViewBinding(PublishActivity target, View source) {
        this.target = target;

        target.scrollView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", MyScrollView.class);

        target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);

        // This lookup has no type check, because view_video is declared as a plain View.
        target.view_video = butterknife.internal.Utils.findRequiredView(source, R.id.view_video, "field 'view_video'");
        target.img_video_cover = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.img_video_cover, "field 'img_video_cover'", ImageView.class);
        target.btn_del = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_del, "field 'btn_del'", ImageView.class);

        target.tv_weather = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_weather, "field 'tv_weather'", TextView.class);
        target.btn_switch_lbs = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_switch_lbs, "field 'btn_switch_lbs'", TextView.class);

        target.ed_content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ed_content, "field 'ed_content'", EditText.class);
        target.view_hint_ed = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.view_hint_ed, "field 'view_hint_ed'", TextView.class);
        target.view_bottom = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.view_bottom, "field 'view_bottom'", FrameLayout.class);

        target.btn_private = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_private, "field 'btn_private'", TextView.class);
        target.btn_publish = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_publish, "field 'btn_publish'", TextView.class);
    }

    @Override
    public void unbind() {
        // Reading and then nulling target makes unbind single-use, and a second call throws
        // instead of clearing fields again.
        PublishActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled here, so the activity holds no view
        // references after unbinding.
        target.scrollView = null;
        target.recyclerView = null;

        target.view_video = null;
        target.img_video_cover = null;
        target.btn_del = null;

        target.tv_weather = null;
        target.btn_switch_lbs = null;

        target.ed_content = null;
        target.view_hint_ed = null;
        target.view_bottom=null;

        target.btn_private = null;
        target.btn_publish = null;
    }
}
