// Stand-in for the app's fork of the Matisse picker (not served): why a filter refused an item.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
  private final String message;

  public IncapableCause(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
