// Stand-in for the ExoPlayer 2.8 library (not served): a source a MediaPlayer can play.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;

import java.io.IOException;

public interface MediaSource {
  /** Sets this source as the player's data source. */
  void open(MediaPlayer player) throws IOException;
}
