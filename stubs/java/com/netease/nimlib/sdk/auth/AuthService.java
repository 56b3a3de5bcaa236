// Stand-in for the NetEase IM SDK (IM cloud, not served): sign-in. The token is not checked, as there
// is no IM cloud to ask; the signed-in account is the side of the message store the app sees.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.ResponseCode;

public class AuthService {
  private volatile String account;

  public AbortableFuture<LoginInfo> login(LoginInfo info) {
    AbortableFuture<LoginInfo> f = new AbortableFuture<>();
    if (info == null || TextUtils.isEmpty(info.getAccount())) {
      return f.setResult(ResponseCode.RES_ENONEXIST, null, null);
    }
    account = info.getAccount();
    return f.setResult(ResponseCode.RES_SUCCESS, info, null);
  }

  public void logout() {
    account = null;
  }

  /** The signed-in account, or null. */
  public String getAccount() {
    return account;
  }
}
