/*
 * Lazily builds one shared OkHttp client, a Retrofit instance on top of it, and the ApiService
 * proxy that getApi returns. The base URL comes from the minisdk.api.url system property when it
 * is set, and is read once at construction. Interceptors run in the order they are added:
 * encryption, then optional body logging, then retry. So the logger sees the encrypted body, and
 * each retry resends that same encrypted request.
 */
package com.garrezo.minisdk.internal.api;

import com.garrezo.minisdk.internal.api.converter.GsonConverterFactory;
import com.garrezo.minisdk.util.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class ApiClient {

    private static final String BASE_URL = "https://mapi.minisdk.example/";

    private static ApiClient instance;

    private final ApiService api;
    private final OkHttpClient client;
    private final Retrofit retrofit;

    private ApiClient() {
        //创建okHttp实例
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15,TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // Added first so that logging and retry work on the rewritten encrypted request rather
        // than on the original fields.
        builder.addInterceptor(EncryptInterceptor.create());
        if(Logger.enabled()) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(httpLoggingInterceptor);
        }
        // Being last of the application interceptors, a retry reruns only the network part of the
        // chain and does not encrypt again.
        builder.addInterceptor(RetryInterceptor.create());
        client = builder.build();

        //创建Retrofit
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("minisdk.api.url", BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.createDefault())
                .build();
        api = retrofit.create(ApiService.class);
    }

    /**
     * Double-checked locking means only the first callers take the lock, and later calls return
     * the cached instance directly.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public  static ApiService getApi() {
        return getInstance().api;
    }

    /**
     * Extra service interfaces built here share this client's base URL, converter and
     * interceptors.
     */
    public <T> T createService(Class<T> service) {
        return this.retrofit.create(service);
    }

    public OkHttpClient getClient() {
        return this.client;
    }

    public Retrofit getRetrofit() {
        return this.retrofit;
    }

}
