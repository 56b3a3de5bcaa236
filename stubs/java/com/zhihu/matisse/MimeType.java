// Stand-in for the app's fork of the Matisse picker (not served): the media types.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
  JPEG, PNG, GIF, BMP, WEBP, MPEG, MP4, QUICKTIME, THREEGPP, MKV, WEBM, AVI;

  public static Set<MimeType> ofAll() {
    return EnumSet.allOf(MimeType.class);
  }

  public static Set<MimeType> ofImage() {
    return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
  }
}
