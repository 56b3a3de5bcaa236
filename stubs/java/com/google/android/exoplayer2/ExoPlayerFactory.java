// Stand-in for the ExoPlayer 2.8 library (not served): builds the MediaPlayer-backed player.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
  private ExoPlayerFactory() {
  }

  /** The factories are not used: MediaPlayer picks the tracks, renders and buffers. */
  public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory,
      TrackSelector trackSelector, LoadControl loadControl) {
    return new SimpleExoPlayer();
  }
}
