// Stand-in for the ExoPlayer 2.8 library (not served): the player interface, backed by MediaPlayer.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/** A media player whose state changes reach its listeners on the main thread. */
public interface Player {
  int STATE_IDLE = 1;
  int STATE_BUFFERING = 2;
  int STATE_READY = 3;
  int STATE_ENDED = 4;
  int REPEAT_MODE_OFF = 0;
  int REPEAT_MODE_ONE = 1;
  int REPEAT_MODE_ALL = 2;

  interface EventListener {
    void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onRepeatModeChanged(int repeatMode);

    void onPlayerError(ExoPlaybackException error);
  }

  /** A listener with empty methods, to override as needed. */
  abstract class DefaultEventListener implements EventListener {
    @Override public void onTracksChanged(TrackGroupArray trackGroups,
        TrackSelectionArray trackSelections) {
    }

    @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override public void onRepeatModeChanged(int repeatMode) {
    }

    @Override public void onPlayerError(ExoPlaybackException error) {
    }
  }

  void addListener(EventListener listener);

  void setPlayWhenReady(boolean playWhenReady);

  void setRepeatMode(int repeatMode);

  int getPlaybackState();

  void stop();

  void release();
}
