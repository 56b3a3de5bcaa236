// Stand-in for the NetEase IM SDK (IM cloud, not served): user info. The directory is the app's
// backend stand-in, at the Java system property superline.server: GET <server>/im/users?accids=a,b
// answers [{"account":"a","name":"…","avatar":"…"}]. Without the property there is no directory.
package com.netease.nimlib.sdk.uinfo;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

public class UserService {
  private final Map<String, NimUserInfo> cache = new ConcurrentHashMap<>();

  /** From the cache (filled by fetchUserInfo), or null. */
  public NimUserInfo getUserInfo(String account) {
    return account == null ? null : cache.get(account);
  }

  /** The cached ones of accounts; any thread. */
  public List<NimUserInfo> getUserInfoList(List<String> accounts) {
    List<NimUserInfo> out = new ArrayList<>();
    for (String a : accounts) {
      NimUserInfo u = getUserInfo(a);
      if (u != null) {
        out.add(u);
      }
    }
    return out;
  }

  /** Asks the directory on a background thread, fills the cache and tells observeUserInfoUpdate. */
  public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
    AbortableFuture<List<NimUserInfo>> f = new AbortableFuture<>();
    String server = System.getProperty("superline.server");
    if (TextUtils.isEmpty(server)) {
      return f.setResult(ResponseCode.RES_ENONEXIST, null, null);
    }
    List<String> ids = new ArrayList<>();
    for (String a : accounts) {
      ids.add(Uri.encode(a));
    }
    NIMClient.runInBackground(() -> {
      try (InputStream in = new URL(server + "/im/users?accids=" + TextUtils.join(",", ids)).openStream()) {
        JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        List<NimUserInfo> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
          JSONObject o = array.getJSONObject(i);
          NimUserInfo u = new NimUserInfo(o.getString("account"), o.optString("name"), o.optString("avatar"));
          cache.put(u.getAccount(), u);
          out.add(u);
        }
        NIMClient.notify(null, NIMClient.getService(UserServiceObserve.class).update, out);
        f.setResult(ResponseCode.RES_SUCCESS, out, null);
      } catch (Exception e) {
        f.setResult(ResponseCode.RES_EXCEPTION, null, e);
      }
    });
    return f;
  }
}
