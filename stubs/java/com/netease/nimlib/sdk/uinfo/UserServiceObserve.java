// Stand-in for the NetEase IM SDK (IM cloud, not served): user info fetched afresh, on the main thread.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserServiceObserve {
  final List<Observer<List<NimUserInfo>>> update = new CopyOnWriteArrayList<>();

  /** register true adds the observer, false removes it. */
  public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
    update.remove(observer);
    if (register) {
      update.add(observer);
    }
  }
}
