// Stand-in for the NetEase IM SDK (IM cloud, not served): an in-process IM service. One message store
// in this process serves every account; see MsgService. Observers and callbacks run on the main thread.
package com.netease.nimlib.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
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
  private static volatile StatusBarNotificationConfig notificationConfig;
  private static volatile boolean notificationOn;
  /** Counts init calls; work queued before the latest init is dropped, as that init starts afresh. */
  private static volatile int generation;

  /**
   * Starts afresh (no messages, contacts or cached users, notifications on with the options'
   * config) and signs in with info unless it is null.
   */
  public static void init(Context c, LoginInfo info, SDKOptions options) {
    synchronized (services) {
      services.clear();
    }
    generation++;
    context = c.getApplicationContext();
    notificationConfig = options == null ? null : options.statusBarNotificationConfig;
    notificationOn = true;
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

  /** Whether new messages show in the status bar. */
  public static void toggleNotification(boolean on) {
    notificationOn = on;
  }

  public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    notificationConfig = config;
  }

  // The helpers below serve the stand-in's services.

  public static Context getContext() {
    return context;
  }

  public static void runOnMain(Runnable r) {
    int g = generation;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (g == generation) r.run();
    });
  }

  public static void runInBackground(Runnable r) {
    int g = generation;
    worker.execute(() -> {
      if (g == generation) r.run();
    });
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

  /**
   * Posts m, an incoming message of the signed-in account, to the status bar when notifications are
   * on and a config names the entrance: the sender's name and text; a tap starts the entrance with
   * NOTIFY_CONTENT holding m. One notification a sender, replaced by the next.
   */
  public static void showNotification(IMMessage m, String text) {
    StatusBarNotificationConfig config = notificationConfig;
    if (!notificationOn || config == null || config.notificationEntrance == null) {
      return;
    }
    NIMSDK.getUserService().fetchUserInfo(Collections.singletonList(m.getFromAccount()))
        .setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
          @Override
          public void onResult(int code, List<NimUserInfo> users, Throwable exception) {
            String name = users == null || users.isEmpty() ? m.getFromAccount() : users.get(0).getName();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              String channel = "nim_message" + (config.ring ? "_ring" : "") + (config.vibrate ? "_vibrate" : "");
              NotificationChannel c = new NotificationChannel(channel, "消息", NotificationManager.IMPORTANCE_HIGH);
              if (!config.ring) {
                c.setSound(null, null);
              }
              c.enableVibration(config.vibrate);
              manager.createNotificationChannel(c);
              builder = new Notification.Builder(context, channel);
            } else {
              builder = new Notification.Builder(context).setDefaults((config.ring ? Notification.DEFAULT_SOUND : 0)
                  | (config.vibrate ? Notification.DEFAULT_VIBRATE : 0));
            }
            Intent intent = new Intent(context, config.notificationEntrance)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>(Collections.singletonList(m)));
            int id = m.getFromAccount().hashCode();
            manager.notify(id, builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(name)
                .setContentText(text).setAutoCancel(true).setWhen(m.getTime())
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
          }
        });
  }
}
