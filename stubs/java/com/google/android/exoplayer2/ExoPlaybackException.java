// Stand-in for the ExoPlayer 2.8 library (not served): a playback failure.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
  ExoPlaybackException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
