// Stand-in for the NetEase IM SDK (IM cloud, not served): the message store of this process. It keeps
// a side per account: a message from A to B is stored on A's side (session B, Out) and on B's side
// (session A, In). Recent contacts and unread counts are derived from the messages. Calls act on the
// signed-in account's side, and a side's events reach the observers only while its account is signed
// in. Uploading copies a file into files/nim/store (url = that copy); downloading copies it from
// there into files/nim/<account>.
package com.netease.nimlib.sdk.msg;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.nos.NosService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgService {
  /** With SessionTypeEnum.None (as "all" is): no conversation is in front. */
  public static final String MSG_CHATTING_ACCOUNT_NONE = "none";

  private final Map<String, List<IMMessage>> sides = new HashMap<>();
  private final Map<String, Map<String, RecentContact>> recents = new HashMap<>();
  // the conversation in front (all: the list of them), and whose side it is on
  private String chattingOwner, chatting;
  private boolean chattingAll;

  private static String me() {
    return NIMSDK.getAuthService().getAccount();
  }

  private static MsgServiceObserve observe() {
    return NIMSDK.getMsgServiceObserve();
  }

  private List<IMMessage> side(String owner) {
    return sides.computeIfAbsent(owner, k -> new ArrayList<>());
  }

  private Map<String, RecentContact> recents(String owner) {
    return recents.computeIfAbsent(owner, k -> new HashMap<>());
  }

  /** Stores a copy of m on owner's side in place of the one with its uuid; with add, also if none. */
  private void save(String owner, IMMessage m, boolean add) {
    List<IMMessage> list = side(owner);
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getUuid().equals(m.getUuid())) {
        list.set(i, m.copy(false));
        return;
      }
    }
    if (add) {
      list.add(m.copy(false));
    }
  }

  /** Makes m owner's last message with peer; unread counts it unless that conversation is in front. */
  private RecentContact touch(String owner, String peer, IMMessage m, boolean unread) {
    RecentContact old = recents(owner).get(peer);
    int n = old == null ? 0 : old.getUnreadCount();
    if (unread && !(owner.equals(me()) && owner.equals(chattingOwner) && peer.equals(chatting))) {
      n++;
    }
    RecentContact c = new RecentContact(peer, m.getSessionType(), summary(m), m.getTime(), n);
    recents(owner).put(peer, c);
    return c;
  }

  private static String summary(IMMessage m) {
    switch (m.getMsgType()) {
      case image:
        return "[图片]";
      case audio:
        return "[语音]";
      case video:
        return "[视频]";
      default:
        return m.getContent();
    }
  }

  private static String suffix(String path) {
    String name = new File(path).getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot);
  }

  /**
   * Sends msg from the signed-in account, which must have made it, to its session id: stored as
   * sending, its attachment uploaded on a background thread, then msg itself turns success (or fail)
   * and goes to observeMsgStatus, the peer's side gets an In copy (observeReceiveMessage and
   * observeRecentContact, and the status bar unless the peer has it in front), and the future
   * succeeds.
   */
  public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
    AbortableFuture<Void> f = new AbortableFuture<>();
    String me = me();
    if (me == null || !me.equals(msg.getFromAccount()) || TextUtils.isEmpty(msg.getSessionId())) {
      msg.setStatus(MsgStatusEnum.fail);
      NIMClient.notify(me, observe().status, msg);
      return f.setResult(me == null ? ResponseCode.RES_FORBIDDEN : ResponseCode.RES_ENONEXIST, null, null);
    }
    msg.setStatus(MsgStatusEnum.sending);
    RecentContact c;
    synchronized (this) {
      save(me, msg, true);
      c = touch(me, msg.getSessionId(), msg, false);
    }
    NIMClient.notify(me, observe().recent, Collections.singletonList(c));
    FileAttachment a = msg.getAttachment();
    NIMClient.runInBackground(() -> {
      String url = null;
      Exception error = null;
      if (a != null) {
        try {
          File store = new File(NIMClient.getContext().getFilesDir(), "nim/store");
          url = NosService.fetch(a.getPath(), new File(store, msg.getUuid() + suffix(a.getPath())));
        } catch (Exception e) {
          error = e;
        }
      }
      String u = url;
      Exception err = error;
      NIMClient.runOnMain(() -> sent(me, msg, u, err, f));
    });
    return f;
  }

  private void sent(String me, IMMessage msg, String url, Exception error, AbortableFuture<Void> f) {
    FileAttachment a = msg.getAttachment();
    msg.setStatus(error == null ? MsgStatusEnum.success : MsgStatusEnum.fail);
    if (a != null) {
      a.setUrl(url);
      msg.setAttachStatus(error == null ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
    }
    String peer = msg.getSessionId();
    IMMessage in = msg.copy(true);
    RecentContact c = null;
    synchronized (this) {
      save(me, msg, false);
      if (error == null) {
        save(peer, in, true);
        c = touch(peer, me, in, true);
      }
    }
    MsgServiceObserve o = observe();
    if (url != null) {
      long n = new File(url).length();
      NIMClient.notify(me, o.progress, new AttachmentProgress(n, n));
    }
    NIMClient.notify(me, o.status, msg);
    if (c != null) {
      NIMClient.notify(peer, o.receive, Collections.singletonList(in));
      NIMClient.notify(peer, o.recent, Collections.singletonList(c));
      NIMClient.runOnMain(() -> {
        if (peer.equals(me()) && !inFront(peer, me)) {
          NIMClient.showNotification(in, summary(in));
        }
      });
    }
    f.setResult(error == null ? ResponseCode.RES_SUCCESS : ResponseCode.RES_EXCEPTION, null, error);
  }

  /**
   * Copies msg's attachment from the store into this side's folder on a background thread: the file
   * (path, and thumbPath for an image), or with thumb for a video its first frame (thumbPath). msg
   * goes transferring, then transferred (or fail), is stored and goes to observeMsgStatus. A file
   * that is already here is not copied again.
   */
  public AbortableFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
    AbortableFuture<Void> f = new AbortableFuture<>();
    FileAttachment a = msg.getAttachment();
    if (a == null) {
      return f.setResult(ResponseCode.RES_ENONEXIST, null, null);
    }
    boolean frame = thumb && a instanceof VideoAttachment;
    String have = frame ? a.getThumbPath() : a.getPath();
    if (have != null && new File(have).exists() || msg.getAttachStatus() == AttachStatusEnum.transferring) {
      return f.setResult(ResponseCode.RES_SUCCESS, null, null);
    }
    String me = me();
    String source = frame && a.getPath() != null && new File(a.getPath()).exists() ? a.getPath() : a.getUrl();
    msg.setAttachStatus(AttachStatusEnum.transferring);
    NIMClient.runInBackground(() -> {
      String path = null;
      try {
        File file = new File(NIMClient.getContext().getFilesDir(),
            "nim/" + me + "/" + msg.getUuid() + (frame ? ".jpg" : suffix(source)));
        path = frame ? saveFrame(source, file) : NosService.fetch(source, file);
      } catch (Exception e) {
        // path stays null: the download failed
      }
      String p = path;
      NIMClient.runOnMain(() -> {
        if (p != null && (frame || a instanceof ImageAttachment)) {
          a.setThumbPath(p);
        }
        if (p != null && !frame) {
          a.setPath(p);
        }
        msg.setAttachStatus(p != null ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        synchronized (this) {
          save(me, msg, false);
        }
        NIMClient.notify(me, observe().status, msg);
        f.setResult(p != null ? ResponseCode.RES_SUCCESS : ResponseCode.RES_EXCEPTION, null, null);
      });
    });
    return f;
  }

  private static String saveFrame(String video, File file) throws Exception {
    MediaMetadataRetriever r = new MediaMetadataRetriever();
    try {
      r.setDataSource(video);
      Bitmap b = r.getFrameAtTime();
      file.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(file)) {
        b.compress(Bitmap.CompressFormat.JPEG, 85, out);
      }
      return file.getPath();
    } finally {
      r.release();
    }
  }

  /** Stores msg as it now is (e.g. its local extension). */
  public synchronized void updateIMMessage(IMMessage msg) {
    save(me(), msg, false);
  }

  /** Deletes msg from this side. */
  public synchronized void deleteChattingHistory(IMMessage msg) {
    side(me()).removeIf(m -> m.getUuid().equals(msg.getUuid()));
  }

  /** Whether owner has the conversation with peer, or the list of all of them, in front. */
  private synchronized boolean inFront(String owner, String peer) {
    return owner.equals(chattingOwner) && (chattingAll || peer.equals(chatting));
  }

  /**
   * With P2P, account's conversation is in front: its unread count goes to 0 and stays 0 while it
   * is. With None, none is; "all" then means the list of conversations is (no notifications).
   */
  public void setChattingAccount(String account, SessionTypeEnum type) {
    String me = me();
    RecentContact c;
    synchronized (this) {
      chattingOwner = me;
      chatting = type == SessionTypeEnum.P2P ? account : null;
      chattingAll = type == SessionTypeEnum.None && "all".equals(account);
      c = me == null || chatting == null ? null : recents(me).get(chatting);
      if (c == null || c.getUnreadCount() == 0) {
        return;
      }
      c = new RecentContact(c.getContactId(), c.getSessionType(), c.getContent(), c.getTime(), 0);
      recents(me).put(chatting, c);
    }
    NIMClient.notify(me, observe().recent, Collections.singletonList(c));
  }

  /** anchor's session on this side, older than the anchor (time 0: no bound) or newer, ascending. */
  private synchronized List<IMMessage> find(IMMessage anchor, MsgTypeEnum type, boolean older) {
    List<IMMessage> out = new ArrayList<>();
    long t = anchor.getTime();
    for (IMMessage m : side(me())) {
      if (m.getSessionId().equals(anchor.getSessionId()) && m.getSessionType() == anchor.getSessionType()
          && !m.getUuid().equals(anchor.getUuid()) && (type == null || m.getMsgType() == type)
          && (older ? t == 0 || m.getTime() < t : m.getTime() > t)) {
        out.add(m.copy(false));
      }
    }
    out.sort((x, y) -> Long.compare(x.getTime(), y.getTime()));
    return out;
  }

  /** The limit messages nearest the anchor in that direction, by ascending time (asc) or descending. */
  public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                              int limit, boolean asc) {
    boolean older = direction == QueryDirectionEnum.QUERY_OLD;
    List<IMMessage> all = find(anchor, null, older);
    int n = Math.min(limit, all.size());
    List<IMMessage> out = new ArrayList<>(older ? all.subList(all.size() - n, all.size()) : all.subList(0, n));
    if (!asc) {
      Collections.reverse(out);
    }
    return new AbortableFuture<List<IMMessage>>().setResult(ResponseCode.RES_SUCCESS, out, null);
  }

  /** The session's messages of that type older than the anchor (time 0: no bound), newest first. */
  public InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, IMMessage anchor, int limit) {
    List<IMMessage> all = find(anchor, type, true);
    Collections.reverse(all);
    List<IMMessage> out = new ArrayList<>(all.subList(0, Math.min(limit, all.size())));
    return new AbortableFuture<List<IMMessage>>().setResult(ResponseCode.RES_SUCCESS, out, null);
  }

  /** This side's conversations, newest first. */
  public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
    List<RecentContact> out = new ArrayList<>(recents(me()).values());
    out.sort((x, y) -> Long.compare(y.getTime(), x.getTime()));
    return new AbortableFuture<List<RecentContact>>().setResult(ResponseCode.RES_SUCCESS, out, null);
  }

  /** Removes the conversation from this side (its messages stay; a new one brings it back). */
  public synchronized void deleteRecentContact(RecentContact contact) {
    recents(me()).remove(contact.getContactId());
  }

  /** The sum of this side's unread counts. */
  public synchronized int getTotalUnreadCount() {
    int n = 0;
    for (RecentContact c : recents(me()).values()) {
      n += c.getUnreadCount();
    }
    return n;
  }
}
