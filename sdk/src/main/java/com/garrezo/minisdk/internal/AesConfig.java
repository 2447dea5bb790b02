/*
 * Holds the AES key, the IV and the CBC transformation string that go with them. The key and the
 * IV are each 16 bytes long, so the key size is AES-128.
 */
package com.garrezo.minisdk.internal;

public final class AesConfig {

    public static final byte[] KEY_BYTES = new byte[]{
            'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C',
            'E', 'H', 'O', 'L', 'D', 'E', 'R', '!'
    };


    public static final byte[] IV_BYTES = new byte[]{
            'I', 'V', '_', 'P', 'L', 'A', 'C', 'E',
            'H', 'O', 'L', 'D', 'E', 'R', '_', '_'
    };

    /**
     * 密钥和IV均为16字节
     */
    public static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
}
