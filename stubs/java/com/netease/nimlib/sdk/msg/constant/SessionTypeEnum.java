// Stand-in for the NetEase IM SDK (IM cloud, not served): session kinds (None: no session).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
  None, P2P
}
