// Stand-in for the NetEase IM SDK (IM cloud, not served): a voice clip and its length.
package com.netease.nimlib.sdk.msg.attachment;

public class AudioAttachment extends FileAttachment {
  private final long duration;

  public AudioAttachment(String path, long duration) {
    super(path);
    this.duration = duration;
  }

  /** Length in ms. */
  public long getDuration() {
    return duration;
  }
}
