/*
 * Plays the video at videoUrl in a loop with ExoPlayer and no playback controls, inside a
 * full-screen black dialog. onCreate sets the layout, binds the views and the cancel listener,
 * then calls adjustLayout. adjustLayout sizes the player view and calls initPlayer. initPlayer
 * builds the player, attaches PlayerListener and prepares a source built from videoUrl. Until the
 * player reports READY, coverImage and the progress bar stay on screen; then PlayerListener shows
 * the player and hides them both. onStop stops and releases the player.
 */
package com.pribedex.superline.android.ui.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.util.AppLog;
import com.pribedex.superline.android.util.FileUtil;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.StringUtil;

/**
 * Full-screen preview that plays videoUrl without controls. Cancelling deletes both coverPath and
 * videoUrl.
 */
public class VideoPreviewDialog extends AlertDialog implements View.OnClickListener {
    Context context;
    PlayerView playerView;
    ImageView coverImage;
    ProgressBar loadingProgress;
    ImageView cancelButton;
    ImageView confirmButton;
    /**
     * Created in initPlayer during onCreate and released in onStop.
     */
    SimpleExoPlayer player;
    String coverPath; // 取消时需要删除
    String videoUrl;
    /**
     * The crop ratio rule: 2 (3:4) gives a portrait 4:3 player; 0 and 1 give a square one.
     */
    int cropRatioRule;

    public VideoPreviewDialog(Context context, int cropRatioRule, String coverPath, String videoUrl) {
        super(context);
        this.context = context;
        this.cropRatioRule = cropRatioRule;
        this.coverPath = coverPath;
        this.videoUrl = videoUrl;
    }

    private void initViews() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        playerView = findViewById(R.id.player_view);
        coverImage = findViewById(R.id.img_video_cover);
        loadingProgress = findViewById(R.id.loading_progress);
        cancelButton = findViewById(R.id.btn_cancle);
        confirmButton = findViewById(R.id.btn_sure);
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
    }

    private void adjustLayout() {
        int width;
        int height;
        int screenWidth = ScreenUtil.getScreenWidth();
        // Any value other than 2 gives a square view, not only 0 and 1. For 2 the height is width
        // times 1.3333334, so a width of 1080 gives a height of 1440.
        if (cropRatioRule != 2) {
            width = screenWidth;
            height = screenWidth;
        } else {
            width = screenWidth;
            // 保持长宽比4:3
            height = (int) (1.3333334F * width);
        }
        // player_view's parent in the layout must be a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        params.width = width;
        params.height = height;

        // The player is created only after the view has been sized, and playback starts from
        // onCreate.
        initPlayer();
    }

    private void initPlayer() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);
        // The video restarts at its end, and playWhenReady makes it start as soon as enough of it
        // has buffered.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.addListener(new PlayerListener());
        player.setPlayWhenReady(true);
        playerView.setPlayer(player);
        playerView.setUseController(false);

        Uri url = Uri.parse(videoUrl);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The HTTP user agent is built from the app_name string.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, StringUtil.getString(R.string.app_name)), bandwidthMeter);
        ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(dataSourceFactory);
        ExtractorMediaSource mediaSource = mediaSourceFactory.createMediaSource(url);
        // Loading runs asynchronously. The state moves through BUFFERING to READY, and
        // PlayerListener reacts to that change.
        player.prepare(mediaSource);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                // dismiss() runs first, which leads to onStop releasing the player, and then the
                // files are deleted.
                dismiss();
                FileUtil.deleteFile(coverPath);
                FileUtil.deleteFile(videoUrl);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preview_record);
        initViews();
        setListeners();
        adjustLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Skips the release when no player was created.
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(android.R.color.black);
        window.setWindowAnimations(0);
        window.setAttributes(params);
    }

    private class PlayerListener extends Player.DefaultEventListener {
        @Override
        public void onRepeatModeChanged(int repeatMode) {
            player.getPlaybackState();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                case Player.STATE_BUFFERING:
                    break;
                // READY can also come again after rebuffering or a loop; setting the visibilities
                // again does no harm.
                case Player.STATE_READY:
                    // 准备好要播放了
                    playerView.setVisibility(View.VISIBLE);
                    coverImage.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    break;
                case Player.STATE_ENDED:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Errors are only logged, so the cover and progress bar stay visible if the video
            // never becomes ready.
            AppLog.info("onPlayerError:" + error.getMessage());
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }
    }
}
