/*
 * Writes debug lines under one tag while the static isPrint flag is on, and drops null messages.
 */
package com.ixsatra.kernelCyberNorth.ble.utils;

import android.util.Log;

/**
 * 蓝牙日志，BleManager.enableLog 控制是否输出
 */
public class BleLog {
    /**
     * Shared by every caller, so enableLog(false) silences all BleLog output.
     */
    public static boolean isPrint = true;
    private static final String TAG = "BleLog";

    public static void d(String msg) {
        if (isPrint && msg != null) {
            Log.d(TAG, msg);
        }
    }
}
