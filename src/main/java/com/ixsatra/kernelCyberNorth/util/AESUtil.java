/*
 * Encrypts and decrypts API strings with AES, building a fresh Cipher on every call so that no
 * cipher state is shared between calls.
 */
package com.ixsatra.kernelCyberNorth.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据的 AES 加解密：AES/ECB/PKCS5Padding，密钥取 UTF-8 字节补零（或截断）到 16 位，密文为 Base64
 */
public class AESUtil {

    /**
     * 解密，失败（如内容为空或密钥不对）返回 null
     */
    public static String Decrypt(String content, String key) {
        try {
            // Any failure is caught and turns into null, such as bad Base64, a padding error from
            // a wrong key, or null content or key.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 加密，失败返回 null
     */
    public static String Encrypt(String content, String key) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text on one line, and the DEFAULT decoding in Decrypt
            // accepts it.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The key bytes are copied into a 16-byte array: "abc" gives three bytes followed by
        // thirteen zeros, and a 20-byte key loses its last four bytes.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
