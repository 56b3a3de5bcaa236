/*
 * Butter Knife binding for ExoPlayerActivity's five view fields. view_root is fetched with the
 * untyped required lookup because the field is a plain View. The player view, cover image, spinner
 * and tip image go through type-checked lookups that throw when a view is missing or mismatched.
 * unbind clears all five fields and the target, and a second call throws because the target is
 * already gone.
 */
package com.pribedex.superline.android.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.pribedex.superline.android.R;

public class ExoPlayerActivity_ViewBinding implements Unbinder {
  private ExoPlayerActivity target;

  @UiThread
  public ExoPlayerActivity_ViewBinding(ExoPlayerActivity target, View source) {
    this.target = target;

    // No cast is needed because the field type is View itself.
    target.view_root = Utils.findRequiredView(source, R.id.view_root, "field 'view_root'");
    target.playerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'playerView'", PlayerView.class);
    target.img_video_cover = Utils.findRequiredViewAsType(source, R.id.img_video_cover, "field 'img_video_cover'", ImageView.class);
    target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", ProgressBar.class);
    target.tip_fir_pub = Utils.findRequiredViewAsType(source, R.id.tip_fir_pub, "field 'tip_fir_pub'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExoPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_root = null;
    target.playerView = null;
    target.img_video_cover = null;
    target.loading_progress = null;
    target.tip_fir_pub = null;
  }
}
