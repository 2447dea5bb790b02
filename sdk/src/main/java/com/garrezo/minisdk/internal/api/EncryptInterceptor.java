/*
 * Rewrites each POST whose body is a form so that the server receives one field, data, holding the
 * signed and encrypted text of all original fields, plus any common fields ParamsEncryptor adds.
 * The User-Agent header is also replaced with the device user agent. GET requests and non-form
 * bodies pass through untouched.
 */
package com.garrezo.minisdk.internal.api;

import android.text.TextUtils;

import com.garrezo.minisdk.internal.ContextHolder;
import com.garrezo.minisdk.util.DeviceInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 对 POST 表单请求的数据进行签名和加密
 */
class EncryptInterceptor implements Interceptor {

    private EncryptInterceptor() {

    }

    static EncryptInterceptor create()
    {
        return new EncryptInterceptor();
    }

    private boolean containsChinese(String str) {
        if (TextUtils.isEmpty(str)) return false;
        // Matches one character in the common CJK range or one of the listed full-width
        // punctuation marks, and a single match is enough to return true.
        String regex = "[\u4e00-\u9fa5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();
        RequestBody body = original.body();

        // Only FormBody is rewritten, so multipart or raw bodies are sent exactly as built.
        if (original.method().equals("POST") && body instanceof FormBody) {
            FormBody.Builder encryptBodyBuilder;

            // 1. 获取原来请求的Body构建的参数Map
            FormBody formBody = (FormBody) body;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < formBody.size(); ++i) {
                // Names and values are read in URL-encoded form, so the signature and ciphertext
                // cover the encoded text, and a repeated name keeps only its last value.
                params.put(formBody.encodedName(i), formBody.encodedValue(i));
            }

            // 2. 对参数做签名和加密运算
            String encryptParam = ParamsEncryptor.signAndEncrypt(params);

            // 4. 重新创建请求体, 只包含data字段
            encryptBodyBuilder = new FormBody.Builder().add("data", encryptParam);

            // 5. 替换原来的请求体
            Request.Builder builder = original.newBuilder().method(original.method(), encryptBodyBuilder.build());
            String userAgent = DeviceInfo.getUserAgent(ContextHolder.getContext());

            // Those characters are not allowed in OkHttp header values, so such a user agent is
            // not set and the request keeps its usual header.
            if (!containsChinese(userAgent)) {
                builder.header("User-Agent", userAgent);
            }

            original = builder.build();
        }

        return chain.proceed(original);
    }
}
