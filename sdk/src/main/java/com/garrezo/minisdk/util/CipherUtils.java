package com.garrezo.minisdk.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtils {

    /**
     * Encrypts data with the AES key and IV; the result is Base64 text with no line breaks.
     */
    public static String encrypt(byte[] data, byte[] iv, String transformation, byte[] key) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, iv, transformation, key).doFinal(data), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts Base64 text made by {@link #encrypt}.
     */
    public static byte[] decrypt(String text, byte[] iv, String transformation, byte[] key) {
        try {
            return cipher(Cipher.DECRYPT_MODE, iv, transformation, key).doFinal(Base64.decode(text, Base64.DEFAULT));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, byte[] iv, String transformation, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * The hex MD5 of the text's UTF-8 bytes.
     */
    public static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The name of the cached file of a URL.
     */
    public static String toFileName(String url) {
        return digest(url);
    }
}
