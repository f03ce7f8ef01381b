package com.solvenex.worker.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding. Key bytes = key.getBytes(UTF-8), so the 32-hex-char RSAUtils.getUUID() key gives AES-256.
 */
public class AESFive {

    static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    public static byte[] encrypt(String content, String key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decrypt(byte[] content, String key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(content);
    }

    /**
     * Drops the control characters that may surround (or sit in) decrypted text.
     */
    public static String filter(String text) {
        return text.replaceAll("[\\x00-\\x1F\\x7F\\uFEFF]", "");
    }
}
