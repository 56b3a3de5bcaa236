// Stand-in for the NetEase IM SDK (IM cloud, not served): an in-process IM service. One message store
// in this process serves every account; see MsgService. Observers and callbacks run on the main thread.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NIMClient {
  private static final Map<Class<?>, Object> services = new HashMap<>();
  private static final Executor worker = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "nim-worker");
    t.setDaemon(true);
    return t;
  });
  private static Context context;

  /** Starts afresh (no messages, contacts or cached users) and signs in with info unless it is null. */
  public static void init(Context c, LoginInfo info, SDKOptions options) {
    synchronized (services) {
      services.clear();
    }
    context = c.getApplicationContext();
    if (info != null) {
      getService(AuthService.class).login(info);
    }
  }

  /** The one instance of a service class, made on first use. */
  public static <T> T getService(Class<T> c) {
    synchronized (services) {
      Object s = services.get(c);
      if (s == null) {
        try {
          services.put(c, s = c.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
          throw new IllegalArgumentException(c.getName(), e);
        }
      }
      return c.cast(s);
    }
  }

  // The helpers below serve the stand-in's services.

  public static Context getContext() {
    return context;
  }

  public static void runOnMain(Runnable r) {
    new Handler(Looper.getMainLooper()).post(r);
  }

  public static void runInBackground(Runnable r) {
    worker.execute(r);
  }

  /** Tells the observers on the main thread, if owner (null: anyone) is signed in by then. */
  public static <T> void notify(String owner, List<Observer<T>> observers, T event) {
    runOnMain(() -> {
      if (owner == null || owner.equals(getService(AuthService.class).getAccount())) {
        for (Observer<T> o : observers) {
          o.onEvent(event);
        }
      }
    });
  }
}
