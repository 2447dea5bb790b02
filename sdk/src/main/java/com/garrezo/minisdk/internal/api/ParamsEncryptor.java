/*
 * Turns a map of request fields into one encrypted string in four steps. It removes empty values,
 * adds the app id, channel, device ids and user id, adds a sign digest, and then encrypts the
 * sorted query string with the cipher settings in AesConfig. The caller's map is changed in place.
 * The sign is computed before the sign key exists, so it covers every other field but is itself
 * part of the encrypted text.
 */
package com.garrezo.minisdk.internal.api;

import android.content.Context;
import android.text.TextUtils;

import com.garrezo.minisdk.internal.AesConfig;
import com.garrezo.minisdk.internal.ContextHolder;
import com.garrezo.minisdk.internal.MetaConfig;
import com.garrezo.minisdk.internal.GarreZoMiniSDKImpl;
import com.garrezo.minisdk.util.ApkChannelReader;
import com.garrezo.minisdk.util.CipherUtils;
import com.garrezo.minisdk.util.DeviceInfo;
import com.garrezo.minisdk.util.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ParamsEncryptor {

    private static final String TAG = "ParamsEncrypted";

    /**
     * 加密和签名, 主要用于Get/Post参数内容加密
     * @param params 待加密的参数
     * @return 加密后的字符串
     */
    public static String signAndEncrypt(Map<String, String> params)
    {
        // 1. 删除值为空的字段
        removeEmptyValues(params);

        // 2. 参数添加 app id, 渠道, imei, android id, userid 等基本信息
        addCommonParams(params);

        // 3. 生成sign摘要并且添加到Params中
        params.put("sign", computeSign(params));

        // 4. 对参数进行加密
        return encryptQuery(params);
    }

    /**
     * 构造+加密 Query中的整个参数内容
     * @param params 待加密的参数，包含签名
     * @return 加密后的字符串
     */
    private static String encryptQuery(Map<String, String> params)
    {
        // The query includes the sign field, so the receiver can check the digest after
        // decrypting.
        String query = buildQueryString(params);
        Logger.d(TAG, "encrypt before : " + query);
        return CipherUtils.encrypt(query.getBytes(), AesConfig.IV_BYTES, AesConfig.CIPHER_TRANSFORMATION, AesConfig.KEY_BYTES);
    }

    /**
     * 生成签名摘要
     * @param params 待签名的参数，不包含签名
     * @return 小写的签名字符串
     */
    private static String computeSign(Map<String, String> params)
    {
        // The app key is appended after the sorted query before hashing; for example {b=2, a=1}
        // with key K hashes "a=1&b=2K".
        return CipherUtils.digest(buildQueryString(params) + MetaConfig.getAppKey()).toLowerCase();
    }

    /**
     * 构建Query参数
     * @param params Query参数 map
     * @return Query参数字符串
     */
    private static String buildQueryString(Map<String, String> params)
    {
        // TreeMap sorts keys in natural String order, so the output does not depend on HashMap
        // order; for example {userid=7, appId=3} gives "appId=3&userid=7", and uppercase sorts
        // before lowercase.
        TreeMap<String, String> postTree = new TreeMap<>(params);
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, String> entry : postTree.entrySet()){
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("&");
        }
        // Drops the trailing '&', which needs at least one entry; this holds here because
        // addCommonParams always puts appId first.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 添加基础的参数字段
     * @param params Query参数 map
     */
    private static void addCommonParams(Map<String, String> params)
    {
        Context context = ContextHolder.getContext();

        params.put("appId", String.valueOf(MetaConfig.getAppId()));
        params.put("channel_id", ApkChannelReader.getChannel(context));
        params.put("imei", DeviceInfo.getImei(context));

        // android_id is added only when non-empty, but channel_id and imei go in even when empty,
        // because the empty-value pass has already run.
        if (!TextUtils.isEmpty(DeviceInfo.getAndroidId(context))) {
            params.put("android_id", DeviceInfo.getAndroidId(context));
        }

        // A userid sent by the caller, as login and uploadDuration do, wins. An empty one was
        // already removed, so the SDK's current id fills in when it is known.
        if (!params.containsKey("userid")) {
            String userid = GarreZoMiniSDKImpl.getInstance().getUserId();
            if (userid != null) {
                params.put("userid", userid);
            }
        }
    }

    /**
     * 删除 Query参数 中值为空的字段
     * @param params Query参数 map
     */
    private static void removeEmptyValues(Map<String, String> params)
    {
        // Removing through the iterator filters the map in place without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            if (TextUtils.isEmpty(iter.next().getValue())) {
                iter.remove();
            }
        }
    }
}
