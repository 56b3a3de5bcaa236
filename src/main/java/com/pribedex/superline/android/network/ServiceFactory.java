/*
 * Builds Retrofit service proxies over one shared OkHttp client that is rebuilt only once. Static
 * fields hold a Retrofit builder with the base URL and Gson converter, an initial Retrofit, and an
 * OkHttp builder with timeouts, retries and two interceptors. The first createService call adds
 * custom TLS trust and hostname checks plus the logging interceptor, then rebuilds the client and
 * Retrofit. Later calls find the logger already present and reuse that Retrofit, so every service
 * shares one client and interceptor chain.
 */
package com.pribedex.superline.android.network;

import com.pribedex.superline.android.util.AppLog;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class ServiceFactory {

    /**
     * Set to log full bodies, but HttpLogger discards every line; as an application interceptor it
     * also runs before the network interceptor adds its headers.
     */
    private static HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(new HttpLogger())
                    .setLevel(HttpLoggingInterceptor.Level.BODY);

    private static Retrofit.Builder retrofitBuilder =
            new Retrofit.Builder()
                    .baseUrl("https://api.service.example/superline-web/")
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

    /**
     * Built before okHttpBuilder is initialised, so it uses Retrofit's default OkHttpClient until
     * createService replaces it.
     */
    private static Retrofit retrofit = retrofitBuilder.build();

    // 设置OkHttpClient为属性，方便更改
    private static OkHttpClient.Builder okHttpBuilder =
            new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true).connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addNetworkInterceptor(new UserAgentInterceptor())
                    .addInterceptor(new ServerSetting());


    /**
     * Each call sets TLS options on the shared builder, but the client is rebuilt only while the
     * logger is absent, which is true on the first call alone. A TLS setup failure is logged and
     * swallowed, so the earlier or default TLS settings stay in force.
     */
    public static <S> S createService(Class<S> serviceClass) {
        if ("api.service.example" != null) {
            try {
                // Accepts only the two listed hosts, and each of them must also pass the
                // platform's default hostname check against the session's certificate.
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return (hostname.equals("api.service.example")||hostname.equals("storage.service.example"))
                                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };

                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, createTrustManagers(), new SecureRandom());

                okHttpBuilder.sslSocketFactory(sslContext.getSocketFactory())
                        .hostnameVerifier(hostnameVerifier);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.info("createService getCertificates e:"+e.getMessage());
            }
        }

        //开启日志
        if (!okHttpBuilder.interceptors().contains(loggingInterceptor)) {
            // Adding the logger doubles as the rebuilt flag; once it is present, this block is
            // skipped.
            okHttpBuilder.addInterceptor(loggingInterceptor);
            //用修改后的okHttpBuilder 创建 OkHttpClient
            retrofitBuilder.client(okHttpBuilder.build());
            //最后更新retrofit
            retrofit = retrofitBuilder.build();

        }
        return retrofit.create(serviceClass);
    }

    /**
     * Delegates to the system trust managers, then checks each certificate's validity period.
     */
    private static TrustManager[] createTrustManagers() {
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            // A null KeyStore loads the platform's default trust store, so the
                            // chain must pass the system checks first; any failure, including a
                            // failed cast, is rethrown as CertificateException.
                            javax.net.ssl.TrustManagerFactory trustManagerFactory = javax.net.ssl.TrustManagerFactory
                                    .getInstance("X509");
                            trustManagerFactory.init((KeyStore) null);
                            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                            }

                        } catch (Exception e) {
                            AppLog.info("verify CertificateException:"+e.getMessage());
                            throw new CertificateException(e);
                        }

                        // These checks run only after the system managers have accepted the chain,
                        // and they throw IllegalArgumentException rather than
                        // CertificateException.
                        if (chain == null) {
                            throw new IllegalArgumentException("Check Server X509Certificate[] is null");
                        }

                        if (!(chain.length > 0)) {
                            throw new IllegalArgumentException("Check Server X509Certificate[] is empty");
                        }

                        // checkValidity compares each certificate's validity window with the
                        // current clock, so one expired or not-yet-valid certificate anywhere in
                        // the chain fails the handshake.
                        for (X509Certificate cert : chain) {
                            try {
                                cert.checkValidity();
                            } catch (Exception e) {
                                AppLog.info("verify X509Certificate:"+e.getMessage());
                                throw new CertificateException(e);
                            }
                        }
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };
    }

    private static class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            // Log output is discarded.
        }
    }
}
