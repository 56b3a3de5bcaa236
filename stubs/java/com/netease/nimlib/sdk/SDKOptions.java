// Stand-in for the NetEase IM SDK (IM cloud, not served): init options.
package com.netease.nimlib.sdk;

public class SDKOptions {
  /** null: no status-bar notifications. */
  public StatusBarNotificationConfig statusBarNotificationConfig;
}
