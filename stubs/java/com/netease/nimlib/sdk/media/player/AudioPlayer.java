// Stand-in for the NetEase IM SDK (IM cloud, not served): voice playback through MediaPlayer.
// Listener calls run on the main thread.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

public class AudioPlayer {
  private static final int TICK_MS = 500;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private String path;
  private OnPlayListener listener;
  private MediaPlayer player;
  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      if (player != null && listener != null) {
        listener.onPlaying(player.getCurrentPosition());
      }
      handler.postDelayed(this, TICK_MS);
    }
  };

  public AudioPlayer(Context context, String path, OnPlayListener listener) {
    this.path = path;
    this.listener = listener;
  }

  /** The file the next start() plays. */
  public void setDataSource(String path) {
    this.path = path;
  }

  public void setOnPlayListener(OnPlayListener listener) {
    this.listener = listener;
  }

  /** Plays the file (ending any earlier playback quietly): onPrepared, onPlaying ticks, onCompletion. */
  public void start(int streamType) {
    release();
    MediaPlayer p = player = new MediaPlayer();
    try {
      p.setAudioStreamType(streamType);
      p.setDataSource(path);
      p.setOnPreparedListener(mp -> {
        if (listener != null) {
          listener.onPrepared();
        }
        mp.start();
        handler.post(tick);
      });
      p.setOnCompletionListener(mp -> {
        release();
        if (listener != null) {
          listener.onCompletion();
        }
      });
      p.setOnErrorListener((mp, what, extra) -> {
        fail("error " + what + "/" + extra);
        return true;
      });
      p.prepareAsync();
    } catch (Exception e) {
      fail(String.valueOf(e));
    }
  }

  private void fail(String error) {
    release();
    if (listener != null) {
      listener.onError(error);
    }
  }

  /** Stops playback, if any: onInterrupt. */
  public void stop() {
    if (player != null) {
      release();
      if (listener != null) {
        listener.onInterrupt();
      }
    }
  }

  public boolean isPlaying() {
    return player != null && player.isPlaying();
  }

  private void release() {
    handler.removeCallbacks(tick);
    if (player != null) {
      player.release();
      player = null;
    }
  }
}
