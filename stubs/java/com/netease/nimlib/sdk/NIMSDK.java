// Stand-in for the NetEase IM SDK (IM cloud, not served): static getters of the services.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.uinfo.UserService;

public class NIMSDK {
  public static MsgService getMsgService() {
    return NIMClient.getService(MsgService.class);
  }

  public static MsgServiceObserve getMsgServiceObserve() {
    return NIMClient.getService(MsgServiceObserve.class);
  }

  public static UserService getUserService() {
    return NIMClient.getService(UserService.class);
  }

  public static AuthService getAuthService() {
    return NIMClient.getService(AuthService.class);
  }
}
