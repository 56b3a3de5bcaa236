// Stand-in for the ExoPlayer 2.8 library (not served): the video view, a SurfaceView in a frame.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/** Shows a SimpleExoPlayer's video. It has no playback controls. */
public class PlayerView extends FrameLayout {
  private final AspectRatioFrameLayout contentFrame;
  private final SurfaceView surfaceView;
  private Player player;

  public PlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    contentFrame = new AspectRatioFrameLayout(context);
    surfaceView = new SurfaceView(context);
    contentFrame.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));
    addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
        Gravity.CENTER));
  }

  public void setPlayer(Player player) {
    if (this.player instanceof SimpleExoPlayer) {
      ((SimpleExoPlayer) this.player).setVideoSurfaceHolder(null);
      ((SimpleExoPlayer) this.player).setVideoListener(null);
    }
    this.player = player;
    if (player instanceof SimpleExoPlayer) {
      ((SimpleExoPlayer) player).setVideoSurfaceHolder(surfaceView.getHolder());
      ((SimpleExoPlayer) player).setVideoListener((width, height, rotation, pixelRatio) ->
          contentFrame.setAspectRatio(height == 0 ? 0 : width * pixelRatio / height));
    }
  }

  /** There is no controller to show, so this does nothing. */
  public void setUseController(boolean useController) {
  }

  public void setResizeMode(int resizeMode) {
    contentFrame.setResizeMode(resizeMode);
  }
}
