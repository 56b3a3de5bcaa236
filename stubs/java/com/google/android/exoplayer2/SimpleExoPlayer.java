// Stand-in for the ExoPlayer 2.8 library (not served): a player that hands playback to MediaPlayer.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays one MediaSource through a MediaPlayer. prepare() reports BUFFERING, then READY once the
 * media is prepared (playing if playWhenReady), and ENDED at the end unless the repeat mode loops.
 */
public class SimpleExoPlayer implements Player, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

  /** Told the video size, for the view's aspect ratio. */
  public interface VideoListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio);
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
  private MediaPlayer mediaPlayer = new MediaPlayer();
  private int state = STATE_IDLE;
  private int repeatMode = REPEAT_MODE_OFF;
  private boolean playWhenReady;
  private SurfaceHolder surfaceHolder;
  private VideoListener videoListener;

  SimpleExoPlayer() {
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setOnVideoSizeChangedListener(this);
  }

  @Override public void addListener(EventListener listener) {
    listeners.add(listener);
  }

  public void setVideoListener(VideoListener listener) {
    videoListener = listener;
  }

  /** The video is drawn on holder's surface while it exists. */
  public void setVideoSurfaceHolder(SurfaceHolder holder) {
    if (surfaceHolder != null) {
      surfaceHolder.removeCallback(this);
    }
    surfaceHolder = holder;
    if (holder != null) {
      holder.addCallback(this);
    }
    applyDisplay();
  }

  public void prepare(MediaSource mediaSource) {
    if (mediaPlayer == null) {
      return;
    }
    mediaPlayer.reset();
    setState(STATE_BUFFERING);
    try {
      mediaSource.open(mediaPlayer);
      applyDisplay();
      mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
      mediaPlayer.prepareAsync();
    } catch (IOException | RuntimeException e) {
      fail(e);
    }
  }

  @Override public void setPlayWhenReady(boolean playWhenReady) {
    // Unlike ExoPlayer, which tells its listeners onPlayerStateChanged when playWhenReady changes,
    // this stub only stores the flag and starts or pauses the MediaPlayer, telling the listeners
    // nothing.
    this.playWhenReady = playWhenReady;
    if (mediaPlayer == null || state != STATE_READY) {
      return;
    }
    if (playWhenReady) {
      mediaPlayer.start();
    } else if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
  }

  @Override public void setRepeatMode(final int repeatMode) {
    if (this.repeatMode == repeatMode) {
      return;
    }
    this.repeatMode = repeatMode;
    if (mediaPlayer != null) {
      mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
    }
    handler.post(() -> {
      for (EventListener listener : listeners) {
        listener.onRepeatModeChanged(repeatMode);
      }
    });
  }

  @Override public int getPlaybackState() {
    return state;
  }

  @Override public void stop() {
    if (mediaPlayer != null) {
      mediaPlayer.reset();
      setState(STATE_IDLE);
    }
  }

  /** Frees the MediaPlayer; the player and its listeners are silent afterwards. */
  @Override public void release() {
    if (mediaPlayer == null) {
      return;
    }
    setVideoSurfaceHolder(null);
    mediaPlayer.release();
    mediaPlayer = null;
    state = STATE_IDLE;
    listeners.clear();
    handler.removeCallbacksAndMessages(null);
  }

  @Override public void onPrepared(MediaPlayer mp) {
    if (state != STATE_BUFFERING) {
      return;
    }
    if (playWhenReady) {
      mp.start();
    }
    setState(STATE_READY);
  }

  @Override public void onCompletion(MediaPlayer mp) {
    if (repeatMode != REPEAT_MODE_OFF) {
      mp.start();
    } else {
      setState(STATE_ENDED);
    }
  }

  @Override public boolean onError(MediaPlayer mp, int what, int extra) {
    fail(new IOException("MediaPlayer error " + what + ", " + extra));
    return true;
  }

  @Override public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
    handler.post(() -> {
      if (videoListener != null) {
        // The rotation is always 0 and the pixel ratio always 1 here, whereas ExoPlayer passes the
        // values from the video's format.
        videoListener.onVideoSizeChanged(width, height, 0, 1f);
      }
    });
  }

  @Override public void surfaceCreated(SurfaceHolder holder) {
    applyDisplay();
  }

  @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override public void surfaceDestroyed(SurfaceHolder holder) {
    if (mediaPlayer != null) {
      mediaPlayer.setDisplay(null);
    }
  }

  private void applyDisplay() {
    Surface surface = surfaceHolder == null ? null : surfaceHolder.getSurface();
    if (mediaPlayer != null) {
      mediaPlayer.setDisplay(surface != null && surface.isValid() ? surfaceHolder : null);
    }
  }

  private void setState(final int playbackState) {
    state = playbackState;
    final boolean play = playWhenReady;
    handler.post(() -> {
      for (EventListener listener : listeners) {
        listener.onPlayerStateChanged(play, playbackState);
      }
    });
  }

  private void fail(Exception cause) {
    state = STATE_IDLE;
    final ExoPlaybackException error = new ExoPlaybackException(cause);
    handler.post(() -> {
      for (EventListener listener : listeners) {
        listener.onPlayerError(error);
      }
    });
  }
}
