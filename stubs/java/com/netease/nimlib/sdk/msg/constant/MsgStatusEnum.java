// Stand-in for the NetEase IM SDK (IM cloud, not served): sending state of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
  sending, success, fail
}
