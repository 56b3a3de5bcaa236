// Stand-in for the app's fork of the Matisse picker (not served): one picked media file.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {
  public final Uri uri;
  /** May be null when unknown. */
  public final String mimeType;
  /** In bytes. */
  public final long size;

  public Item(Uri uri, String mimeType, long size) {
    this.uri = uri;
    this.mimeType = mimeType;
    this.size = size;
  }

  public Uri getContentUri() {
    return uri;
  }

  public boolean isImage() {
    return mimeType != null && mimeType.startsWith("image/");
  }

  public boolean isVideo() {
    return mimeType != null && mimeType.startsWith("video/");
  }
}
