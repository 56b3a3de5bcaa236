// Stand-in for the NetEase IM SDK (IM cloud, not served): a video, its length and frame size.
package com.netease.nimlib.sdk.msg.attachment;

public class VideoAttachment extends FileAttachment {
  private final long duration;
  private final int width;
  private final int height;

  public VideoAttachment(String path, long duration, int width, int height) {
    super(path);
    this.duration = duration;
    this.width = width;
    this.height = height;
  }

  /** Length in ms. */
  public long getDuration() {
    return duration;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /** The store has no separate cover: the video itself, whose first frame image loaders show. */
  public String getThumbUrl() {
    return getUrl();
  }
}
