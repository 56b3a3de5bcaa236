package com.pribedex.superline.android;

import android.app.Application;
import android.content.Context;

import com.elvishew.xlog.XLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.StringUtil;
import com.pribedex.superline.android.view.activity.ChatActivity;

/**
 * The application: keeps the static instance every helper reads, sets up the log and the IM
 * client, signed in again with the stored account and with the stored message settings.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        XLog.init();
        String account = PreferenceStore.getYunxinAccid();
        LoginInfo loginInfo = StringUtil.isEmpty(account) ? null
                : new LoginInfo(account, PreferenceStore.getStringOrDefault(this, "yunxinToken", ""));
        SDKOptions options = new SDKOptions();
        options.statusBarNotificationConfig = notificationConfig();
        NIMClient.init(this, loginInfo, options);
        NIMClient.toggleNotification(PreferenceStore.getBoolean(this, "msgNotify", true));
    }

    /**
     * New messages in the status bar open their chat, with the stored sound and vibration.
     */
    public static StatusBarNotificationConfig notificationConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = ChatActivity.class;
        config.ring = PreferenceStore.getBoolean(instance, "msgRing", true);
        config.vibrate = PreferenceStore.getBoolean(instance, "msgVibrate", true);
        return config;
    }
}
