// Stand-in for the NetEase IM SDK (IM cloud, not served): a message as one account's side sees it
// (the session id is the other party). MessageBuilder makes them; the store keeps copies.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IMMessage implements Serializable, Cloneable {
  private final String uuid = UUID.randomUUID().toString().replace("-", "");
  private String sessionId;
  private final SessionTypeEnum sessionType;
  private final String fromAccount;
  private MsgDirectionEnum direct = MsgDirectionEnum.Out;
  private final MsgTypeEnum msgType;
  private final String content;
  private final long time;
  private MsgStatusEnum status = MsgStatusEnum.sending;
  private AttachStatusEnum attachStatus = AttachStatusEnum.def;
  private FileAttachment attachment;
  private Map<String, Object> localExtension;

  /** A new outgoing message from fromAccount; used by MessageBuilder. */
  public IMMessage(String sessionId, SessionTypeEnum sessionType, String fromAccount, MsgTypeEnum msgType,
                   String content, FileAttachment attachment, long time) {
    this.sessionId = sessionId;
    this.sessionType = sessionType;
    this.fromAccount = fromAccount;
    this.msgType = msgType;
    this.content = content;
    this.attachment = attachment;
    this.time = time;
  }

  /**
   * A copy of this message. With incoming, the copy the peer's side gets: session id = the sender,
   * direction In, status success, attachment not yet downloaded (url only), no local extension.
   */
  public IMMessage copy(boolean incoming) {
    IMMessage m;
    try {
      m = (IMMessage) clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    if (attachment != null) {
      m.attachment = attachment.copy(incoming);
    }
    if (localExtension != null) {
      m.localExtension = new HashMap<>(localExtension);
    }
    if (incoming) {
      m.sessionId = fromAccount;
      m.direct = MsgDirectionEnum.In;
      m.status = MsgStatusEnum.success;
      m.attachStatus = AttachStatusEnum.def;
      m.localExtension = null;
    }
    return m;
  }

  public String getUuid() {
    return uuid;
  }

  public String getSessionId() {
    return sessionId;
  }

  public SessionTypeEnum getSessionType() {
    return sessionType;
  }

  public String getFromAccount() {
    return fromAccount;
  }

  public MsgDirectionEnum getDirect() {
    return direct;
  }

  public MsgTypeEnum getMsgType() {
    return msgType;
  }

  /** The text of a text message, else null. */
  public String getContent() {
    return content;
  }

  /** Creation time (ms), unique within the process. */
  public long getTime() {
    return time;
  }

  public MsgStatusEnum getStatus() {
    return status;
  }

  public void setStatus(MsgStatusEnum status) {
    this.status = status;
  }

  public AttachStatusEnum getAttachStatus() {
    return attachStatus;
  }

  public void setAttachStatus(AttachStatusEnum attachStatus) {
    this.attachStatus = attachStatus;
  }

  public FileAttachment getAttachment() {
    return attachment;
  }

  public void setAttachment(FileAttachment attachment) {
    this.attachment = attachment;
  }

  public Map<String, Object> getLocalExtension() {
    return localExtension;
  }

  /** Kept on this side only; MsgService.updateIMMessage stores it. */
  public void setLocalExtension(Map<String, Object> localExtension) {
    this.localExtension = localExtension;
  }
}
