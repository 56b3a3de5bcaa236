// Stand-in for the ExoPlayer 2.8 library (not served): reads media for a MediaPlayer.
package com.google.android.exoplayer2.upstream;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public interface DataSource {
  /** Sets the media at uri as the player's data source. */
  void open(MediaPlayer player, Uri uri) throws IOException;

  interface Factory {
    DataSource createDataSource();
  }
}
