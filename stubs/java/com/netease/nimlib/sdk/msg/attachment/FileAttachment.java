// Stand-in for the NetEase IM SDK (IM cloud, not served): a file sent with a message. path and
// thumbPath are this side's local files; url is the copy in the in-process store (a local path).
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public class FileAttachment implements Serializable, Cloneable {
  private String path;
  private String thumbPath;
  private String url;

  public FileAttachment(String path) {
    this.path = path;
  }

  /** A copy; with remoteOnly, without the local files. */
  public FileAttachment copy(boolean remoteOnly) {
    try {
      FileAttachment a = (FileAttachment) clone();
      if (remoteOnly) {
        a.path = a.thumbPath = null;
      }
      return a;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getThumbPath() {
    return thumbPath;
  }

  public void setThumbPath(String thumbPath) {
    this.thumbPath = thumbPath;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
