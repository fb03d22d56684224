/*
 * Passes each message straight to android.util.Log at debug or error level, with no switch to
 * silence it.
 */
package com.ixsatra.kernelCyberNorth.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
