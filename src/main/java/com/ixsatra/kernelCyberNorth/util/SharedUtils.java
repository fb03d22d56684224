/*
 * Wraps one private SharedPreferences file for the SDK behind a lazily created singleton. init
 * must run before getString or saveString, since both use the preferences object that init sets.
 */
package com.ixsatra.kernelCyberNorth.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences 存取（uuid、ble-mac）
 */
public class SharedUtils {
    private static final String NAME = "kernelCyberNorth";
    private static SharedUtils mInstance;
    /**
     * Null until init runs, so reading or writing earlier throws a NullPointerException.
     */
    private SharedPreferences sp;

    public static SharedUtils mInstance() {
        if (null == mInstance) {
            synchronized (SharedUtils.class) {
                if (null == mInstance) {
                    mInstance = new SharedUtils();
                }
            }
        }
        return mInstance;
    }

    public void init(Application application) {
        sp = application.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        sp.edit().putString(key, value).apply();
    }
}
