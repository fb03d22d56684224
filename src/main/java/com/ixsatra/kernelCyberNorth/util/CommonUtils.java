/*
 * Small static helpers that return a random UUID string and convert bytes to hex.
 */
package com.ixsatra.kernelCyberNorth.util;

import java.util.UUID;

public class CommonUtils {

    /**
     * 设备标识
     */
    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 字节数组转大写十六进制字符串，如 {0x0A, (byte) 0xA5} 得 "0AA5"
     */
    public static String byteArrayToHexStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // Two characters per byte, so an empty array gives an empty string.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF turns the signed byte into 0..255, so (byte) 0xA5, which is -91,
            // prints as A5.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
