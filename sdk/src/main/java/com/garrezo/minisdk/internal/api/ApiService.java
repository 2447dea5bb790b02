/*
 * Declares the form-encoded POST endpoints the SDK calls: crash upload, user identity, login,
 * activation, ad lookup and ad event reports. Each method returns a Retrofit Call of ApiResponse,
 * so a caller can enqueue it with ApiCallback or execute it synchronously. Because every method is
 * form-encoded, each request reaches EncryptInterceptor as a FormBody and goes out as a single
 * encrypted data field.
 */
package com.garrezo.minisdk.internal.api;

import com.garrezo.minisdk.ad.AdServiceConfig;
import com.garrezo.minisdk.ad.image.HKRewardVideoAd;
import com.garrezo.minisdk.internal.UniqueUser;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit 请求 接口定义
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("Auth/crash")
    retrofit2.Call<ApiResponse<Void>> reportCrash(
            @Field("crash_log") String msg,
            @Field("mobile_model") String model,
            @Field("version") String version);

    @FormUrlEncoded
    @POST("Auth/getUniqueUser")
    retrofit2.Call<ApiResponse<UniqueUser>> getUniqueUser(
            @Field("mobile_brand") String brand,
            @Field("mobile_model") String model);

    /**
     * The leading slash resolves this path from the host root, dropping any path segment in an
     * overridden base URL, while the other paths are appended to that base.
     */
    @FormUrlEncoded
    @POST("/Auth/login")
    retrofit2.Call<ApiResponse<UniqueUser>> login(@Field("userid") String userid);

    @FormUrlEncoded
    @POST("Auth/activate")
    retrofit2.Call<ApiResponse<Void>> activate(@Field("extra") String extra);

    /**
     * RetryInterceptor matches the last path segment, here adQuery, so renaming the path changes
     * whether failed responses are retried.
     */
    @FormUrlEncoded
    @POST("Advert/adQuery")
    retrofit2.Call<ApiResponse<Void>> queryAd(@Field("adtype_alias") String adtypeAlias);

    @FormUrlEncoded
    @POST("Advert/getAdvert")
    retrofit2.Call<ApiResponse<AdServiceConfig>> getAdvert(
            @Field("adtype_alias") String adTypeAlias,
            @Field("screen") int screen);

    @FormUrlEncoded
    @POST("Advert/getAdCreative")
    retrofit2.Call<ApiResponse<HKRewardVideoAd>> getAdCreative(
            @Field("adtype_alias") String adTypeAlias,
            @Field("screen") int screen);

    /**
     * Paths ending in show, succ_show and click are in the retry list, so with the default setting
     * one of these reports can be sent up to four times.
     */
    @FormUrlEncoded
    @POST("Advert/show")
    retrofit2.Call<ApiResponse<Void>> reportShow(
            @Field("adwords_id") int id,
            @Field("adtype_alias") String aliasName,
            @Field("acid") String acid,
            @Field("buttonId") int buttonId);

    @FormUrlEncoded
    @POST("Advert/succ_show")
    retrofit2.Call<ApiResponse<Void>> reportShowSuccess(
            @Field("adwords_id") int id,
            @Field("adtype_alias") String aliasName,
            @Field("acid") String acid);

    @FormUrlEncoded
    @POST("Advert/click")
    retrofit2.Call<ApiResponse<Void>> reportClick(
            @Field("adwords_id") int id,
            @Field("adtype_alias") String typeAlias,
            @Field("acid") String acid);

    /**
     * The caller supplies the whole URL, so this request skips the fixed paths but still passes
     * through the same interceptors and encryption.
     */
    @FormUrlEncoded
    @POST
    retrofit2.Call<ApiResponse<Void>> uploadDuration(
            @Url String url,
            @Field("duration") int duration,
            @Field("userid")String userid);
}
