/*
 * Rewrites the headers of each outgoing request at the network level. It replaces User-Agent with
 * one built from the OS release, package name and app version. It then appends fixed content,
 * connection, accept and language headers and passes the request on.
 */
package com.pribedex.superline.android.network;

import android.os.Build;

import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.util.AppUtils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截修改user-agent值
 */
public class UserAgentInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request original = chain.request();

        // modify "User-Agent" values then return hander
        String user_agent = "Android/" + Build.VERSION.RELEASE + " " + MyApplication.getInstance().getPackageName() + "/" + AppUtils.getVersionName(MyApplication.getInstance()) + " channel/101";
        // set replaces any existing User-Agent, but the addHeader calls below append, so a request
        // that already carries one of those headers ends up with two values.
        Headers user_agent_header = original.headers().newBuilder().set("User-Agent", user_agent).build();
        final Request request = original.newBuilder().headers(user_agent_header)
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .addHeader("Content-Encoding", "gzip")
                .addHeader("Connection", "close")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", "zh-cn")
                .build();
        return chain.proceed(request);
    }

}
