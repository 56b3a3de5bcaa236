// Stand-in for the app's fork of the Matisse picker (not served): where captures would be stored.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
  public final boolean isPublic;
  public final String authority;

  public CaptureStrategy(boolean isPublic, String authority) {
    this.isPublic = isPublic;
    this.authority = authority;
  }
}
