// Stand-in for the NetEase IM SDK (IM cloud, not served): one conversation of the signed-in account,
// derived from its messages. Immutable: a change makes a new one.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class RecentContact {
  private final String contactId;
  private final SessionTypeEnum sessionType;
  private final String content;
  private final long time;
  private final int unreadCount;

  public RecentContact(String contactId, SessionTypeEnum sessionType, String content, long time, int unreadCount) {
    this.contactId = contactId;
    this.sessionType = sessionType;
    this.content = content;
    this.time = time;
    this.unreadCount = unreadCount;
  }

  /** The peer's account. */
  public String getContactId() {
    return contactId;
  }

  public SessionTypeEnum getSessionType() {
    return sessionType;
  }

  /** The last message's text, or a tag for media such as "[图片]". */
  public String getContent() {
    return content;
  }

  /** The last message's time (ms). */
  public long getTime() {
    return time;
  }

  public int getUnreadCount() {
    return unreadCount;
  }
}
