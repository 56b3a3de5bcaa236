// Stand-in for the NetEase IM SDK (IM cloud, not served): how a new message shows in the status bar.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
  /** The screen a tap on the notification starts, with the messages as NOTIFY_CONTENT. */
  public Class<? extends Activity> notificationEntrance;
  public boolean ring = true;
  public boolean vibrate = true;
}
