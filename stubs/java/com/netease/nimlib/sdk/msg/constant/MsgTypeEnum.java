// Stand-in for the NetEase IM SDK (IM cloud, not served): message types (undef: an empty anchor).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
  undef(-1), text(0), image(1), audio(2), video(3);

  private final int value;

  MsgTypeEnum(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
