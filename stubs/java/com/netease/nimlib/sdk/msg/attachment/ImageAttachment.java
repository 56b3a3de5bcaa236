// Stand-in for the NetEase IM SDK (IM cloud, not served): an image and its size in pixels.
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment extends FileAttachment {
  private final int width;
  private final int height;

  public ImageAttachment(String path, int width, int height) {
    super(path);
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
