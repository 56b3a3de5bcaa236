// Stand-in for the NetEase IM SDK (IM cloud, not served): direction seen from the signed-in account.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
  Out, In
}
