// Stand-in for the NetEase IM SDK (IM cloud, not served): voice recording formats.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
  AAC
}
