// Stand-in for the NetEase IM SDK (IM cloud, not served): paging direction from an anchor message.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
  QUERY_OLD, QUERY_NEW
}
