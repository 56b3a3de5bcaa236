package com.pribedex.superline.android;

import android.app.Application;
import android.content.Context;

import com.elvishew.xlog.XLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.pribedex.superline.android.util.PreferenceStore;
import com.pribedex.superline.android.util.StringUtil;

/**
 * The application: keeps the static instance every helper reads, sets up the log and the IM
 * client, signed in again with the stored account.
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
        NIMClient.init(this, loginInfo, null);
    }
}
