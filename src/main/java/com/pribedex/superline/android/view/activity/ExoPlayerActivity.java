package com.pribedex.superline.android.view.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ab;
import com.google.android.exoplayer2.d.c_2;
import com.google.android.exoplayer2.d.g;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.h;
import com.google.android.exoplayer2.source.w;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.k;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.util.z;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.util.SessionManager;
import com.pribedex.superline.android.util.StringUtil;

/**
 * 视频播放界面
 */
public abstract class ExoPlayerActivity extends BaseActivity implements View.OnClickListener {
  protected ab player;
  protected int playMode;
  protected String videoUrl;
  protected int playPosition;
  @BindView(R.id.view_root) protected View view_root;
  @BindView(R.id.player_view) protected PlayerView playerView;
  @BindView(R.id.img_video_cover) protected ImageView img_video_cover;
  @BindView(R.id.loading_progress) protected ProgressBar loading_progress;
  @BindView(R.id.tip_fir_pub) protected ImageView tip_fir_pub;

  private class PlayerEventListener extends Player.a_2 {
    @Override public void b(int value) {
      player.d();
    }

    @Override public void onPlayerError(ExoPlaybackException error) {
    }

    /**
     * Only READY reveals the player view and hides the cover and spinner.
     */
    @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      switch (playbackState) {
        case Player.STATE_READY:
          startPlayback();
          playerView.setVisibility(View.VISIBLE);
          img_video_cover.setVisibility(View.GONE);
          loading_progress.setVisibility(View.GONE);
          break;
        case Player.STATE_ENDED:
          // Only playMode 1 leaves on end: it opens MainActivity when logged in, otherwise clears
          // user data, and finishes either way. Other modes repeat all.
          if (playMode == 1) {
            player.z();
            if (SessionManager.isLoggedIn(activity)) {
              startActivityOf(MainActivity.class);
            } else {
              SessionManager.clearUserData(activity);
            }
            finish();
          }
          break;
        case Player.STATE_BUFFERING:
          // In playMode 1 no spinner is shown while buffering.
          if (playMode != 1) {
            loading_progress.setVisibility(View.VISIBLE);
          }
          break;
        case Player.STATE_IDLE:
          break;
      }
    }

    @Override public void onTracksChanged(w trackGroups, g trackSelections) {

    }
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_exoplayer;
  }

  /**
   * Mode 1 zooms and plays once; any other mode uses fixed width and repeats all. The built-in
   * controller is hidden, and a tap on view_root goes back instead.
   */
  protected void notifyContactsChanged() {
    playerView.setResizeMode(playMode == 1 ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        : AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
    c_2 trackSelector =
        new c_2();
    player = h.a(new DefaultRenderersFactory(this), trackSelector, new e_2());
    player.a(playMode == 1 ? Player.REPEAT_MODE_OFF : Player.REPEAT_MODE_ALL);
    player.a(new PlayerEventListener());
    player.a(true);
    playerView.setPlayer(player);
    playerView.setUseController(false);
    // videoUrl must be non-null here, because Uri.parse throws on null.
    Uri mediaUri = Uri.parse(videoUrl);
    k bandwidthMeter = new k();
    m dataSourceFactory =
        new m(ExoPlayerActivity.this, z.a(ExoPlayerActivity.this, StringUtil.getString(R.string.app_name)),
            bandwidthMeter);

    // This is the MediaSource representing the media to be played.
    com.google.android.exoplayer2.source.k videoSource =
        new com.google.android.exoplayer2.source.k.c_2(dataSourceFactory).a(mediaUri);

    // Prepare the player with the source.
    player.a(videoSource);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.view_root:
        onBackPressed();
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    refreshWeather();
    bindEvents();
    setupExtras();
  }

  private void refreshWeather() {

  }

  private void bindEvents() {

  }

  private void setupExtras() {

  }

  /**
   * player stays null if notifyContactsChanged never ran, hence the check.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (player != null) {
      player.i();
    }
  }

  /**
   * Playback restarts on every resume and pauses only on stop, so it keeps playing while the
   * screen is partly covered.
   */
  @Override protected void onResume() {
    super.onResume();
    startPlayback();
  }

  @Override protected void onStop() {
    super.onStop();
    pausePlayback();
  }

  private void startPlayback() {
    if (player != null) {
      player.a(true);
    }
  }

  private void pausePlayback() {
    if (player != null) {
      player.a(false);
    }
  }

  View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
    @Override public boolean onLongClick(View v) {
      return false;
    }
  };
}
