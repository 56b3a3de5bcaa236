// Stand-in for the NetEase IM SDK (IM cloud, not served): init options; the stand-in needs none.
package com.netease.nimlib.sdk;

public class SDKOptions {
}
