/*
 * Turns an encrypted HTTP response into a typed object: the whole body is read as text, decrypted
 * with the fixed cipher settings from AesConfig, logged, then parsed by the Gson TypeAdapter.
 */
package com.garrezo.minisdk.internal.api.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.garrezo.minisdk.internal.AesConfig;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.CipherUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

  private static final String TAG = "GsonResponseBodyConvert";

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public T convert(ResponseBody value) throws IOException {
    // value.string() reads the entire body into memory, and decryption must finish first because
    // the adapter only ever sees the plain JSON.
    byte[] data = CipherUtils.decrypt(value.string(), AesConfig.IV_BYTES, AesConfig.CIPHER_TRANSFORMATION, AesConfig
        .KEY_BYTES);
    // Decodes the decrypted bytes with the platform default charset.
    String json = new String(data);
    Logger.d(TAG, "encrypt after : " + json);
    return adapter.fromJson(json);
  }

}
