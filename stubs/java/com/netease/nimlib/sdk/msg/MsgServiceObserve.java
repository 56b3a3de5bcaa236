// Stand-in for the NetEase IM SDK (IM cloud, not served): message events of the signed-in account's
// side, on the main thread. register true adds the observer, false removes it.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsgServiceObserve {
  final List<Observer<List<IMMessage>>> receive = new CopyOnWriteArrayList<>();
  final List<Observer<IMMessage>> status = new CopyOnWriteArrayList<>();
  final List<Observer<AttachmentProgress>> progress = new CopyOnWriteArrayList<>();
  final List<Observer<List<RecentContact>>> recent = new CopyOnWriteArrayList<>();

  static <T> void set(List<T> list, T observer, boolean register) {
    list.remove(observer);
    if (register) {
      list.add(observer);
    }
  }

  /** New messages from peers. */
  public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
    set(receive, observer, register);
  }

  /** A message whose status or attachment changed: the instance that was sent or downloaded. */
  public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
    set(status, observer, register);
  }

  /** Upload progress of attachments. */
  public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
    set(progress, observer, register);
  }

  /** Changed conversations. */
  public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
    set(recent, observer, register);
  }
}
