package com.solvenex.worker.utils;

import javax.crypto.Cipher;

/**
 * Byte-array form of AESFive.encrypt (same cipher and key derivation).
 */
public class AESUtil {

    public static byte[] encrypt(byte[] content, String key) throws Exception {
        return AESFive.cipher(Cipher.ENCRYPT_MODE, key).doFinal(content);
    }
}
