// Stand-in for the NetEase IM SDK (IM cloud, not served): what AudioPlayer reports.
package com.netease.nimlib.sdk.media.player;

public interface OnPlayListener {
  void onPrepared();

  void onCompletion();

  /** Stopped by stop(). */
  void onInterrupt();

  void onError(String error);

  /** The position in ms, while playing. */
  void onPlaying(long position);
}
