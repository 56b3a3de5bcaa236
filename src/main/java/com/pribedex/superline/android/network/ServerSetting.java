package com.pribedex.superline.android.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The setting that points the app at another server: when the Java system property
 * superline.server holds a base URL (such as http://127.0.0.1:8080), each request goes to that
 * scheme, host and port, keeping its path and query. Unset, requests go to the hosts in their URLs.
 */
public class ServerSetting implements Interceptor {

    public static String get() {
        return System.getProperty("superline.server");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String server = get();
        if (server != null) {
            HttpUrl target = HttpUrl.get(server);
            request = request.newBuilder().url(request.url().newBuilder()
                    .scheme(target.scheme()).host(target.host()).port(target.port()).build()).build();
        }
        return chain.proceed(request);
    }
}
