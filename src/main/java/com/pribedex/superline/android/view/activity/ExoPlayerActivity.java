/*
 * Abstract base for full-screen video playback with ExoPlayer. Subclasses set playMode and
 * videoUrl and then call initializePlayer. Until that runs, player is null, which is why
 * startPlayback, pausePlayback and onDestroy check it first. Player callbacks in
 * PlayerEventListener switch between the cover image, spinner and video. Mode 1 zooms, plays once,
 * hides the spinner and leaves the screen on end or error; other modes fit to width, loop, and
 * report errors in a snackbar. The lifecycle resumes playback in onResume, pauses it in onStop and
 * releases the player in onDestroy.
 */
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
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.util.SessionManager;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StringUtil;

/**
 * 视频播放界面
 */
public abstract class ExoPlayerActivity extends BaseActivity implements View.OnClickListener {
  protected SimpleExoPlayer player;
  /**
   * 1 selects the play-once mode; any other value loops the video.
   */
  protected int playMode;
  /**
   * Parsed as a URI by initializePlayer, so it must be set before that call.
   */
  protected String videoUrl;
  protected int playPosition;
  @BindView(R.id.view_root) protected View view_root;
  @BindView(R.id.player_view) protected PlayerView playerView;
  @BindView(R.id.img_video_cover) protected ImageView img_video_cover;
  @BindView(R.id.loading_progress) protected ProgressBar loading_progress;
  @BindView(R.id.tip_fir_pub) protected ImageView tip_fir_pub;

  /**
   * Added to the player in initializePlayer; it drives the views from playback callbacks.
   */
  private class PlayerEventListener extends Player.DefaultEventListener {
    @Override public void onRepeatModeChanged(int value) {
      player.getPlaybackState();
    }

    /**
     * A video that fails to load drops the spinner and says so; the welcome video (playMode 1)
     * moves on as at its end.
     */
    @Override public void onPlayerError(ExoPlaybackException error) {
      loading_progress.setVisibility(View.GONE);
      if (playMode == 1) {
        onPlayerStateChanged(false, Player.STATE_ENDED);
      } else {
        SnackbarUtils.showSnackbar(view_root, R.string.video_load_fail);
      }
    }

    @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      switch (playbackState) {
        // Once the player is ready, play is requested again, the cover and spinner hide, and the
        // video shows.
        case Player.STATE_READY:
          startPlayback();
          playerView.setVisibility(View.VISIBLE);
          img_video_cover.setVisibility(View.GONE);
          loading_progress.setVisibility(View.GONE);
          break;
        case Player.STATE_ENDED:
          // Only playMode 1 leaves on end: it opens MainActivity when logged in, otherwise clears
          // user data and opens the login screen, and finishes either way. Other modes repeat all.
          if (playMode == 1) {
            // stop halts the video before the next screen opens; the player is still released
            // later in onDestroy.
            player.stop();
            if (SessionManager.isLoggedIn(activity)) {
              startActivityOf(MainActivity.class);
            } else {
              SessionManager.clearUserData(activity);
              SessionManager.goToRegPhone(activity);
            }
            finish();
          }
          break;
        case Player.STATE_BUFFERING:
          // In mode 1 the spinner never appears.
          if (playMode != 1) {
            loading_progress.setVisibility(View.VISIBLE);
          }
          break;
        case Player.STATE_IDLE:
          break;
      }
    }

    @Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_exoplayer;
  }

  /**
   * playMode must already be set, because the resize mode and repeat mode are both chosen from it.
   */
  protected void initializePlayer() {
    playerView.setResizeMode(playMode == 1 ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        : AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
    DefaultTrackSelector trackSelector =
        new DefaultTrackSelector();
    player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector, new DefaultLoadControl());
    player.setRepeatMode(playMode == 1 ? Player.REPEAT_MODE_OFF : Player.REPEAT_MODE_ALL);
    player.addListener(new PlayerEventListener());
    // Set before prepare, so playback begins by itself as soon as the player reaches the ready
    // state.
    player.setPlayWhenReady(true);
    playerView.setPlayer(player);
    // Hides the on-screen controls; the only input handled is the tap in onClick.
    playerView.setUseController(false);
    Uri mediaUri = Uri.parse(videoUrl);
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    // The user agent is built from the app name, and the bandwidth meter receives transfer
    // statistics from the data source. ExtractorMediaSource plays single progressive files, not
    // HLS or DASH manifests.
    DefaultDataSourceFactory dataSourceFactory =
        new DefaultDataSourceFactory(ExoPlayerActivity.this, Util.getUserAgent(ExoPlayerActivity.this, StringUtil.getString(R.string.app_name)),
            bandwidthMeter);

    // This is the MediaSource representing the media to be played.
    com.google.android.exoplayer2.source.ExtractorMediaSource videoSource =
        new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);

    // Prepare the player with the source.
    player.prepare(videoSource);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.view_root:
        // A tap on the root view acts as the back button.
        onBackPressed();
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initView();
    bindEvents();
    setupExtras();
  }

  private void initView() {

  }

  private void bindEvents() {

  }

  private void setupExtras() {

  }

  /**
   * player stays null if initializePlayer never ran, hence the check.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (player != null) {
      player.release();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Resumes a video paused by onStop; it does nothing before the player exists.
    startPlayback();
  }

  @Override protected void onStop() {
    super.onStop();
    // Pausing in onStop rather than onPause keeps the video running while the screen is only
    // partly covered.
    pausePlayback();
  }

  private void startPlayback() {
    if (player != null) {
      player.setPlayWhenReady(true);
    }
  }

  private void pausePlayback() {
    if (player != null) {
      player.setPlayWhenReady(false);
    }
  }

  View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
    @Override public boolean onLongClick(View v) {
      return false;
    }
  };
}
